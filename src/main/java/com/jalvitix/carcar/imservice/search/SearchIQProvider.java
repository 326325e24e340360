/*
 * Parses a search reply by reading parser events up to the closing query tag, then wraps the
 * collected text in a result-type SearchIQ.
 */
package com.jalvitix.carcar.imservice.search;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchIQProvider extends IQProvider<IQ> {

    @Override
    public IQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        String result = "";
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String element = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                // start tags carry nothing of interest
            }
            else if (eventType == XmlPullParser.TEXT) {
                // Each text event overwrites the previous one, so only the last text node is kept;
                // with none, the result stays an empty string rather than null.
                result = parser.getText();
            }
            else if (eventType == XmlPullParser.END_TAG) {
                if (element.equals("query")) {
                    done = true;
                }
            }
        }
        return new SearchIQ(result, IQ.Type.result);
    }

}
