/*
 * Reads parser events until the end tag at the starting depth, adding the jid of every item to the
 * reply's list. A reply without items yields an empty list, never null.
 */
package com.jalvitix.carcar.imservice.block;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a blocklist reply into a BlockListIQ holding the jid of every item.
 */
public class BlockListIQProvider extends IQProvider<IQ> {

    @Override
    public IQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        BlockListIQ iq = new BlockListIQ(IQ.Type.result);
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals(BlockListIQ.ITEM)) {
                    // Adds to the list the IQ starts with; a missing jid attribute adds null.
                    iq.getJidList().add(parser.getAttributeValue("", "jid"));
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                // Stops on the end tag of the blocklist element itself.
                if (parser.getDepth() == initialDepth) {
                    done = true;
                }
            }
        }
        return iq;
    }

}
