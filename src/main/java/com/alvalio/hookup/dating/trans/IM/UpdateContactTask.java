/*
 * Copies a profile's nickname, head image, VIP status and gender onto the friend of an existing
 * conversation, saves that friend, and then announces a contact update.
 */
package com.alvalio.hookup.dating.trans.IM;

import android.os.AsyncTask;

import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Entity.Profile;
import com.alvalio.hookup.dating.trans.Event.ContactUpdateEvent;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.MyApp;

import org.greenrobot.eventbus.EventBus;

public class UpdateContactTask extends AsyncTask<Profile, Void, Void>{

	@Override
	protected Void doInBackground(Profile... peoples) {
		// Acts only on exactly one non-null profile whose id already has a conversation; otherwise
		// nothing changes, though ContactUpdateEvent is still posted after every run.
		if(peoples.length==1&&peoples[0]!=null){
			if(AppChatManager.getInstance().isConversationExists(peoples[0].getId())){
				Friend friend = AppChatManager.getInstance().getConversation(peoples[0].getId()).getFriend();
				friend.setNickname(peoples[0].getNickname());
				friend.setHeadImage(peoples[0].getHeadImage());
				friend.setVipStatus(peoples[0].getVipStatus());
				friend.setGender(peoples[0].getGender());
				MyApp.getDatabaseService().storeFriend(friend);
				
				AppChatManager.getInstance().getConversation(friend);
			}
		}
		
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		   EventBus.getDefault().post(new ContactUpdateEvent());
	}
}
