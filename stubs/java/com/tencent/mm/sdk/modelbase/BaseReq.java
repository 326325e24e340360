// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request the app sends to
// WeChat through the stand-in IWXAPI.
package com.tencent.mm.sdk.modelbase;

/**
 * The SDK's class also has getType and bundle conversion.
 */
public abstract class BaseReq {

    /** Handed back unchanged in the response. */
    public String transaction;

    /** Whether the request has everything WeChat needs; sendReq refuses it otherwise. */
    public abstract boolean checkArgs();
}
