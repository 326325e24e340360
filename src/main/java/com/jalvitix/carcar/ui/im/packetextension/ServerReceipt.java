package com.jalvitix.carcar.ui.im.packetextension;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Serializes as an empty element: <server_received xmlns="urn:xmpp:receipts" id="..."/>. The id
 * links it to the message it acknowledges.
 */
public class ServerReceipt implements ExtensionElement {
    public static final String NAMESPACE = "urn:xmpp:receipts";
    // Element name of the packet extension.
    public static final String ELEMENT = "server_received";
    
    private String id;
    
    public ServerReceipt(String id) {
    	this.id = id;
    }
    
    public String getId() {
    	return this.id;
    }

    public String getElementName() {
        return ELEMENT;
    }
    
    public CharSequence toXML() {
		XmlStringBuilder xml = new XmlStringBuilder(this);
		xml.attribute("id", id);
		xml.closeEmptyElement();
		return xml;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    /**
     * Returns a ServerReceipt found in the message or null if none was found.
     * @param message
     *            the message to look for a ServerReceipt.
     * @return a ServerReceipt found in the message or null if none was found.
     */
    public static ServerReceipt from(Message message) {
        // The cast only holds when this element was parsed into a ServerReceipt, for example by
        // the Provider below.
        return (ServerReceipt)message.getExtension(ELEMENT, NAMESPACE);
    }

    /**
     * Builds the receipt from the element's "id" attribute. A missing attribute gives a null id.
     */
    public static class Provider extends EmbeddedExtensionProvider {

		@Override
		protected ServerReceipt createReturnExtension(String currentElement,
				String currentNamespace, Map attributeMap,
				List content) {
			return new ServerReceipt((String)attributeMap.get("id"));
		}
    }
}
