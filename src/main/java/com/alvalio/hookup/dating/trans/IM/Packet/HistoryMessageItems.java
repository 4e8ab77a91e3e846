/*
 * Carries one page of chat history. It holds the ChatMessage entries that HistoryMessageIQProvider
 * parses, in order, and the with attribute that the provider also uses to fill each message's
 * receiver.
 */
package com.alvalio.hookup.dating.trans.IM.Packet;

import com.alvalio.hookup.dating.trans.Entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class HistoryMessageItems  extends IQ{

    /**
     * Created on the first non-null message, so getMessages returns null when the reply held no
     * messages.
     */
    private List<ChatMessage> mItems;
    private String with;

    public HistoryMessageItems(IQ request){
        super(request);
    }


    public HistoryMessageItems(String childName, String childNamespace) {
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

    public void setWith(String with){
        this.with = with;
    }

    public String getWith(){
        return with;
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        return null;
    }
}
