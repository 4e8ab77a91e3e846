/*
 * Refreshes the chat contacts from the matcher list in the background, then posts a
 * ContactUpdateEvent on the main thread.
 */
package com.alvalio.hookup.dating.trans.IM;

import android.os.AsyncTask;

import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Event.ContactUpdateEvent;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.MyApp;

import org.greenrobot.eventbus.EventBus;

public class RefreshFriendDataTask extends AsyncTask<Void, Void, Void>{

	@Override
	protected Void doInBackground(Void... params) {
		
		
		// Conversations are refreshed and presence is sent before new matchers are stored. Only
		// matchers with no database record are stored and given a conversation; existing records
		// are left unchanged.
		AppChatManager.getInstance().refreshConversations(
				UserInfoHolder.getInstance().getMatcherList());
		XmppConnection.getInstance().sendOnlinePresence();

		for (Friend friend : UserInfoHolder.getInstance().getMatcherList()) {
			Friend old = MyApp.getDatabaseService().getFriend(friend.getId());
			if (old == null) {
				MyApp.getDatabaseService().storeFriend(friend);
				AppChatManager.getInstance().getConversation(friend);
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		   // onPostExecute runs on the main thread after doInBackground returns, so listeners
		   // receive the event there.
		   EventBus.getDefault().post(new ContactUpdateEvent());
	}


}
