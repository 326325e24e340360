/*
 * Writes a block command whose items come from jidList through BlockListIQ.appendItems; a null or
 * empty list gives an empty block element.
 */
package com.jalvitix.carcar.imservice.block;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * Blocking command of XEP-0191: a block element in urn:xmpp:blocking with one item per jid to
 * block.
 */
public class BlockIQ extends IQ {

    public static final String ELEMENT = "block";

    /**
     * Same namespace as the block list, so all three IQs share it.
     */
    public static final String NAMESPACE = BlockListIQ.NAMESPACE;

    private List<String> jidList;

    public BlockIQ(Type type) {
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
