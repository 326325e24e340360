// Stand-in for Mob's SMS verification SDK (cn.smssdk.EventHandler): what the app subclasses and
// registers with the stand-in SMSSDK to hear, on the SDK's own thread, how a request ended.
package cn.smssdk;

public class EventHandler {

    /**
     * Called on the SDK's worker thread after each request. event: SMSSDK.EVENT_*; result:
     * SMSSDK.RESULT_COMPLETE (data: a map with "country" and "phone") or SMSSDK.RESULT_ERROR
     * (data: a Throwable saying why). Subclasses override it; the base does nothing with it.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
