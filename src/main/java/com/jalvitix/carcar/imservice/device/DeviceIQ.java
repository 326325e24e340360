/*
 * Builds a jabber:iq:device query stanza that describes one device. The device's type, language
 * and tag become attributes of a single device child element, and the push token, when set,
 * becomes that element's text. Callers fill the fields through the setters before the stanza is
 * serialised, and any field left null is left out.
 */
package com.jalvitix.carcar.imservice.device;

import org.jivesoftware.smack.packet.IQ;

public class DeviceIQ extends IQ{

    public static final String NAMESPACE = "jabber:iq:device";

    public static final String ELEMENT = "query";

    public static final String DEVICE = "device";

    private String deviceType;
    private String lanugage;
    private String jpushToken;
    private String deviceTag;

    public DeviceIQ() {
        super(ELEMENT, NAMESPACE);
    }

    public DeviceIQ(Type type){
        super(ELEMENT, NAMESPACE);
        setType(type);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag before the child is written. A null token still yields an
        // empty device element, for example <device type="x"></device>.
        xml.rightAngleBracket();
        xml.halfOpenElement(DEVICE);
        if(deviceType != null) xml.attribute("type", deviceType);
        if(lanugage != null) xml.attribute("language", lanugage);
        if(deviceTag != null) xml.attribute("deviceNum", deviceTag);
        xml.rightAngleBracket();
        if(jpushToken != null) xml.append(jpushToken);
        xml.closeElement(DEVICE);
        return xml;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getLanugage() {
        return lanugage;
    }

    public void setLanugage(String lanugage) {
        this.lanugage = lanugage;
    }

    public String getJpushToken() {
        return jpushToken;
    }

    public void setJpushToken(String jpushToken) {
        this.jpushToken = jpushToken;
    }

    public String getDeviceTag() {
        return deviceTag;
    }

    public void setDeviceTag(String deviceTag) {
        this.deviceTag = deviceTag;
    }
}
