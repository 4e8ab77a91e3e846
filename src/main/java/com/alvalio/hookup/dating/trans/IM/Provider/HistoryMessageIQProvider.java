/*
 * Parses a chat-history IQ into HistoryMessageItems and offers a helper that rebuilds an element's
 * inner XML. parse reads the with attribute from the starting element and opens a ChatMessage at
 * each message start tag. It fills that message from the leaf end tags that follow, adds it on the
 * message end tag, and returns once the history element at the starting depth closes. getInnerXml
 * walks the event stream, writing tags and escaped text back out until the element it starts in is
 * closed.
 */
package com.alvalio.hookup.dating.trans.IM.Provider;

import android.util.Log;

import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.IM.Packet.HistoryMessageItems;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HistoryMessageIQProvider extends IQProvider<HistoryMessageItems> {
    @Override
    public HistoryMessageItems parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {

        String elementName = parser.getName();
        String elementNameSpace = parser.getNamespace();
        HistoryMessageItems result = new HistoryMessageItems(elementName,elementNameSpace);

        ChatMessage lastMessage = null;


        // Read before the loop because the attribute belongs to the starting element; it is reused
        // below to pick each message's receiver.
        String with = parser.getAttributeValue(null,"with");
        result.setWith(with);

        String value = "";

        int eventType = -1;
        while((eventType = parser.next()) > 0){

            if(eventType == XmlPullParser.START_TAG){
                elementName = parser.getName();

                switch (elementName){



                    case "message":
                        lastMessage = new ChatMessage();
                        break;
                }

            }else if(eventType == XmlPullParser.TEXT){
                value = parser.getText();

            }else if(eventType == XmlPullParser.END_TAG){
                elementName = parser.getName();
                switch (elementName){


                    case "message":
                        result.addLastMessage(lastMessage);
                        break;

                    case "id":
                        lastMessage.setId(Long.parseLong(value));
                        break;

                    case "msg_type":
                        lastMessage.setType(Integer.parseInt(value));
                        break;
                    case "body":

                        lastMessage.setMessage(value);
                        break;
                    case "sender":
                        lastMessage.setSender(value);
                        // The receiver is whichever side did not send: with stored user_id u1 and
                        // with u2, sender u1 gives receiver u2, and sender u2 gives receiver u1.
                        lastMessage.setReceiver(value.equals(PreferenceUtil.getSharedPreference("user_id")) ? with : PreferenceUtil.getSharedPreference("user_id"));
                        break;

                    case "time":
                        lastMessage.setTime(DateTimeUtil.formatGMTTime(value));
                        break;
                    case "voice_length":
                        lastMessage.setVoiceLength(Integer.parseInt(value));
                        break;



                    case "history":
                        // Only the history element at the starting depth ends the parse.
                        if(parser.getDepth() == initialDepth) {

                            return result;
                        }
                        break;
                }
                value = parser.getText();
            }



        }

        return null;
    }



    /**
     * Expects the parser on a start tag. depth starts at 1 for that element, and the loop stops
     * when its matching end tag brings depth to 0, so the outer tags themselves are left out of
     * the result.
     */
    public static String getInnerXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder stringBuilder = new StringBuilder();
        int depth = 1;
        while (depth != 0) {

            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    if (depth > 0) {

                        stringBuilder.append("</" + parser.getName() + ">");
                    }
                    break;
                case XmlPullParser.START_TAG:
                    depth++;

                    StringBuilder attrBuilder = new StringBuilder();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // Each attribute becomes name="value" plus a trailing space, so <a x="1">
                        // comes out as <a x="1" > and a tag without attributes as <a >.
                        attrBuilder.append(parser.getAttributeName(i) + "=" + "\"" + escapeXml(parser.getAttributeValue(i)) + "\"" + " ");
                    }

                    stringBuilder.append("<" + parser.getName() + " " + attrBuilder.toString() + ">");
                    break;
                default:

                    // Text and every other event kind are appended as returned by getText(),
                    // re-escaped.
                    stringBuilder.append(escapeXml(parser.getText()));

                    break;
            }

        }
        String result = stringBuilder.toString();

        Log.d("history_xml",result);

        return result;
    }

    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        // Ampersands are replaced first so the entities made by the later replacements are not
        // escaped again; for example a<b becomes a&lt;b, not a&amp;lt;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
