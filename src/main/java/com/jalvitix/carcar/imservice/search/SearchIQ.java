/*
 * Models a jabber:iq:search query. A request carries the search key in an account element, and a
 * reply built by the provider carries the answer in a result element. The key constructor marks
 * the stanza as a get and gives it a fresh random UUID id, while the other two constructors set no
 * id.
 */
package com.jalvitix.carcar.imservice.search;

import java.util.UUID;

import org.jivesoftware.smack.packet.IQ;

public class SearchIQ extends IQ {

    public static final String ELEMENT = "query";

    public static final String NAMESPACE = "jabber:iq:search";

    private String key;

    private String result;

    public SearchIQ(String key) {
        super(SearchIQ.ELEMENT, SearchIQ.NAMESPACE);
        setType(IQ.Type.get);
        this.key = key;
        setStanzaId(UUID.randomUUID().toString());
    }

    public SearchIQ() {
        super(SearchIQ.ELEMENT, SearchIQ.NAMESPACE);
        setType(IQ.Type.get);
    }

    public SearchIQ(String result, IQ.Type type) {
        super(SearchIQ.ELEMENT, SearchIQ.NAMESPACE);
        setType(type);
        this.result = result;
    }

    public String getElementName() {
        return ELEMENT;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
        // Both children are escaped text, and when a key and a result are both set, account is
        // written before result.
        iqChildElementXmlStringBuilder.rightAngleBracket();
        if (key != null) {
            iqChildElementXmlStringBuilder.append("<account>").escape(key).append("</account>");
        }
        if (result != null) {
            iqChildElementXmlStringBuilder.append("<result>").escape(result).append("</result>");
        }
        return iqChildElementXmlStringBuilder;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
