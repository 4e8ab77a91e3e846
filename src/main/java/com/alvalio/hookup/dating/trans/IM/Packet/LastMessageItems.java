/*
 * Holds the ChatMessage entries that LastMessageIQProvider builds, one for each last_message
 * element it closes, in document order.
 */
package com.alvalio.hookup.dating.trans.IM.Packet;

import com.alvalio.hookup.dating.trans.Entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class LastMessageItems extends IQ {

    /**
     * Stays null until the first non-null message arrives, so callers of getMessages must handle
     * null for an empty reply.
     */
    private List<ChatMessage> mItems;

    public LastMessageItems(IQ request){
        super(request);
    }


    public LastMessageItems(String childName, String childNamespace) {
        super(childName, childNamespace);
    }


    public void addLastMessage(ChatMessage message){

        if(message == null) return;

        if(mItems == null)
            mItems = new ArrayList<>();

        mItems.add(message);
    }

    public List<ChatMessage> getMessages(){
        return mItems;
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        return null;
    }
}
