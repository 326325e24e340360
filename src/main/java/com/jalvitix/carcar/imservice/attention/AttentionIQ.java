/*
 * Writes the child element of an attention IQ from its fields. The type attribute appears only
 * when queryType is set; items are written for operationJid and then for every entry of jidList,
 * and with neither set the query is an empty element, as for a get.
 */
package com.jalvitix.carcar.imservice.attention;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * Follow list query in jabber:iq:attention. The same class models both the outgoing request and the
 * parsed reply. A get carries an empty query and its reply one item per followed jid; a set carries
 * the operation as the query's type attribute (add or remove) and the jid as its single item.
 */
public class AttentionIQ extends IQ {

    public static final String ELEMENT = "query";

    public static final String NAMESPACE = "jabber:iq:attention";

    public static final String ITEM = "item";

    public enum QueryType {
        add, remove
    }

    /**
     * Written as the type attribute of the query element, not the IQ type.
     */
    private QueryType queryType;

    private String operationJid;

    private List<String> jidList;

    public AttentionIQ() {
        // Smack writes this element name and namespace on the IQ's child element.
        super(ELEMENT, NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        if (queryType != null) {
            // name() gives "add" or "remove".
            xml.attribute("type", queryType.name());
        }
        // E.g. queryType add with operationJid "u1@host" gives a query with type='add' holding one
        // item with jid='u1@host'.
        if (operationJid == null && jidList == null) {
            xml.setEmptyElement();
            return xml;
        }
        // Closes the start tag so the items nest inside; Smack adds the closing tag of the query.
        xml.rightAngleBracket();
        if (operationJid != null) {
            xml.halfOpenElement(ITEM).attribute("jid", operationJid).closeEmptyElement();
        }
        if (jidList != null) {
            for (String jid : jidList) {
                xml.halfOpenElement(ITEM).attribute("jid", jid).closeEmptyElement();
            }
        }
        return xml;
    }

    public QueryType getQueryType() {
        return queryType;
    }

    public void setQueryType(QueryType queryType) {
        this.queryType = queryType;
    }

    public String getOperationJid() {
        return operationJid;
    }

    public void setOperationJid(String operationJid) {
        this.operationJid = operationJid;
    }

    /**
     * In a parsed reply: the followed jids, or null when the reply holds none.
     */
    public List<String> getJidList() {
        return jidList;
    }

    public void setJidList(List<String> jidList) {
        this.jidList = jidList;
    }
}
