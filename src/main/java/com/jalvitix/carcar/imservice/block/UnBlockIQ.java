/*
 * Writes an unblock command whose items come from jidList through BlockListIQ.appendItems; a null
 * or empty list gives an empty unblock element.
 */
package com.jalvitix.carcar.imservice.block;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * Unblocking command of XEP-0191: an unblock element in urn:xmpp:blocking with one item per jid to
 * unblock.
 */
public class UnBlockIQ extends IQ {

    public static final String ELEMENT = "unblock";

    /**
     * Same namespace as the block list and BlockIQ.
     */
    public static final String NAMESPACE = BlockListIQ.NAMESPACE;

    private List<String> jidList;

    public UnBlockIQ(Type type) {
        super(ELEMENT, NAMESPACE);
        setType(type);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        return BlockListIQ.appendItems(xml, jidList);
    }

    public List<String> getJidList() {
        return jidList;
    }

    public void setJidList(List<String> jidList) {
        this.jidList = jidList;
    }
}
