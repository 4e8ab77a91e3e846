/*
 * Builds a LastMessageItems packet from a last-message IQ, one ChatMessage for each last_message
 * element. Leaf end tags fill the open message. The userid and sender tags are combined with the
 * logged-in profile id to set the receiver, whichever of the two comes first. Parsing stops when
 * the lastmsg element at the starting depth closes.
 */
package com.alvalio.hookup.dating.trans.IM.Provider;

import android.util.Log;

import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.IM.Packet.LastMessageItems;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.Utils.Common;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LastMessageIQProvider extends IQProvider<LastMessageItems> {

    @Override
    public LastMessageItems parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {

        String elementName = parser.getName();
        String elementNameSpace = parser.getNamespace();
        LastMessageItems result = new LastMessageItems(elementName,elementNameSpace);

        Log.d("last_message_xml",result.toXML().toString());

        ChatMessage lastMessage = null;


        String value = "";
        // from and receiver remember the sender and userid seen inside the current last_message.
        // They are cleared when it closes so their values do not carry into the next message.
        String from ="";
        String receiver = "";




        int eventType = -1;
        while((eventType = parser.next()) > 0){

            if(eventType == XmlPullParser.START_TAG){
                elementName = parser.getName();

                switch (elementName){



                    case "last_message":
                        lastMessage = new ChatMessage();
                        break;
                }

            }else if(eventType == XmlPullParser.TEXT){
                value = parser.getText();

            }else if(eventType == XmlPullParser.END_TAG){
                elementName = parser.getName();
                switch (elementName){


                    case "last_message":
                        result.addLastMessage(lastMessage);

                        from = "";
                        receiver = "";

                        break;

                    case "id":
                        lastMessage.setId(Long.parseLong(value));
                        break;

                    case "userid":

                        // If the sender is already known and differs from userid, userid is the
                        // receiver; for own id A, sender A followed by userid B gives receiver B.
                        if(!Common.empty(from) && !from.equals(value)){
                            lastMessage.setReceiver(value);
                        }
                        receiver = value;
                        break;
                    case "lastmsg":
                        if(parser.getDepth() == initialDepth) {
                            return result;
                        }
                        break;
                    case "message":
                        lastMessage.setMessage(value);
                        break;
                    case "sender":
                        lastMessage.setSender(value);
                        // When the sender is the own profile, the receiver is the userid seen
                        // earlier, if any; otherwise the own profile is the receiver. For own id
                        // A, userid B followed by sender B gives receiver A, and the userid branch
                        // made no change because from was still empty.
                        if(value.equals(UserInfoHolder.getInstance().getProfile().getId())) {
                            if(!Common.empty(receiver))
                                lastMessage.setReceiver(receiver);
                        }else {
                            lastMessage.setReceiver(UserInfoHolder.getInstance().getProfile().getId());
                        }
                        from = value;
                        break;

                    case "time":
                        // The time text is stored exactly as received.
                        lastMessage.setTime(value);
                        break;



                }
                value = parser.getText();
            }



        }

        return null;
    }
}
