/*
 * Builds the block list request and serves as the parsed reply. appendItems is shared with BlockIQ
 * and UnBlockIQ, so all three write items the same way.
 */
package com.jalvitix.carcar.imservice.block;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * Block list of XEP-0191 (urn:xmpp:blocking). The request is an empty blocklist element; the reply
 * holds one item per blocked jid. The same class models both.
 */
public class BlockListIQ extends IQ {

    public static final String BLOCK_ELEMENT = "blocklist";

    public static final String NAMESPACE = "urn:xmpp:blocking";

    public static final String ITEM = "item";

    /**
     * Starts empty so the provider can add jids to it directly.
     */
    private List<String> jidList = new ArrayList<String>();

    public BlockListIQ(Type type) {
        super(BLOCK_ELEMENT, NAMESPACE);
        setType(type);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        return appendItems(xml, jidList);
    }

    /**
     * Writes an item element for each jid, or leaves the element empty when there is none.
     */
    static IQChildElementXmlStringBuilder appendItems(IQChildElementXmlStringBuilder xml, List<String> jidList) {
        // E.g. two jids give two item elements inside blocklist, while null and an empty list both
        // give an empty element.
        if (jidList == null || jidList.isEmpty()) {
            xml.setEmptyElement();
            return xml;
        }
        // Closes the start tag so the items nest inside; Smack adds the closing tag.
        xml.rightAngleBracket();
        for (String jid : jidList) {
            xml.halfOpenElement(ITEM).attribute("jid", jid).closeEmptyElement();
        }
        return xml;
    }

    /**
     * The blocked jids; empty, never null.
     */
    public List<String> getJidList() {
        return jidList;
    }

    public void setJidList(List<String> jidList) {
        this.jidList = jidList;
    }
}
