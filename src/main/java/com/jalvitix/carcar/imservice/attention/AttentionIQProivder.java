/*
 * Reads parser events until the end tag at the starting depth, collecting the jid attribute of
 * every item start tag it meets. The result is always typed result.
 */
package com.jalvitix.carcar.imservice.attention;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a jabber:iq:attention reply into an AttentionIQ whose jid list holds the jid of every item.
 * A reply without items leaves the list null.
 */
public class AttentionIQProivder extends IQProvider<IQ> {

    @Override
    public IQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        List<String> jidList = null;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                // Any element named item counts, at any depth inside the query.
                if (parser.getName().equals(AttentionIQ.ITEM)) {
                    if (jidList == null) {
                        jidList = new ArrayList<String>();
                    }
                    // XmlPullParser returns null for an item without a jid attribute, so the list
                    // can hold null.
                    jidList.add(parser.getAttributeValue("", "jid"));
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                // initialDepth is the depth of the query element, so its end tag stops the loop
                // and leaves the parser on that tag.
                if (parser.getDepth() == initialDepth) {
                    done = true;
                }
            }
        }
        AttentionIQ iq = new AttentionIQ();
        iq.setType(IQ.Type.result);
        iq.setJidList(jidList);
        return iq;
    }

}
