/*
 * Carries a presence's status text as an extension element. The text is set after construction
 * through setStatus, and toXML writes it escaped between plain status tags.
 */
package com.jalvitix.carcar.ui.im.packetextension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The status child of a presence, written without a namespace of its own: <status>text</status>.
 * It lies in the stream's jabber:client namespace, so the receiver reads it as the presence status.
 */
public class PresenceStatus implements ExtensionElement {
    public static final String NAMESPACE = "jabber:client";
    public static final String ELEMENT = "status";

    private String status;

    public PresenceStatus() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getElementName() {
        return ELEMENT;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public CharSequence toXML() {
        // The builder is made without this element, so openElement writes a bare tag; passing this
        // would have added an xmlns attribute taken from getNamespace.
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.openElement(ELEMENT);
        // A null status still produces an empty status element.
        if (status != null) {
            xml.escape(status);
        }
        xml.closeElement(ELEMENT);
        return xml;
    }
}
