/*
 * Wraps one namespaced element with a text body for a Smack stanza. The three values are fixed at
 * construction, and toXML turns them into the opening tag, the escaped text and the closing tag.
 */
package com.jalvitix.carcar.ui.im.packetextension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A child element holding only text: <element xmlns="namespace">text</element>. The text is
 * escaped.
 */
public class BaseChildExtension implements ExtensionElement {

    private String namespace;

    private String element;

    private String text;

    public BaseChildExtension(String namespace, String element, String text) {
        this.namespace = namespace;
        this.element = element;
        this.text = text;
    }

    public String getElementName() {
        return element;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getText() {
        return text;
    }

    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        // A null text still yields an empty element, with both tags written.
        if (text != null) {
            xml.escape(text);
        }
        xml.closeElement(this);
        return xml;
    }
}
