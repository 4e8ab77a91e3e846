/*
 * Shows the user's chat conversations as a pull-to-refresh list, newest first with pinned chats
 * above the rest, plus a notification summary row and a banner that asks the user to turn on
 * system notifications. Data flows from AppChatManager through load, which drops friends without a
 * last message and may restart the message service, into sortListTop, which ranks the list and
 * copies it into the adapter. EventBus events trigger reloads, re-sorts and deletions on the main
 * thread. sortListTop writes into the adapter that initRecyclerView creates, so that setup has to
 * come first. Preferences hold the pinned ids, the notification summary and the once-a-day banner
 * state.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.alvalio.hookup.dating.trans.Activity.ChatActivity;
import com.alvalio.hookup.dating.trans.Activity.NotificationActivity;
import com.alvalio.hookup.dating.trans.Activity.TransXActivity;
import com.alvalio.hookup.dating.trans.Adapter.LRecyclerViewAdapter;
import com.alvalio.hookup.dating.trans.Adapter.RecycleAllHolder;
import com.alvalio.hookup.dating.trans.Adapter.RecyclerAllAdapter;
import com.alvalio.hookup.dating.trans.CustomView.LRecyclerView;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.CustomView.SwipeMenuLayout;
import com.alvalio.hookup.dating.trans.Dialog.DialogDelete;
import com.alvalio.hookup.dating.trans.Dialog.DialogReminder;
import com.alvalio.hookup.dating.trans.Dialog.DialogStickyTop;
import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Event.ContactUpdateEvent;
import com.alvalio.hookup.dating.trans.Event.DeleteFriendEvent;
import com.alvalio.hookup.dating.trans.Event.LoadUpdateEvent;
import com.alvalio.hookup.dating.trans.Event.OnTopEvent;
import com.alvalio.hookup.dating.trans.IM.MessageUtils;
import com.alvalio.hookup.dating.trans.IM.XmppConnection;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "ChatFragment";
	/**
	 * Counts message-service restarts made by load for this fragment instance; after three, load
	 * stops restarting the service.
	 */
	private int reconnectTimes = 0;
	private TextView title,turn_on,push_tv;
	private LRecyclerView recyclerView;
	private LRecyclerViewAdapter lRecyclerViewAdapter;
	private RecyclerAllAdapter<Friend> adapter;
	/**
	 * Working list that load replaces with a fresh copy from AppChatManager; sorting, deletion and
	 * the dialogs act on it.
	 */
	private List<Friend> contactList = new ArrayList<Friend>();
	/**
	 * List handed to the adapter when it is built; the adapter's contents are then replaced
	 * through removeAll and addData.
	 */
	private List<Friend> contactLists = new ArrayList<Friend>();
	/**
	 * all, head, num, time, not_name and content belong to the notification summary row in the
	 * fragment layout, not to list rows.
	 */
	private RelativeLayout all;
	private LinearLayout right_btn,to_turn_on,close;
	private RoundImageView head;
	private TextView num,time,not_name,content;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
		// The isRegistered guard prevents a second registration when the view is recreated;
		// onDestroyView removes the registration.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// initView also builds the adapter, so the list exists before any event handler can call
		// sortListTop.
		initView(rootView);
		return rootView;
	}

	 @Subscribe(threadMode = ThreadMode.MAIN)
	 public void onContactUpdate(ContactUpdateEvent data) {
	 	// An event with an id reloads and clears MyApp.is_chat_ac; one without an id reloads only
	 	// while that flag is false. load does not read its argument, so both paths rebuild the
	 	// whole list.
	 	if(data.id !=null){
	 		load(data.id);
	 		MyApp.is_chat_ac = false;
		}else {
	 		if(!MyApp.is_chat_ac){
	 			load(null);
			}
		}
	 }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeleteFriend(DeleteFriendEvent data) {
		// The position comes with the event and is used to remove the adapter row.
		deleteFriend(data.friend,data.pos);
	}

	private void initView(View view){
		title = view.findViewById(R.id.title);
		turn_on = view.findViewById(R.id.turn_on);
		right_btn = view.findViewById(R.id.right_btn);
		to_turn_on = view.findViewById(R.id.to_turn_on);
		push_tv = view.findViewById(R.id.push_tv);
		close = (LinearLayout)view.findViewById(R.id.close);
		recyclerView = (LRecyclerView)view.findViewById(R.id.recyclerView);
		head = (RoundImageView)view.findViewById(R.id.head);
		num = (TextView)view.findViewById(R.id.num);
		time = (TextView)view.findViewById(R.id.time);
		not_name = (TextView)view.findViewById(R.id.not_name);
		content = (TextView)view.findViewById(R.id.m_content);
		all = (RelativeLayout)view.findViewById(R.id.item);
		right_btn.setOnClickListener(this);
		turn_on.setOnClickListener(this);
		close.setOnClickListener(this);
		// Must run after recyclerView is looked up above, since it sets the layout manager and
		// adapter on it.
		initRecyclerView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	private void load(String hi) {

		// Replaces the working list with a fresh one, so any earlier sort order or removals are
		// discarded.
		contactList = AppChatManager.getInstance().getAllFriends(); //获取所有的聊天用户
		for(int i =0;i<contactList.size();i++){
			if(Common.empty(contactList.get(i).getLastMessage())){
				// Decrementing i after a removal keeps the next element from being skipped: with
				// [A(empty), B(empty), C], removing A at i=0 sets i to -1, the loop brings it back
				// to 0 and B is checked.
				contactList.remove(i);
				i--;
			}
		}

		int count = contactList.size();

		// Restarts the message service when there are no conversations or the XMPP connection is
		// missing or unauthenticated, at most three times per fragment instance.
		if (count == 0 || XmppConnection.getInstance().getConnection() == null || !XmppConnection.getInstance().getConnection().isAuthenticated()) {
			if (reconnectTimes < 3) {
				MyApp.getMessageService().start();
				reconnectTimes = reconnectTimes + 1;
			}
		}

		sortListTop();

		// Ends the pull-to-refresh animation 2.5 s later when at least one conversation remains,
		// and at once otherwise. The null check covers the view being gone by then.
		if(count>0){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(recyclerView!=null) {
						// Reads the list size when the runnable fires, not the count taken above.
						recyclerView.refreshComplete(contactList.size());
					}
				}
			},2500);
		}else if(recyclerView!=null){
			recyclerView.refreshComplete(0);
		}
		// The notification row is refreshed only when at least one conversation remains.
		if(lRecyclerViewAdapter!=null){
			if(contactList.size()>0)
			initHeader();
 		}


	}
	/**
	 * Gives each friend a sort timestamp, then orders the list newest first and copies it into the
	 * adapter, so every path that calls this also refreshes the screen.
	 */
	private void sortListTop() {
		// Pinned friend ids, in stored order; their position in this list decides their order at
		// the top.
		List<String> finalFriends = PreferenceUtil.getPhotoList("sticky_top");  //置顶列表
		for(int k = 0;k<contactList.size();k++){
			if(!Common.empty(contactList.get(k).getLastMessage())){
				if(!Common.empty(contactList.get(k).getLastMessage().getTime())){
					// A normal conversation ranks at its last message time minus 10 s, so any
					// pinned entry, stamped at the current time or later, outranks every message
					// older than now plus 10 s.
					long timess = conversionLongTime(contactList.get(k).getLastMessage().getTime())-10000;
					String time = conversionTime(timess);
					contactList.get(k).setSortTime(time);
				}else {
					// A last message without a time ranks as if sent 50 s ago.
					long timess = (System.currentTimeMillis()-50000);
					String time = conversionTime(timess);
					contactList.get(k).setSortTime(time);
				}
			}
			for(int i =0;i<finalFriends.size();i++){
				String  id = finalFriends.get(i);
				if(contactList.get(k).getId().equals(id)){
					long s = System.currentTimeMillis();
					// Each pinned friend gets now plus its index in seconds, so later entries rank
					// higher: with pinned [X, Y], X gets now and Y now+1 s, placing Y above X.
					// Whole-second steps survive the second-precision format of conversionTime.
					long ss =  s + i*1000;
					String time = conversionTime(ss);
					contactList.get(k).setSortTime(time);
				}
			}
		}

		Collections.sort(contactList, new Comparator<Friend>() {
			@Override
			public int compare(Friend data_left, Friend data_right) {

				Long f_time = 0L;
				Long s_time = 0L;

				Date f_date = null;
				Date s_date = null;

				// The sort-time offsets are compared only when some friend is pinned; otherwise
				// the raw last message times decide the order.
				if(finalFriends.size()>0){
					if (data_left != null) {
						f_date = DateTimeUtil.parseTimeString(data_left.getSortTime()); //置顶列表顶部
					}
					if (data_right != null) {
						s_date = DateTimeUtil.parseTimeString(data_right.getSortTime());
					}
				}else {
					if (data_left != null && data_left.getLastMessage()!=null) {
						f_date = DateTimeUtil.parseTimeString(data_left.getLastMessage().getTime());
					}
					if (data_right != null && data_right.getLastMessage()!=null) {
						s_date = DateTimeUtil.parseTimeString(data_right.getLastMessage().getTime());
					}
				}
				try {
					if (f_date != null) {
						f_time = f_date.getTime();
					}
					if (s_date != null) {
						s_time = s_date.getTime();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Missing or unparsable dates count as 0 and sink to the bottom; comparing right
				// to left gives descending order, newest first.
				return s_time.compareTo(f_time);
			}
		});
		// The adapter gets the sorted contents of the working list rather than sharing it.
		adapter.removeAll();
		adapter.addData(contactList);
		adapter.notifyDataSetChanged();
	}

	
	/**
	 * Removes the row only when the friend is still in the working list, but clears history and
	 * deletes the conversation in every case.
	 */
	public void deleteFriend(Friend friend,int pos) {
		if (contactList.contains(friend)) {
			contactList.remove(friend);
			adapter.remove(pos);
			adapter.notifyDataSetChanged();
		}
		// Clearing history before deleting the conversation lets clearMessageHistory still find
		// the in-memory Conversation.
		clearMessageHistory(friend.getId());
		AppChatManager.getInstance().deleteConversation(friend.getId(), true, true, true);
	}

	/**
	 * Clears one friend's messages in three places: through the XMPP connection, in the cached
	 * Conversation, whose friend also loses its last message, and in the local database.
	 */
	private void clearMessageHistory(String userId) {
		MessageUtils.clearMessageHistory(XmppConnection.getInstance().getConnection(), userId);
		Conversation conversation = AppChatManager.getInstance().getConversation(userId);
		if (conversation != null) {
			conversation.getMessageList().clear();
			conversation.getFriend().setLastMessage(null);
		}
		MyApp.getDatabaseService().clearChatMessageHistory(userId);
	}
	 /**
	  * Builds the row binder, the wrapping adapter and the pull-to-refresh handler; the wrapper is
	  * what initHeader and addHeader check for and attach to.
	  */
	 public void initRecyclerView() {
		 adapter = new RecyclerAllAdapter<Friend>(getActivity(), contactLists, R.layout.chat_item) {
			 @Override
			 public void convert(final RecycleAllHolder helper, final Friend item, final int pos) {
				 RoundImageView head = (RoundImageView) helper.findView(R.id.head);
				 TextView num = (TextView) helper.findView(R.id.num);
				 TextView time = (TextView) helper.findView(R.id.time);
				 TextView name = (TextView) helper.findView(R.id.name);
				 TextView content = (TextView) helper.findView(R.id.messagecontent);
				 TextView is_vp = (TextView) helper.findView(R.id.is_vip);
				 ImageView isverify = (ImageView) helper.findView(R.id.isverify);
				 Button contact_list_item_delete_btn = (Button) helper.findView(R.id.contact_list_item_delete_btn);
				 Button contact_list_item_clear_btn = (Button) helper.findView(R.id.contact_list_item_clear_btn);
				 LinearLayout itemLayout = (LinearLayout) helper.findView(R.id.item);
				 final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) helper.findView(R.id.contact_list_item_swipe_menu);
				 // Support accounts get a fixed avatar and name and cannot be swiped to reveal the
				 // delete and pin buttons.
				 if (Common.isSupportUser(item.getId(), item.getNickname())) {
					 swipeMenuLayout.setSwipeEnable(false);
					 head.setImageResource(R.mipmap.trans_team);
					 helper.setText(R.id.name, getResources().getString(R.string.trtem));
					 is_vp.setVisibility(View.GONE);
					 isverify.setVisibility(View.GONE);
				 } else {
					 swipeMenuLayout.setSwipeEnable(true);
					 if (!Common.empty(item.getHeadImage())) {
						 GlideUtils.setHeadImagView(head, PhotoUtils.getImageUrl(item.getHeadImage(),1,item.getId()),getContext());
					 }
					 if (!Common.empty(item.getNickname())) {
						 helper.setText(R.id.name, item.getNickname());
					 }else {
						 // Friends without a nickname show the shared MyApp.friendnick text.
						 helper.setText(R.id.name, MyApp.friendnick);
					 }
					 is_vp.setVisibility(item.isVip() ? View.VISIBLE : View.GONE);
					 isverify.setVisibility(item.isVerified() ? View.VISIBLE : View.GONE);
				 }
				 name.setTextColor(getResources().getColor(R.color.text_color));

				 if (!Common.empty(item.getLastMessage())) {
					 time.setText(DateTimeUtil.getSimpleTime(getActivity(), item.getLastMessage().getTime()));
					 boolean sender = Common.isOwner(item.getLastMessage().getSender()); //本人是否是发送者

					 String fromUser = sender ? PreferenceUtil.getSharedPreference("nickname") : item.getNickname();

					 // The preview is masked only when the chat is locked, the last message came
					 // from the other side, the friend is not VIP, is not a support account and
					 // the user's own vip_status is 0 or below.
					 if (item.isLocked() && !sender && !item.isVip() && !Common.isSupportUser(item.getId(), "") &&
							 PreferenceUtil.getIntPreference("vip_status") <= 0) {
						 content.setText(R.string.new_message);
						 content.setTextColor(getResources().getColor(R.color.reply));
					 } else {
						 int type = item.getLastMessage().getType();
						 String last;
						 // 2 = photo, 3 = voice, 4 = gift, anything else shows the text
						 switch (type) {
							 case 2: {
								 last = getResources().getString(R.string.photo_msg);
							 }
							 break;
							 case 3: {
								 last = getResources().getString(R.string.voice_msg);
							 }
							 break;
							 case 4: {
								 last = getResources().getString(R.string.gift_msg);
							 }
							 break;
							 default: {
								 last = item.getLastMessage().getMessage();
							 }
							 break;
						 }
						 content.setText(last);
						 content.setTextColor(getResources().getColor(R.color.t808080));
					 }
				 } else {
					 time.setText("");
					 content.setText("");
				 }

				 // The unread badge is hidden at zero and shows the exact count otherwise.
				 num.setVisibility(item.getUnreadNumber() > 0 ? View.VISIBLE : View.GONE);
				 if (item.getUnreadNumber() > 0) {
					 num.setText(Integer.valueOf(item.getUnreadNumber()).toString());
				 }

				 itemLayout.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 // Friend id "1" opens TransXActivity instead of the normal chat screen.
						 if (item.getId().equals("1")) {
							 Intent intent = new Intent(getActivity(), TransXActivity.class);
							 intent.putExtra("user", item);
							 if (item.getLastMessage() != null) {
								 intent.putExtra("time", DateTimeUtil.getSimpleTime(getActivity(), item.getLastMessage().getTime()));
							 }
							 StartUtil.startActivity(getActivity(), intent);
						 } else {
							 // The pinned flag passed to ChatActivity is read from the "top_users"
							 // preference at tap time.
							 List<String> finalFriends1 = PreferenceUtil.getPhotoList("top_users");
							 if (finalFriends1.contains(item.getId())) {
								 item.setTop(true);
							 } else {
								 item.setTop(false);
							 }
							 Intent intent = new Intent(getActivity(), ChatActivity.class);
							 intent.putExtra("user", item);
							 if (item.getLastMessage() != null) {
								 intent.putExtra("time", DateTimeUtil.getSimpleTime(getActivity(), item.getLastMessage().getTime()));
							 }
							 intent.putExtra("locked", item.isLocked());
							 intent.putExtra("position", pos);
							 intent.putExtra("top", 1);
							 StartUtil.startActivity(getActivity(), intent);
						 }
					 }
				 });
				 contact_list_item_delete_btn.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 // The dialog receives the working list and the adapter so it can remove
						 // this row itself; it cannot be cancelled by back or an outside tap.
						 DialogDelete dialog = new DialogDelete(getActivity(), contactList, adapter, swipeMenuLayout, item, pos);
						 if (dialog.isShowing()) {
							 dialog.dismiss();
						 } else {
							 dialog.setCancelable(false);
							 dialog.setCanceledOnTouchOutside(false);
							 dialog.show();
						 }
					 }
				 });
				 contact_list_item_clear_btn.setOnClickListener(v -> {
					 List<String> finalFriends1 = PreferenceUtil.getPhotoList("top_users");
					 // Only friends not yet in "top_users" get the pin dialog; for the rest the
					 // swipe menu closes and a toast is shown.
					 if (!finalFriends1.contains(item.getId())) {
						 DialogStickyTop dialog = new DialogStickyTop(getActivity(), swipeMenuLayout, item);
						 if (dialog.isShowing()) {
							 dialog.dismiss();
						 } else {
							 dialog.setCancelable(true);
							 dialog.setCanceledOnTouchOutside(true);
							 dialog.show();
						 }
					 } else {
						 swipeMenuLayout.smoothClose();
						 ToastUtil.showShort(getContext(), getResources().getString(R.string.tuhst));
					 }
				 });
			 }

			 @Override
			 public long getItemId(int i) {
				 // The stable id is the friend's id parsed as a long, taken from the working list
				 // at the same position.
				 return Long.parseLong(contactList.get(i).getId());
			 }

			 @Override
			 public int getItemViewType(int position) {
				 // Returning the position makes every row its own view type, so RecyclerView never
				 // reuses one row's holder for another position.
				 return position;
			 }
		 };
		 LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		 layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		 recyclerView.setLayoutManager(layoutManager);
		 lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
		 recyclerView.setAdapter(lRecyclerViewAdapter);

		 recyclerView.setOnRefreshListener(new OnRefreshListener() {
			 @Override
			 public void onRefresh() {
				 // The list is emptied at once and reloaded 3 s later, and only if the fragment
				 // still has a view by then.
				 adapter.removeAll();
				 Handler handler = new Handler();
				 handler.postDelayed(new Runnable() {
					 @Override
					 public void run() {
						 if(getView() != null) {
							 load(null);
						 }
					 }
				 }, 3000);
			 }
		 });
		 recyclerView.setRefreshProgressStyle(0);
		 recyclerView.setHeaderViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
		 recyclerView.refresh();
	 }

	/**
	 * Formats a millisecond timestamp as local "yyyy-MM-dd HH:mm:ss"; milliseconds are dropped, so
	 * 12:00:05.750 becomes 12:00:05.
	 */
	public String conversionTime(long timestamp){
		SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timess = dtFormat.format(new Date(timestamp));
		return timess;
	}

	/**
	 * Inverse of conversionTime with the same pattern and local time zone, giving whole-second
	 * milliseconds.
	 */
	public long conversionLongTime(String timess){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = simpleDateFormat.parse(timess);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.getTimeInMillis();
	}

	/**
	 * Re-sorts the current working list without fetching it again from AppChatManager.
	 */
	private void OnTop() {
		sortListTop();
	}

	 @Subscribe(threadMode = ThreadMode.MAIN)
	 public void onTopTo(OnTopEvent data) {
		OnTop();
	 }

	/**
	 * Shows the notification row only when a stored notification message exists; the badge shows
	 * the stored "ntf" count when it is above zero.
	 */
	private void initHeader(){
		 if(!Common.empty(PreferenceUtil.getSharedPreference("ntfmessage"))){
			 all.setVisibility(View.VISIBLE);
			 head.setImageResource(R.mipmap.notification);
			 if(PreferenceUtil.getIntPreference("ntf")>0){
				 num.setVisibility(View.VISIBLE);
				 num.setText(""+PreferenceUtil.getIntPreference("ntf"));
			 }
			 not_name.setText(getContext().getResources().getString(R.string.notif));
			 time.setText(PreferenceUtil.getSharedPreference("ntftime"));
			 content.setText(PreferenceUtil.getSharedPreference("ntfmessage"));

			 all.setOnClickListener(new View.OnClickListener(){
				 @Override
				 public void onClick(View arg0) {
					 Intent intent = new Intent(getActivity(), NotificationActivity.class);
					 StartUtil.startActivity(getActivity(), intent);
				 }
			 });
		 }else {
			 all.setVisibility(View.GONE);
		 }
	}

	/**
	 * Builds a separate notification header from R.layout.header with the same stored values and
	 * attaches it to the wrapping adapter.
	 */
	private void addHeader(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.header,null,false);
		RoundImageView head = (RoundImageView)view.findViewById(R.id.head);
		TextView num = (TextView)view.findViewById(R.id.num);
		TextView time = (TextView)view.findViewById(R.id.time);
		TextView not_name = (TextView)view.findViewById(R.id.not_name);
		TextView content = (TextView)view.findViewById(R.id.m_content);
		RelativeLayout all = (RelativeLayout)view.findViewById(R.id.item);

		head.setImageResource(R.mipmap.notification);
		if(PreferenceUtil.getIntPreference("ntf")>0){
			num.setVisibility(View.VISIBLE);
			num.setText(""+PreferenceUtil.getIntPreference("ntf"));
		}
		not_name.setText(getContext().getResources().getString(R.string.notif));
		time.setText(PreferenceUtil.getSharedPreference("ntftime"));
		content.setText(PreferenceUtil.getSharedPreference("ntfmessage"));

		all.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), NotificationActivity.class);
				StartUtil.startActivity(getActivity(), intent);
			}
		});
		lRecyclerViewAdapter.addHeaderView(view);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		title.setText(getResources().getString(R.string.chat));
		turn_on.setText(getResources().getString(R.string.turn_on));
		push_tv.setText(getResources().getString(R.string.tonp));

		// Resuming refreshes the notification row and, when connected, sends a contact IQ through
		// the message service.
		if(lRecyclerViewAdapter!=null){
			if(contactList.size()>0)
			initHeader();
		}
		if(XmppConnection.getInstance().getConnection() !=null){
			MyApp.getMessageService().sendContactIQ(XmppConnection.getInstance().getConnection());
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
		simpleDateFormat.applyPattern("yyyy-MM-dd");
		Date date = new Date();
		String now = simpleDateFormat.format(date);

		boolean isOpened = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();

		// A stored "show_time" different from today resets "turn" to 0, so a banner closed
		// yesterday can appear again today.
		if(!now.equals(PreferenceUtil.getSharedPreference("show_time"))){
			PreferenceUtil.putIntPreference("turn",0);
		}
		// While "turn" is 0, "push_set" mirrors whether system notifications are enabled, and the
		// banner shows only when they are off.
		if(PreferenceUtil.getIntPreference("turn") ==0){
			if(isOpened){
				PreferenceUtil.putIntPreference("push_set",1);
				to_turn_on.setVisibility(View.GONE);
			}else {
				PreferenceUtil.putIntPreference("push_set",0);
				// Here the date is recorded only when the banner is shown; the onHiddenChanged
				// path records it whenever "turn" is 0.
				PreferenceUtil.putSharedPreference("show_time",now);
				to_turn_on.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Opens the system app-details screen for this package, where the user can turn notifications
	 * on.
	 */
	private void openSetting() {
		Intent localIntent = new Intent();
		localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		Uri uri = Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null);
		localIntent.setData(uri);
		StartUtil.startActivity(getActivity(),localIntent);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Becoming visible again repeats the onResume refresh, since a hidden fragment that is
		// shown again does not get onResume.
		if (!hidden) {
			if(lRecyclerViewAdapter!=null){
				if(contactList.size()>0)
				initHeader();
			}
			if(XmppConnection.getInstance().getConnection() !=null){
				MyApp.getMessageService().sendContactIQ(XmppConnection.getInstance().getConnection());
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
			simpleDateFormat.applyPattern("yyyy-MM-dd");
			Date date = new Date();
			String now = simpleDateFormat.format(date);

			boolean isOpened = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();

			if(!now.equals(PreferenceUtil.getSharedPreference("show_time"))){
				PreferenceUtil.putIntPreference("turn",0);
			}
			if(PreferenceUtil.getIntPreference("turn") == 0){
				PreferenceUtil.putSharedPreference("show_time",now);
				if(isOpened){
					PreferenceUtil.putIntPreference("push_set",1);
					to_turn_on.setVisibility(View.GONE);
				}else {
					PreferenceUtil.putIntPreference("push_set",0);
					to_turn_on.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView so no events reach a fragment without a
		// view.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id){
			case R.id.right_btn:{
				// The reminder dialog gets the working list as it stands and cannot be cancelled
				// by back or an outside tap.
				DialogReminder dialog = new DialogReminder(getActivity(),contactList);
				if(dialog.isShowing()){
					dialog.dismiss();
				}else {
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
			break;
			case R.id.turn_on:{
				openSetting();
			}
			break;
			case R.id.close:{
				to_turn_on.setVisibility(View.GONE);
				// Setting "turn" to 1 keeps the banner hidden until a day change resets it in
				// onResume or onHiddenChanged.
				PreferenceUtil.putIntPreference("turn",1);
			}
			break;
		}
	}

	 @Subscribe(threadMode = ThreadMode.MAIN)
	 public void onLoadUpdate(LoadUpdateEvent data) {

	 }

}
