/*
 * Shows a chat screen for the one Friend passed in the intent under "user" and lists the messages
 * of that contact's Conversation from AppChatManager in a ListView. initView resolves the contact
 * and the conversation, registers with EventBus and binds MessageAdapter, which reads the
 * messageList field. onCreate then calls loadHistory, which either fills an empty list from the
 * database through LoadHistoryFromDB or asks MessageUtils for history over the XMPP connection. A
 * ChatHistoryEvent only makes the adapter reread the list. onStart and onStop set and clear the
 * conversation's chatting flag, and onDestroy undoes the EventBus registration made in initView.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.chat.BaseMessageView;
import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Event.ChatHistoryEvent;
import com.alvalio.hookup.dating.trans.Event.ContactUpdateEvent;
import com.alvalio.hookup.dating.trans.Event.NewMessageEvent;
import com.alvalio.hookup.dating.trans.IM.MessageUtils;
import com.alvalio.hookup.dating.trans.IM.XmppConnection;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransXActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "TransXActivity";

    private Friend chatUser;        // 聊天对象
    /**
     * initView replaces this list with the one returned by conversation.getMessageList(), and the
     * adapter always reads whatever this field holds at the time.
     */
    private List<ChatMessage> messageList = new ArrayList<ChatMessage>();
    /**
     * 2 * 60 * 1000 = 120,000 ms; getView uses it to decide whether a row hides its time label.
     */
    private static final int TIME_INTERVAL = 2 * 60 * 1000;    // 两次消息间间隔超过此时间时显示日期

    private MessageAdapter mAdapter;
    private LinearLayout back;
    private TextView title;
    private TextView active_time;
    private ListView listView;
    private TextView feedback;
    private Conversation conversation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_transx);

        // EdgeToEdge lets content draw behind the system bars, so the root view is padded by the
        // current bar sizes to keep the header and list clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_trans), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        initView();
        // initView calls finish() and returns early when the intent carries no usable user, and
        // this check keeps loadHistory from using a null chatUser.
        if (!isFinishing()) {
            loadHistory();
        }
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        active_time = findViewById(R.id.activite_time);
        listView = findViewById(R.id.chat_message_list);
        feedback = findViewById(R.id.feedback);
        title.setText(getResources().getString(R.string.trtem));
        back.setOnClickListener(this);
        feedback.setOnClickListener(this);

        // The contact arrives as a Serializable extra, and a missing or empty one ends the screen
        // with a toast before any EventBus or conversation setup happens.
        chatUser = (Friend) getIntent().getSerializableExtra("user");
        if (Common.empty(chatUser)) {
            ToastUtil.showShort(this, getResources().getString(R.string.eocd));
            finish();
            return;
        }

        active_time.setText(getResources().getString(R.string.online));

        // greenrobot EventBus throws if the same subscriber registers twice, so registration is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // An existing conversation is looked up by contact id; otherwise the Friend overload
        // supplies one from the full contact object.
        if (AppChatManager.getInstance().isConversationExists(chatUser.getId())) {
            conversation = AppChatManager.getInstance().getConversation(chatUser.getId());
        } else {
            conversation = AppChatManager.getInstance().getConversation(chatUser);
        }
        messageList = conversation.getMessageList();
        mAdapter = new MessageAdapter();
        listView.setAdapter(mAdapter);
        // The scroll is posted so that it runs after the ListView is attached and has been given
        // its data.
        listView.post(this::scrollToBottom);
    }

    /**
     * requestLayout plus a second post make setSelection run after the new layout pass. With 12
     * messages it selects position 11, the newest row.
     */
    private void scrollToBottom() {
        listView.requestLayout();
        listView.post(() -> listView.setSelection(mAdapter.getCount() - 1));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            StartUtil.Finish(this);
        } else if (id == R.id.feedback) {
            StartUtil.startActivity(this, new Intent(this, FeedActivity.class));
        }
    }

    /**
     * Delivered on the main thread, so the adapter may be notified directly; the event's contents
     * are not read, because the adapter rereads messageList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryReceive(ChatHistoryEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable across insertions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ChatMessage message = (ChatMessage) getItem(position);
            MessageViewHolder messageViewHolder = null;
            // A recycled row is reused only when the message type stored under the
            // R.id.message_list_frame tag matches, because each type inflates a different layout.
            // The plain tag holds the holder, and both tags are set together below, so any
            // convertView created here has both.
            if (convertView == null || message.getType() != (int) convertView.getTag(R.id.message_list_frame)) {
                messageViewHolder = new MessageViewHolder();

                View view = null;

                // Type 2 uses the photo layout, 3 the voice layout and 4 the video layout, and
                // every other value falls back to the text item layout.
                switch (message.getType()) {
                    default:
                        view = LayoutInflater.from(TransXActivity.this).inflate(R.layout.layout_message_list_item, null);
                        break;

                    case 3:
                        view = LayoutInflater.from(TransXActivity.this).inflate(R.layout.layout_message_list_voice_item, null);
                        break;

                    case 2:
                        view = LayoutInflater.from(TransXActivity.this).inflate(R.layout.layout_message_list_photo_item, null);
                        break;

                    case 4:
                        view = LayoutInflater.from(TransXActivity.this).inflate(R.layout.layout_message_list_video_item, null);
                        break;
                }

                messageViewHolder.messageView = view.findViewById(R.id.message_list_item);
                view.setTag(messageViewHolder);
                view.setTag(R.id.message_list_frame, message.getType());
                convertView = view;

            } else {
                messageViewHolder = (MessageViewHolder) convertView.getTag();
            }

            // Content is bound on every call, recycled or not, so a reused view shows the current
            // message and position.
            messageViewHolder.messageView.setMessageContent(message, false, position);

            // The first row is never compared. Any later row hides its time view when
            // DateTimeUtil.isInTimeInterval reports that its time and the previous message's time
            // lie within TIME_INTERVAL.
            if (position > 0) {
                // 比较相邻消息的时间
                ChatMessage preMsg = messageList.get(position - 1);
                if (DateTimeUtil.isInTimeInterval(message.getTime(), preMsg.getTime(), TIME_INTERVAL)) {
                    View timeView = messageViewHolder.messageView.getTimeView();
                    if (timeView != null) {
                        timeView.setVisibility(View.GONE);
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * 加载消息记录至History中
     */
    private void loadHistory() {
        // The flag is a String compared with "true". When it is set, the database is read only if
        // the in-memory list is still empty. Otherwise the history is requested over XMPP, and a
        // false return restarts the message service.
        if ("true".equals(UserInfoHolder.getInstance().isMessageHistoryLoad(chatUser.getId()))) {
            if (messageList.size() == 0) {
                //从数据库中读取
                LoadHistoryFromDB loadHistoryFromDB = new LoadHistoryFromDB();
                // The listener runs on the main thread from onPostExecute. It appends the rows to
                // the conversation and then refreshes the adapter; the cast is needed because
                // OnTaskFinish passes an Object.
                loadHistoryFromDB.setOnTaskFinishListener(message -> {
                    conversation.addAllMessages((List<ChatMessage>) message);
                    mAdapter.notifyDataSetChanged();
                });
                loadHistoryFromDB.execute(chatUser.getId());
            }
        } else {
            boolean loadResult = MessageUtils.getMessageHistory(XmppConnection.getInstance().getConnection(),
                    chatUser.getId());
            if (!loadResult) {
                Log.i(TAG, "XMPP connection is closed unexpectedly, restart message service.");
                MyApp.getMessageService().start();
            }
        }
    }

    /**
     * Represents an asynchronous update step task used to Loading message
     * history from database.
     */
    private static class LoadHistoryFromDB extends AsyncTask<String, Void, List<ChatMessage>> {
        private OnTaskFinish onTaskFinishListener;

        public LoadHistoryFromDB() {

        }

        public void setOnTaskFinishListener(OnTaskFinish finishListener) {
            this.onTaskFinishListener = finishListener;
        }

        @Override
        protected List<ChatMessage> doInBackground(String... params) {
            List<ChatMessage> tempList = new ArrayList<ChatMessage>();

            // With no contact id passed, an empty list is returned and the listener is still
            // called.
            if (params.length > 0) {
                String with = params[0];
                tempList = MyApp.getDatabaseService().getChatMessageHistory(with);
            }

            return tempList;
        }

        @Override
        protected void onPostExecute(final List<ChatMessage> messageList) {
            if (onTaskFinishListener != null) {
                onTaskFinishListener.onTaskFinish(messageList);
            }
        }
    }

    private static class MessageViewHolder {
        BaseMessageView messageView;
    }

    /**
     * 使当前会话中的消息全部设置为已读消息
     */
    private void markAllMessageAsRead() {
        // The archive is updated first. The in-memory conversation is then cleared and a
        // ContactUpdateEvent carrying the contact id is posted, but only when a conversation
        // exists.
        MyApp.getMessageArchiveManager().markAllMessageAsRead(chatUser.getId());    // 在消息存档中标记所有消息message为已读
        if (conversation != null) {
            conversation.markAllMessagesRead();
            EventBus.getDefault().post(new ContactUpdateEvent(chatUser.getId()));
        }
    }

    /**
     * The result is an untyped Object, so each listener must cast it to the type the task
     * produces.
     */
    public interface OnTaskFinish {
        void onTaskFinish(Object result);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The conversation is flagged as open on every start. The unread count is zeroed before
        // marking messages read, and a NewMessageEvent is posted on every start, with or without
        // unread messages.
        conversation.setChating(true);
        if (conversation.getUnreadMessageNumber() > 0) {  // 未读消息数大于0
            conversation.setUnreadMessageNumber(0);
            markAllMessageAsRead();  // 消除对应的消息提醒消息
        }

        EventBus.getDefault().post(new NewMessageEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the flag set in onStart, so the conversation counts as open only while this
        // screen is visible.
        conversation.setChating(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StartUtil.Finish(this);
    }
}
