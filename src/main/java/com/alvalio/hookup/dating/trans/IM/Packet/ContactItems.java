/*
 * Collects the Friend objects that ContactIQProvider parses from a contact-list reply, in document
 * order, and hands them back through getFriends. The packet takes its element name and namespace
 * from the reply element.
 */
package com.alvalio.hookup.dating.trans.IM.Packet;

import com.alvalio.hookup.dating.trans.Entity.Friend;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class ContactItems extends IQ {



    private List<Friend> mItems = new ArrayList<>();

    public ContactItems(String childName,String childNamespace){
        super(childName,childNamespace);
    }

    public ContactItems(IQ request){
        super(request);
    }





    public void addFriend(Friend friend){

        if(friend == null) return;

        if(mItems == null)
            mItems = new ArrayList<>();

        mItems.add(friend);
    }

    /**
     * Returns the list field itself, so changes the caller makes to it show up in this packet.
     */
    public List<Friend> getFriends(){
        return mItems;
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        return null;
    }



}
