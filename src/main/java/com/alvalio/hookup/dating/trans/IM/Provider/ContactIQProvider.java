/*
 * Turns a contact-list IQ reply into a ContactItems packet in one pass over the XML pull events. A
 * friend start tag opens a new Friend, and a last_message start tag opens a new ChatMessage. Each
 * leaf end tag then copies the latest text into whichever of these is open, and closing a friend
 * adds it to the result. When the outer contact element closes, an EventBus event tells listeners
 * whether any friends arrived, and the packet is returned.
 */
package com.alvalio.hookup.dating.trans.IM.Provider;

import android.util.Log;

import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Event.ContactUpdateEvent;
import com.alvalio.hookup.dating.trans.Event.LoadUpdateEvent;
import com.alvalio.hookup.dating.trans.IM.Packet.ContactItems;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactIQProvider extends IQProvider<ContactItems> {

    @Override
    public ContactItems parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {

        // The parser sits on the IQ child element, so the packet takes that element's name and
        // namespace.
        String elementName = parser.getName();
        String elementNameSpace = parser.getNamespace();
        ContactItems result = new ContactItems(elementName,elementNameSpace);

        Log.d("contact_list",parser.getName() + "0000-----0000"+ parser.getNamespace());

        Friend friend = null;
        ChatMessage lastMessage = null;


        // Holds the text of the latest TEXT event; each leaf end tag reads it as that element's
        // value.
        String value = "";

        int eventType = -1;
        while((eventType = parser.next()) > 0){

            if(eventType == XmlPullParser.START_TAG){
                elementName = parser.getName();

                switch (elementName){

                    case "friend":
                        friend = new Friend();
                        break;

                    case "last_message":
                        lastMessage = new ChatMessage();
                        break;
                }

            }else if(eventType == XmlPullParser.TEXT){
                value = parser.getText();

            }else if(eventType == XmlPullParser.END_TAG){
                elementName = parser.getName();
                switch (elementName){

                    case "friend":
                        result.addFriend(friend);
                        break;

                    case "last_message":
                        // Each last message in a contact list is marked READED and attached to the
                        // friend currently open, so last_message must sit inside a friend element.
                        lastMessage.setStatus(ChatMessage.Status.READED);

                        friend.setLastMessage(lastMessage);
                        break;

                    case "uid":
                        friend.setId(value);
                        break;

                    case "headimg":
                        friend.setHeadImage(value);
                        break;

                    case "nickname":
                        friend.setNickname(value);
                        break;
                    case "date":


                        friend.setMatchTime(value);
                        break;
                    case "time":
                        lastMessage.setTime(DateTimeUtil.gmtToLocal(value));
                        break;

                    case "vip":
                        // Only the text true, in any letter case, gives VIP status 1; any other
                        // text gives 0.
                        friend.setVipStatus(Boolean.parseBoolean(value) ? 1 : 0);
                        break;
                    case "status":

                        // A status of 0 marks the friend as locked, while 1 leaves it unlocked;
                        // non-numeric text throws NumberFormatException.
                        friend.setLocked(Integer.parseInt(value) == 0);

                        break;

                    case "msgid":
                        lastMessage.setId(Long.parseLong(value));
                        break;
                    case "msg_type":
                        lastMessage.setType(Integer.parseInt(value));
                        break;
                    case "body":
                        Log.d("elementName", value + "+++++++++++++++");
                        lastMessage.setMessage(value);
                        break;
                    case "sender":
                        lastMessage.setSender(value);
                        break;
                    case "receiver":
                        lastMessage.setReceiver(value);
                        break;



                    case "contact":
                        // At an end tag, getDepth equals the depth of its start tag, so only the
                        // closing of the element the parse began on ends it; a nested contact
                        // element is passed over.
                        if(parser.getDepth() == initialDepth) {

                            // ContactUpdateEvent is posted when at least one friend was parsed,
                            // and LoadUpdateEvent when the list is empty.
                            if(result.getFriends().size()> 0) {
                                EventBus.getDefault().post(new ContactUpdateEvent());
                            }else {
                                EventBus.getDefault().post(new LoadUpdateEvent());
                            }

                            return result;
                        }
                        break;
                }
                // The value is refreshed from the parser after each end tag, once the switch has
                // used it.
                value = parser.getText();
            }
        }

        return null;
    }
}
