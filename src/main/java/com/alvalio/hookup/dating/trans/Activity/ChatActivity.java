/*
 * Shows one conversation with the partner passed in the launching Intent as a Friend, lists its
 * messages through the inner adapter, and sends text, photo and voice messages over the chat
 * connection. onCreate runs initView, which reads the extras, works out the lock state, registers
 * with EventBus and binds the conversation's message list, and then runs initAudioRecorder and
 * loadHistory; onRestart and onResume rebind through initView1. Outgoing content goes through
 * sendMessage, or first through addFriend when the partner is not yet a stored friend; photos and
 * voice clips are uploaded first, and the returned file id is sent as the content. EventBus
 * subscribers refresh the list, lock flags and read state when messages, history, unlocks,
 * deletions or VIP changes arrive. The fields isLocked, isDelete and unlock are shared by setup,
 * the event handlers, the adapter and sendMessage, and they decide how rows render and what
 * "unlock" value each outgoing message carries.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.alvalio.hookup.dating.trans.Base.AppManager;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.ChatKeyboard;
import com.alvalio.hookup.dating.trans.CustomView.ImagePicker;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.CustomView.chat.BaseMessageView;
import com.alvalio.hookup.dating.trans.CustomView.chat.ChatFuncView;
import com.alvalio.hookup.dating.trans.CustomView.chat.EmojiHelper;
import com.alvalio.hookup.dating.trans.Dialog.DialogDeleteMessage;
import com.alvalio.hookup.dating.trans.Dialog.DialogIsBlock;
import com.alvalio.hookup.dating.trans.Dialog.DialogLimit;
import com.alvalio.hookup.dating.trans.Dialog.DialogStickyTop;
import com.alvalio.hookup.dating.trans.Dialog.DialogTimeError;
import com.alvalio.hookup.dating.trans.Dialog.Dialogblocks;
import com.alvalio.hookup.dating.trans.Dialog.Dialogout;
import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Event.ChatHistoryEvent;
import com.alvalio.hookup.dating.trans.Event.ContactUpdateEvent;
import com.alvalio.hookup.dating.trans.Event.DeleteMessageEvent;
import com.alvalio.hookup.dating.trans.Event.NewMessageEvent;
import com.alvalio.hookup.dating.trans.Event.SendFailedEvent;
import com.alvalio.hookup.dating.trans.Event.UnlockMessageEvent;
import com.alvalio.hookup.dating.trans.Event.VipStatusChangeEvent;
import com.alvalio.hookup.dating.trans.Event.rateUnlockMesEvent;
import com.alvalio.hookup.dating.trans.IM.MessageUtils;
import com.alvalio.hookup.dating.trans.IM.MyChat;
import com.alvalio.hookup.dating.trans.IM.XmppConnection;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.BitmapUtil;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.FileUtils;
import com.alvalio.hookup.dating.trans.Utils.GalleryUtil;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.OnClickUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.SharedPreferenceUtils;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.TimeUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.media.AudioHelper;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.ErrorCode;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import sj.keyboard.widget.FuncLayout;

/**
 * chat页面的实现
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, FuncLayout.OnFuncKeyBoardListener {
    private static final String TAG = "ChatActivity";

    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000). The adapter hides a row's time view
     * when its message falls within this span of the previous one.
     */
    private static final int TIME_INTERVAL = 5 * 60 * 1000; // 时间消息分割时间

    /**
     * Message codes that FuncHandler dispatches: 1 requests camera permission and then opens the
     * camera, 2 requests media-read permissions and then opens the album. They are public so that
     * code posting to getFuncHandler can use them.
     */
    public static final int SEND_TAKE_PHOTO = 1;
    public static final int SEND_ALBUM = 2;

    /**
     * Used both as the form "file" value and as the multipart field name when a photo is uploaded.
     */
    private static final String PHOTO_FILE = "photo_file";

    private LinearLayout back, right_btn, empty,lu_yin;
    private TextView title, active_time, tv,voice_time;
    private RoundImageView head;
    private LottieAnimationView voice_load;
    private ListView listView;
    private MessageAdapter mAdapter;
    private FuncHandler mHandler;
    private ChatKeyboard chatKeyboard;
    private AudioHelper audioHelper;

    private Friend chatUser;

    /**
     * Replaced by conversation.getMessageList() in initView, initView1 and onNewMessage. The
     * adapter reads whichever list this field holds at each call, and sendMessage indexes into it
     * when resending.
     */
    private List<ChatMessage> messageList = new ArrayList<ChatMessage>();

    /**
     * Set once the permission request reports every microphone permission granted. A voice press
     * checks it together with the live permission state.
     */
    private boolean isAudioRecAllowed = false;
    /**
     * While true, the send button, voice recording and FuncHandler all do nothing. The history,
     * send, VIP and unlock event handlers clear it.
     */
    private boolean denyMessage = false;
    /**
     * Passed to every row's setMessageContent. It is true when the partner is locked and neither
     * side is VIP, and several handlers clear it.
     */
    private boolean isLocked = false;
    /**
     * Reset to false at the start of each sendMessage and set to true by the SendFailedEvent
     * subscriber. The check sendMessage schedules one second later reads it to mark the message as
     * sent or failed.
     */
    private boolean send_success =false;
    /**
     * Set on the first scroll-state change. While it stays false, layout changes pin the list to
     * the bottom. onNewMessage clears it so that auto-scrolling resumes.
     */
    private boolean isScroll=false;
    /**
     * Whether the partner is already pinned. When true, the pin prompt stays hidden.
     */
    private boolean isTop=false;
    private MyChat chat;
    /**
     * Either "0" or "1". It becomes "1" when a video (type 4) row renders while isDelete is false,
     * or on rateUnlockMesEvent. sendMessage then sends "1" as the unlock extra instead of the
     * user's VIP status.
     */
    private String unlock="0";
    /**
     * Set when the conversation starts locked, or when the partner appears in the "delete_friend"
     * list and the user has sent them no type 4 message. While it is true, rendering a video row
     * no longer lifts the lock.
     */
    private boolean isDelete=false;
    /**
     * Set only after onCreate has passed the missing-user check, so onResume rebuilds the adapter
     * through initView1 only when setup completed.
     */
    private boolean isRefresh=false;

    /**
     * is_block and is_blocked come from the block_check replies: is_block 1 makes the menu offer
     * unblocking, and is_blocked 1 shows DialogIsBlock. position and top are Intent extras that
     * default to -1 and 0.
     */
    private int is_blocked, is_block,position,top;
    private View tvTop;
    private Conversation conversation;
    private String time;
    private LinearLayout show_top;
    private TextView on_top;
    private ImageView delete;

    /**
     * Cropping is turned off in onCreate. The picker relies on onActivityResult and
     * onRequestPermissionsResult being forwarded to it, which happens further down.
     */
    private ImagePicker imagePicker = new ImagePicker();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        // Edge-to-edge is enabled before super.onCreate, so content is drawn behind the system
        // bars. The insets listener below then pads only the keyboard container.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_chat);
        // Pads the keyboard container on the left, right and bottom by the system-bar insets, with
        // no top padding, so the input row sits above the navigation bar. The insets are returned
        // unconsumed so that other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.chat_message_keyboard), (v, windowInsets) -> {
            Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBarsInsets.left, 0, systemBarsInsets.right, systemBarsInsets.bottom);

            // 返回处理后的 WindowInsets
            return windowInsets;
        });
        imagePicker.setCropImage(false);
        initView();
        // initView finishes the activity when the "user" extra is missing, leaving chatUser null.
        // Returning here skips the audio and history setup, which both read chatUser.
        if (Common.empty(chatUser)) {
            // 页面已关闭
            return;
        }
        isRefresh =true;
        initAudioRecorder();
        loadHistory();
    }
    private void initView() {
        back = findViewById(R.id.back);
        lu_yin=findViewById(R.id.lu_yin);
        empty=findViewById(R.id.empty);
        show_top=findViewById(R.id.show_top);
        on_top=findViewById(R.id.on_top);
        delete=findViewById(R.id.delete);
        title = findViewById(R.id.title);
        tv = findViewById(R.id.tv);
        head = findViewById(R.id.head);
        voice_load = findViewById(R.id.voice_load);
        active_time = findViewById(R.id.activite_time);
        voice_time = findViewById(R.id.time);
        listView = findViewById(R.id.chat_message_list);
        right_btn = findViewById(R.id.rightbtn);
        tvTop=findViewById(R.id.top_tv);
        right_btn.setVisibility(View.VISIBLE);

        back.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        on_top.setOnClickListener(this);
        delete.setOnClickListener(this);
        if(Build.VERSION.SDK_INT>34){
            tvTop.setVisibility(View.VISIBLE);
        }else{
            tvTop.setVisibility(View.VISIBLE);
        }

        // 获取传递过来的用户信息
        Intent intent = getIntent();
        time=intent.getStringExtra("time");
        position=intent.getIntExtra("position",-1);
        top=intent.getIntExtra("top",0);
        chatUser= (Friend) intent.getSerializableExtra("user");
        // A missing partner shows a toast and finishes the activity. The return leaves the rest of
        // the setup undone, and onCreate checks for the same case.
        if (Common.empty(chatUser))
        { // 为空则提示并关闭页面
            ToastUtil.showShort(this, getResources().getString(R.string.eocd));
            finish();
            return;
        }else {
            isTop=chatUser.isTop();
            // Daily bookkeeping for the pin prompt. "top_t"+id holds the date formatted as
            // yyyy-MM-dd followed by the id. When the stored value differs (on a new day, or when
            // nothing is stored), "c_top"+id is reset to 0, so a dismissal made through the delete
            // button lasts only until the date changes.
            SimpleDateFormat formatter1 = new SimpleDateFormat();
            formatter1.applyPattern("yyyy-MM-dd");
            String format = formatter1.format(new Date());
            String top_t = PreferenceUtil.getSharedPreference("top_t" + chatUser.getId());
            if(!(format+chatUser.getId()).equals(top_t)){
                PreferenceUtil.putIntPreference("c_top"+chatUser.getId(),0);
            }
            if(PreferenceUtil.getIntPreference("c_top"+chatUser.getId())==0){//未关闭置顶引导
                // The prompt appears only when the caller passed top=1 and the partner is not
                // already pinned. Showing it records today's key.
                if(top==1&&!isTop){
                    PreferenceUtil.putSharedPreference("top_t" + chatUser.getId(),format+chatUser.getId());
                    show_top.setVisibility(View.VISIBLE);
                }
            }
        }

        title.setText(chatUser.getNickname());
        active_time.setText(getResources().getString(R.string.online));

        // 对方被锁定且双方都不是VIP时加锁
        boolean shouldBeLocked = getIntent().getBooleanExtra("locked", chatUser.isLocked());
        boolean isVipUser =  PreferenceUtil.getIntPreference("vip_status")!= 0;
        boolean isFriendVip = chatUser.isVip();
        isLocked = shouldBeLocked && !isVipUser && !isFriendVip;
        boolean isShowLock = getIntent().getBooleanExtra("locked", chatUser.isLocked());
        boolean isShowVip = PreferenceUtil.getIntPreference("vip_status") == 1;
        // A conversation that starts locked also sets isDelete, so video rows rendered later
        // cannot lift the lock through the adapter.
        if(isLocked){
            isDelete=true;
        }

        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // An existing conversation is looked up by id; otherwise one is obtained from the Friend
        // object. Marking it as chatting ties it to this open screen until back, onBackPressed or
        // onDestroy clears the flag.
        if (AppChatManager.getInstance().isConversationExists(chatUser.getId())) {
            conversation = AppChatManager.getInstance().getConversation(chatUser.getId());
        } else {
            conversation = AppChatManager.getInstance().getConversation(chatUser);
        }
        conversation.setChating(true);
        messageList= conversation.getMessageList();
        // When the partner is in the stored "delete_friend" list, the code scans the messages the
        // user sent (sender equal to the stored user_id). Any type 4 message among them keeps the
        // local flag false. Otherwise the conversation is locked when both sides are non-VIP, and
        // unlock returns to "0". The delete dialog is shown in either case.
        List<String> c_userlist = PreferenceUtil.getPhotoList("delete_friend");
        if(c_userlist.size()>0){
            if(c_userlist.contains(chatUser.getId())){//列表有该id
                boolean isDelete=true;
                for(int j=0;j<messageList.size();j++){
                    if (messageList.get(j).getSender().equals(PreferenceUtil.getSharedPreference("user_id"))){
                        if(messageList.get(j).getType()==4){
                            isDelete =false;
                        }
                    }
                }
                if(isDelete){//未向好友发送过视频消息
                    this.isDelete=isDelete;
                    if(chatUser.getVipStatus()==0&&PreferenceUtil.getIntPreference("vip_status")==0){
                        isLocked=true;
                        conversation.lock();
                    }
                    unlock="0";
                    // During onCreate the adapter has not been created yet, so this refresh is
                    // skipped. The adapter built below reads the updated flags when it first
                    // draws.
                    if(mAdapter!=null){
                        notifyAdapterSafely();
                    }
                }
                ShowDelete();
            }
        }
        // The handler and keyboard are created before the scroll listener is attached, because
        // that listener calls chatKeyboard.reset.
        mHandler = new FuncHandler(this);
        initKeyboard();
        mAdapter = new MessageAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch-driven scroll collapses the keyboard and its panels. Any state change
                // marks the list as manually scrolled, which stops the layout-change auto-scroll.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    chatKeyboard.reset();
                }
                isScroll=true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Posted so that the scroll runs after the list has laid out the adapter's rows.
        listView.post(this::scrollToBottom);
        // 未手动滚动时，布局变化也滚到底部
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // For example, when the soft keyboard opens and the list's bottom edge moves up,
                // the list follows to the last message unless the user has scrolled.
                if(!isScroll && bottom != oldBottom){
                    scrollToBottom();
                }
            }
        });
        // With no messages, the empty view shows the partner's avatar and nickname. getView hides
        // it again as soon as any row is drawn.
        if(messageList.size()==0){
            empty.setVisibility(View.VISIBLE);
            String imageUrl = PhotoUtils.getBigImageUrl(chatUser.getHeadImage(), 1, chatUser.getId());
            GlideUtils.setHeadImagView(head,imageUrl,this);
            tv.setText(chatUser.getNickname()+" "+getResources().getString(R.string.iwfyf));
        }else{
            empty.setVisibility(View.GONE);
        }

    }
    /**
     * Any IllegalStateException thrown by the refresh is dropped, so callers in event handlers and
     * delayed runnables keep running and the list simply keeps its previous rows.
     */
    private void notifyAdapterSafely(){
        try {
            mAdapter.notifyDataSetChanged();
        }catch (IllegalStateException e){}
    }
    /**
     * Rebinds after the activity returns. The lock is recomputed from the conversation's own
     * locked flag rather than from the Intent, a new adapter and scroll listener replace the old
     * ones, and the layout-change listener from initView stays the only one. Example: conversation
     * locked, vip_status 0 and partner not VIP gives isLocked true.
     */
    private void initView1(){
        if (AppChatManager.getInstance().isConversationExists(chatUser.getId())) {
            conversation = AppChatManager.getInstance().getConversation(chatUser.getId());
        } else {
            conversation = AppChatManager.getInstance().getConversation(chatUser);
        }
        conversation.setChating(true);
        isLocked = (boolean) conversation.isLocked() && PreferenceUtil.getIntPreference("vip_status")== 0&& !chatUser.isVip();
        if(isLocked){
            isDelete=true;
        }
        messageList= conversation.getMessageList();
        mAdapter = new MessageAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    chatKeyboard.reset();
                isScroll=true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.post(this::scrollToBottom);

    }

    /**
     * When the activity comes back from the background, Android calls onRestart, then onStart,
     * then onResume. With isRefresh set, both onRestart and onResume rebind the conversation.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initView1();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isRefresh){
            initView1();
        }

        // Non-friends are checked with a time-stamped path whose reply can also carry a limit
        // flag. Friends use the plain path.
        if(!MyApp.getDatabaseService().isFriend(chatUser.getId())){
            blockCheck(chatUser.getId());
        }else{
            blockChecks(chatUser.getId());
        }
    }
    /**
     * 弹窗显示
     */
    private void showPopup(View v, String uid) {
        // The menu's block entry reads "unblock" when is_block is 1. The window is dimmed to 0.6
        // alpha while the popup is open and restored to 1 in the dismiss listener. The drop-down
        // is shifted up 90 px so it overlaps the anchor.
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_window_chat, null);
        LinearLayout view_pro = (LinearLayout) popView.findViewById(R.id.view_pro);
        LinearLayout report = (LinearLayout) popView.findViewById(R.id.report);
        LinearLayout block = (LinearLayout) popView.findViewById(R.id.block);
        TextView block_tv = (TextView) popView.findViewById(R.id.block_tv);
        if (is_block==1){
            block_tv.setText(getResources().getString(R.string.unblock));
        }else{
            block_tv.setText(getResources().getString(R.string.blo));
        }

        final PopupWindow mPopupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.dialogdel);

        view_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Age is counted in whole years by ProfileHelper.getAge, so it is one less while
                // this year's birthday is still to come. Without a usable birthday the stored age
                // is used.
                int age = 0;//用户年龄
                if(!Common.empty(chatUser.getBirthday())&&chatUser.getBirthday().length()>=4){
                    age =ProfileHelper.getAge(chatUser.getBirthday());
                }else{
                    age =chatUser.getAge();
                }
                Intent intent = new Intent(ChatActivity.this, UserDetailsActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("address", "");
                // The id is parsed as a long, so an id that is not numeric throws
                // NumberFormatException here before the details screen opens.
                mBundle.putLong("uid", Long.parseLong(chatUser.getId()));
                mBundle.putString("name", chatUser.getNickname());
                mBundle.putInt("birth", age);
                intent.putExtras(mBundle);
                StartUtil.startActivity(ChatActivity.this, intent);
                mPopupWindow.dismiss();
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, ReportActivity.class);
                intent.putExtra("uid",uid);
                StartUtil.startActivity(ChatActivity.this, intent);
                mPopupWindow.dismiss();
            }
        });

        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With is_block 0 the user confirms through Dialogblocks. Otherwise the unblock
                // request is sent straight away.
                if (is_block==0){
                    showInDialog();
                }else {
                    Unblock();
                }

                mPopupWindow.dismiss();
            }
        });

        // PopupWindow消失时恢复背景透明度
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // 不拦截PopupWindow的触摸事件
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 测量PopupWindow的位置
        int popupWidth = mPopupWindow.getWidth();
        int[] location = new int[2];
        v.getLocationInWindow(location);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        mPopupWindow.showAsDropDown(v, 0, -90);

    }
    /**
     * 解除屏蔽
     */
    public void Unblock(){
        // Sends "unblock/<id>" with an empty query. Only status 1 clears is_block, so the next
        // menu offers blocking again; any failure shows a toast.
        Map<String, String> query = new HashMap<>();

        NetworkService.getInstance().submitRequest(this, "unblock/" +chatUser.getId(), query, new NetworkService.OnResponseCallBack() {
            @Override
            public void onSuccess(JSONObject resJson) {
                int status = resJson.optInt("status");
                if (status ==1){
                    is_block= 0;
                    ToastUtil.showShort(ChatActivity.this, getResources().getString(R.string.y_ublo)+" "+chatUser.getNickname());
                }
            }

            @Override
            public void onFail(JSONObject resJson) {
                ToastUtil.showShort(ChatActivity.this, getResources().getString(R.string.ub_failed));
            }
        }, true, false);
    }
    /**
     * Each call builds a new dialog and shows it as non-cancelable, so the back key and outside
     * touches do not close it; only its own controls can.
     */
    private void showInDialog(){
        Dialogblocks dialogblocks=new Dialogblocks(chatUser,ChatActivity.this,chatUser.getNickname(),chatUser.getId(), 1, position,null);
        if(dialogblocks.isShowing()){
            dialogblocks.dismiss();
        }else{
            dialogblocks.setCancelable(false);
            dialogblocks.setCanceledOnTouchOutside(false);
            dialogblocks.show();
        }
    }
    /**
     * 聊天检测
     * @param uid
     */
    public void blockCheck(String uid){
        Map<String, String> query = new HashMap<>();

        NetworkService.getInstance().submitRequest(this, "block_check/" + uid+"/"+TimeUtil.getTime(), query, new NetworkService.OnResponseCallBack() {
            @Override
            public void onSuccess(JSONObject resJson) {
                is_block = resJson.optInt("is_block");
                is_blocked = resJson.optInt("is_blocked");
                int is_limit=resJson.optInt("is_limit");
                JSONObject jsonObject = resJson.optJSONObject("user");
                if (jsonObject!=null){
                    String avatar = jsonObject.optString("avatar");
                    String nickname = jsonObject.optString("nickname");
                    int verify = jsonObject.optInt("verify");
                    int vip_status = jsonObject.optInt("vip_status");
                    int f_vip_status = chatUser.getVipStatus();
                    int f_verify_status = chatUser.getVerifyStatus();
                    String f_nick = chatUser.getNickname();
                    String f_ava = chatUser.getHeadImage();

                    // The local Friend is updated only when the VIP status, verify status,
                    // nickname or avatar differ. The change is then stored in the database and
                    // announced through ContactUpdateEvent so that other screens can refresh that
                    // contact.
                    if (f_vip_status != vip_status || f_verify_status != verify
                            || !Common.isObjectEquals(f_nick, nickname)
                            || !Common.isObjectEquals(f_ava, avatar)) {
                        chatUser.setNickname(nickname);
                        chatUser.setVerifyStatus(verify);
                        chatUser.setVipStatus(vip_status);
                        chatUser.setHeadImage(avatar);
                        MyApp.getDatabaseService().updateFriend(chatUser);

                        EventBus.getDefault().post(new ContactUpdateEvent(chatUser.getId()));
                    }
                }

                if (is_blocked==1){
                    showIsBlockDialog(1);
                }else {
                    if (is_limit==1){
                        DialogLimit dialogLimit=new DialogLimit(ChatActivity.this);
                        if(dialogLimit.isShowing()){
                            dialogLimit.dismiss();
                        }else{
                            dialogLimit.setCancelable(false);
                            dialogLimit.setCanceledOnTouchOutside(false);
                            dialogLimit.show();
                        }
                    }
                }


            }

            @Override
            public void onFail(JSONObject resJson) {
                ErrorMessage("", "", resJson);
            }
        }, true, false);
    }

    /**
     * 聊天检测
     * @param uid
     */
    public void blockChecks(String uid){
        Map<String, String> query = new HashMap<>();

        NetworkService.getInstance().submitRequest(this, "block_check/" + uid, query, new NetworkService.OnResponseCallBack() {
            @Override
            public void onSuccess(JSONObject resJson) {
                int status = resJson.optInt("status");
                is_block = resJson.optInt("is_block");
                is_blocked = resJson.optInt("is_blocked");
                if (is_blocked==1){
                    showIsBlockDialog(1);
                }
                JSONObject jsonObject = resJson.optJSONObject("user");
                if (jsonObject!=null) {
                    String avatar = jsonObject.optString("avatar");
                    String nickname = jsonObject.optString("nickname");
                    int verify = jsonObject.optInt("verify");
                    int vip_status =  jsonObject.optInt("vip_status");
                    int f_vip_status = chatUser.getVipStatus();
                    int f_verify_status = chatUser.getVerifyStatus();
                    String f_nick = chatUser.getNickname();
                    String f_ava = chatUser.getHeadImage();

                    if (f_vip_status != vip_status || f_verify_status != verify
                            || !Common.isObjectEquals(f_nick, nickname)
                            || !Common.isObjectEquals(f_ava, avatar)) {
                        chatUser.setNickname(nickname);
                        chatUser.setVerifyStatus(verify);
                        chatUser.setVipStatus(vip_status);
                        chatUser.setHeadImage(avatar);
                        MyApp.getDatabaseService().updateFriend(chatUser);

                        EventBus.getDefault().post(new ContactUpdateEvent(chatUser.getId()));
                    }
                }
            }

            @Override
            public void onFail(JSONObject resJson) {
                ErrorMessage("", "", resJson);
            }
        }, true, false);
    }
    /**
     * 服务器接口错误信息
     */
    public void ErrorMessage(String tag, String message, JSONObject resJson) {
        Log.e(tag, String.valueOf(resJson));
        if (resJson != null && resJson.has("code")) {
            int code = resJson.optInt("code");
            int messageCode = ErrorCode.getErrorMessageResource(code);
            if (code==1002){
                active_time.setText("");
                Intent intent = new Intent(this, SuspendActivity.class);

                StartUtil.startActivity(this,intent);
            }else if(code==1097){
                showTimeError();
            }else{
                showError(getResources().getString(messageCode));
            }
            Log.d("ERROR_CODE", ""+code);
        } else {
            showAlert(message);
        }
    }
    /**
     * Shown as non-cancelable, so only the dialog's own controls close it.
     */
    private void showTimeError(){
        DialogTimeError dialogerror = new DialogTimeError(this);
        if(dialogerror.isShowing()){
            dialogerror.dismiss();
        } else{
            dialogerror.setCancelable(false);
            dialogerror.setCanceledOnTouchOutside(false);
            dialogerror.show();
        }
    }
    /**
     * 弹窗提示
     */
    private void showError(String message) {
        Dialogout dialogUtils = new Dialogout(this,message);
        if(dialogUtils.isShowing()){
            dialogUtils.dismiss();
        } else{
            dialogUtils.setCancelable(false);
            dialogUtils.setCanceledOnTouchOutside(false);
            dialogUtils.show();
        }
    }


    /**
     * typeO is passed through to the dialog unchanged. Unlike the other dialogs here, it keeps the
     * default cancelable behavior.
     */
    private void showIsBlockDialog(int typeO) {
        DialogIsBlock dialogIsBlock = new DialogIsBlock(ChatActivity.this, chatUser.getNickname(), typeO);
        if(dialogIsBlock.isShowing()){
            dialogIsBlock.dismiss();
        } else{
            dialogIsBlock.show();
        }
    }

    private void initKeyboard() {
        chatKeyboard = (ChatKeyboard) findViewById(R.id.chat_message_keyboard);
        // The emoticon adapter's click listener is bound to the chat EditText, so picking an
        // emoticon edits the draft. A size change of that field, as it grows with text, keeps the
        // list scrolled to the bottom.
        chatKeyboard.setAdapter(EmojiHelper.getCommonAdapter(this, EmojiHelper.getCommonEmoticonClickListener(chatKeyboard.getEtChat())));
        chatKeyboard.addOnFuncKeyBoardListener(this);
        chatKeyboard.addFuncView(new ChatFuncView(this));
        chatKeyboard.getEtChat().setOnSizeChangedListener((w, h, ow, oh) -> scrollToBottom());
        chatKeyboard.getBtnSend().setOnClickListener(v -> {
            // A repeated tap that the click guard reports as too quick is dropped. Otherwise text
            // is sent as type 1, going through addFriend first when the partner is not stored as a
            // friend. The partner's avatar and nickname are copied to static MyApp fields on that
            // path.
            if (OnClickUtils.DoubleClick()) {
                return;
            }else{
                if (!denyMessage) {
                    if(!MyApp.getDatabaseService().isFriend(chatUser.getId())) {
                        MyApp.friendavater=chatUser.getHeadImage();
                        MyApp.friendnick=chatUser.getNickname();
                        addFriend(chatKeyboard.getEtChat().getText().toString(), 1, null, false, -1);
                    }else {
                        sendMessage(chatKeyboard.getEtChat().getText().toString(), 1, null, false, -1);
                    }
                }
            }

        });

        // 点击隐藏表情栏
        chatKeyboard.getEmoticonsToolBarView().addFixedToolItemView(false, R.mipmap.down_arrow_g, null, v -> chatKeyboard.reset());
        // Press-and-hold recording. ACTION_DOWN hides the soft keyboard and starts recording when
        // the microphone is allowed, or otherwise asks for permission, and that press records
        // nothing. ACTION_UP hides the overlay, restores the label, stops the recorder and passes
        // the returned duration to loadAudio. Returning false leaves the button's default touch
        // handling in place.
        chatKeyboard.getBtnVoice().setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (!denyMessage) {
                        closeSoftInput(this); // 关闭键盘功能
                        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                        if (isAudioRecAllowed || permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            startAudioRecord();
                        }else{
                            permission();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    voice_load.pauseAnimation();//停止播放动画
                    lu_yin.setVisibility(View.GONE);
                    chatKeyboard.getBtnVoice().setText(R.string.hold_to_talk);
                    long recordTime = audioHelper.stopRecord();
                    loadAudio(recordTime);
                    break;
                default:
                    break;
            }
            return false;
        });

    }
    /**
     * Only a full grant sets isAudioRecAllowed. A permanent denial ("never") shows the microphone
     * explanation, and a plain denial does nothing, so the next press asks again.
     */
    private void permission() {
        XXPermissions.with(this)
                // 申请单个权限
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                        if (all) {
                            isAudioRecAllowed = true;
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                        if (never) {
                            Common.showPermission(permissions,getResources().getString(R.string.microp));
                        }
                    }
                });
    }

    /**
     * Shows the recording overlay and animation and switches the button label before recording
     * starts. ACTION_UP undoes all three.
     */
    private void startAudioRecord() {
        lu_yin.setVisibility(View.VISIBLE);
        // start animation
        voice_load.playAnimation();
        chatKeyboard.getBtnVoice().setText(R.string.release_to_save);
        audioHelper.startRecord();
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. The lines after it still clear the
        // chatting flag, set MyApp.is_chat_ac and remove the activity from AppManager's tracking.
        super.onBackPressed();
        if(conversation != null) {
            conversation.setChating(false);
        }
        MyApp.is_chat_ac=true;
        AppManager.getAppManager().finishActivity(this);
        StartUtil.Finish(this);
    }

    private void initAudioRecorder() {
        audioHelper = new AudioHelper(this);
        // Only the elapsed time from each update is used, to drive the timer label. The decibel
        // value and the stop callback are ignored.
        audioHelper.setOnAudioStatusUpdateListener(new AudioHelper.OnAudioStatusUpdateListener() {

            @Override
            public void onUpdate(double db, long time) {
                setTimerText(time);
            }

            @Override
            public void onStop() {

            }
        });

    }
    public void setTimerText(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(millis));
        // Integer division happens before the conversion to double, so only whole minutes and
        // seconds are shown. Example: 75500 ms gives 75500/60000 = 1 minute and 75500/1000 % 60 =
        // 15 seconds, displayed as "01:15".
        double m1 = (millis / 60000) % 60;
        double s1 = (millis / 1000) % 60;

        DecimalFormat df = new DecimalFormat("00");
        voice_time.setText(df.format(m1)+":"+df.format(s1));

    }

    private void takePhotoPicker(int index) {
        ImagePicker.Callback callBack = new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {
                // The picked image's EXIF rotation is read, the file is decoded, rotated upright
                // and written out again through BitmapUtil, and the new path is uploaded. Index 1
                // opens the camera; any other value opens the album.
                String path = imageUri.getPath();
                int bitmapDegree = BitmapUtil.getBitmapDegree(path);
                Bitmap bitmap = BitmapFactory.decodeFile(path);

                bitmap = BitmapUtil.rotateBitmapByDegree(bitmap, bitmapDegree);
                String filePath = BitmapUtil.getFilePath(bitmap, ChatActivity.this);
                loadImage(filePath);
            }

        };
        if (index == 1) {
            imagePicker.startCamera(this,callBack);
        } else {
            imagePicker.ToImage(this,callBack);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessage(NewMessageEvent event) {
        // Clears isScroll so auto-scrolling resumes, and reloads the conversation and list for any
        // sender. Only messages from this partner refresh the view, scroll after 300 ms and, when
        // the id is positive, are marked read.
        isScroll=false;
        conversation = AppChatManager.getInstance().getConversation(chatUser.getId());
        messageList = conversation.getMessageList();
        if (chatUser.getId().equals(event.sender)) {
            notifyAdapterSafely();
            listView.postDelayed(()->scrollToBottom(),300);

            // Mark the new message as read
            if (event.messageId > 0) {
                markMessageAsRead(event.messageId);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryReceive(ChatHistoryEvent event) {
        conversation = AppChatManager.getInstance().getConversation(chatUser.getId());

        // The refresh is delayed 2 s, the scroll a further 500 ms, and only then are all messages
        // marked read. denyMessage is cleared at once, without waiting for the delay. The
        // no-argument Handler runs on the main looper because this subscriber runs on the main
        // thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                notifyAdapterSafely();
                listView.postDelayed(()->scrollToBottom(),500);
                // Mark all messages as read
                markAllMessageAsRead();
            }
        }, 2000);

        denyMessage = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendSuccess(SendFailedEvent event){
        denyMessage = false;
        send_success =true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteMessage(DeleteMessageEvent event) {
        // Repeats the initView scan: with no type 4 message sent by the user, the chat is locked
        // for two non-VIP sides and unlock returns to "0". The delete dialog is shown either way.
        boolean isDelete=true;
        for(int j=0;j<messageList.size();j++){
            if (messageList.get(j).getSender().equals(PreferenceUtil.getSharedPreference("user_id"))){
                if(messageList.get(j).getType()==4){
                    isDelete =false;
                }
            }
        }
        if(isDelete){//未向好友发送过视频消息
            this.isDelete=isDelete;
            if(chatUser.getVipStatus()==0&&PreferenceUtil.getIntPreference("vip_status")==0){
                isLocked=true;
                conversation.lock();
            }
            unlock="0";
            if(mAdapter!=null){
                notifyAdapterSafely();
            }
        }
        ShowDelete();
    }
    /**
     * Built anew on each call and shown as non-cancelable, with the list position taken from the
     * Intent.
     */
    private void ShowDelete(){
        DialogDeleteMessage dialogdelete = new DialogDeleteMessage(this,chatUser,position);
        if(dialogdelete.isShowing()){
            dialogdelete.dismiss();
        }else{
            dialogdelete.setCancelable(false);
            dialogdelete.setCanceledOnTouchOutside(false);
            dialogdelete.show();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChanged(VipStatusChangeEvent event) {
        // Can only lift the lock, never set it: it becomes false as soon as the stored vip_status
        // is nonzero. The partner's VIP status is not rechecked here.
        isLocked = isLocked && PreferenceUtil.getIntPreference("vip_status") == 0;
        denyMessage = false;
        notifyAdapterSafely();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockMessage(UnlockMessageEvent event) {
        // Ignores unlocks for other friends. A matching event clears the lock and redraws every
        // row unlocked.
        if (chatUser != null && Common.isObjectEquals(event.friendId, chatUser.getId())) {
            denyMessage = false;
            isLocked = false;
            notifyAdapterSafely();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void rateUnlockMessage(rateUnlockMesEvent event) {
        // Besides unlocking, this sets unlock to "1", so every later sendMessage sends "1" as its
        // unlock extra whatever the user's VIP status.
        if (chatUser != null && Common.isObjectEquals(event.friendId, chatUser.getId())) {
            denyMessage = false;
            unlock="1";
            isLocked = false;
            notifyAdapterSafely();
        }
    }

    /**
     * requestLayout comes first, and setSelection is posted so that it runs after layout, using
     * the row count at that moment.
     */
    private void scrollToBottom() {
        listView.requestLayout();
        listView.post(()-> listView.setSelection(listView.getCount() - 1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:

                // Back stops any voice playback and clears the chatting flag before finishing
                // through AppManager and StartUtil.
                stopVoice(); // 停止播放录音
                if (conversation != null) {
                    conversation.setChating(false);
                }
                AppManager.getAppManager().finishActivity(this);
                StartUtil.Finish(this);
                break;
            case R.id.rightbtn:
                showPopup(right_btn, chatUser.getId());

                break;
            case R.id.on_top://置顶
                // The pin dialog, unlike the others, can be cancelled with back or an outside
                // touch.
                DialogStickyTop dialogStickyTop=new DialogStickyTop(this,null,chatUser);
                if(dialogStickyTop.isShowing()){
                    dialogStickyTop.dismiss();
                }else{
                    dialogStickyTop.setCancelable(true);
                    dialogStickyTop.setCanceledOnTouchOutside(true);
                    dialogStickyTop.show();
                }
                break;
            case R.id.delete:
                // Hides the pin prompt and stores c_top=1 for this partner. initView resets it to
                // 0 on the first visit after the date changes.
                show_top.setVisibility(View.GONE);
                PreferenceUtil.putIntPreference("c_top"+chatUser.getId(),1);
        }
    }
    private void loadImage(String pathfile) {
        // A null path (the bitmap could not be written) shows an "inaccessible" toast and uploads
        // nothing.
        if (pathfile == null) {
            ToastUtil.showLong(this, R.string.upload_image_inaccessible);
            return;
        } else {
            Log.d("path_file", pathfile);

            Map<String, String> formDataMap = new HashMap<>();
            final File file1 = new File(pathfile);

            String pathStr = file1.getName();
            String fileName = pathStr.substring(0, pathStr.lastIndexOf("."));
            BitmapUtil.compressBitmapFileForUpload(file1);
            // Uploads as "im_pic". Status 1 returns a file_id, which is sent as type 2 content,
            // after addFriend when the partner is not yet a friend. Any other status is ignored
            // silently; a failure shows a toast.
            formDataMap.put("type", "im_pic");
            formDataMap.put("file", PHOTO_FILE);
            // Do file uploading
            if (file1.exists()) {
                // Compress the bitmap for uploading
                BitmapUtil.compressBitmapFileForUpload(file1);
                NetworkService.getInstance().submitRequest(this, "upload_file", formDataMap, PHOTO_FILE,
                        file1, new NetworkService.OnResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject resJson) {
                        int status = resJson.optInt("status");
                        if (status == 1) {
                            String photoId = resJson.optString("file_id");
                            Log.d("photoId", photoId);
                            if(!MyApp.getDatabaseService().isFriend(chatUser.getId())){
                                MyApp.friendavater=chatUser.getHeadImage();
                                MyApp.friendnick=chatUser.getNickname();
                                addFriend(photoId, 2, null, false, -1);
                            }else{
                                sendMessage(photoId, 2, null, false, -1);
                            }
                        }
                    }

                    @Override
                    public void onFail(JSONObject resJson) {
                        ToastUtil.showShort(ChatActivity.this, getResources().getString(R.string.up_fail));
                    }
                },true, true);
            } else {

                ToastUtil.showShort(this, getResources().getString(R.string.imnex));
            }
        }
    }

    private void loadAudio(final long recLen) {
        Map<String, String> formDataMap = new HashMap<>();
        formDataMap.put("type", "1");
        // The recording is read from "audio_rec.amr" and GalleryUtil.FixFileName supplies the path
        // to upload, with the current time in milliseconds as its second argument. An empty result
        // aborts without a message.
        File file = FileUtils.getFile("audio_rec.amr", this);
        String photoPath = GalleryUtil.FixFileName(file.getPath(), ""+System.currentTimeMillis());
        if(Common.empty(photoPath)){
            return;
        }

        final File file1 = new File(photoPath);

        // Do file uploading
        String pathStr = file1.getName();
        String fileName = pathStr.substring(0, pathStr.lastIndexOf("."));

        // put replaces the earlier "type" value, so the form sends "im_voice".
        formDataMap.put("type", "im_voice");
        formDataMap.put("file", "voice");
        final File file2 = new File(photoPath);
        if (file2.exists()) {
            BitmapUtil.compressBitmapFileForUpload(file2);
            NetworkService.getInstance().submitRequest(this, "upload_file", formDataMap, "voice",
                    file2, new NetworkService.OnResponseCallBack() {
                @Override
                public void onSuccess(JSONObject resJson) {
                    int status = resJson.optInt("status");
                    if (status == 1) {
                        String voiceid = resJson.optString("file_id");
                        Log.d("voice_id", voiceid);
                        // The duration from calcVoiceLength travels in extra as "voice_length".
                        // sendMessage parses it with Integer.parseInt, so it must be a decimal
                        // integer string. The message is sent as type 3.
                        Map<String, String> info = new HashMap<>();
                        info.put("voice_length", DateTimeUtil.calcVoiceLength(recLen));
                        if(!MyApp.getDatabaseService().isFriend(chatUser.getId())) {
                            MyApp.friendavater=chatUser.getHeadImage();
                            MyApp.friendnick=chatUser.getNickname();

                            addFriend(voiceid, 3, info, false, -1);
                        }else {
                            sendMessage(voiceid, 3, info, false, -1);
                        }
                    }
                }

                @Override
                public void onFail(JSONObject resJson) {
                    ToastUtil.showShort(ChatActivity.this, getResources().getString(R.string.up_fail));
                }
            },true, true);
        } else {

            ToastUtil.showShort(this, getResources().getString(R.string.imnex));

        }

    }

    /**
     * A new chat is created for each send, and empty content does nothing. With a chat, the
     * network flag set and an authenticated connection, the message is dispatched and added to the
     * conversation. Otherwise new messages are stored only locally as failed, a resend just
     * redraws, and the message service is restarted. In both branches the input is cleared and the
     * list scrolls to the bottom.
     */
    public void sendMessage(String content, int type, Map<String, String> extra, boolean isReSend, int position) {
        send_success =false;//重置发送状态
        chat = null;
        chat = AppChatManager.getInstance().createChat(chatUser.getId());
        if (content.length() > 0) { // if message is not empty, otherwise do
            // nothing
            if (chat != null && MyApp.networkCon && XmppConnection.getInstance().getConnection().isAuthenticated()) {

                // Id 0, the stored user_id as sender, the partner as receiver, and the current
                // time formatted with the standard full pattern.
                final ChatMessage message = new ChatMessage(0, PreferenceUtil.getSharedPreference("user_id"), chatUser.getId(),
                        content, DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
                message.setType(type);

                // A fresh map is created when none is passed, because the unlock flag is always
                // added to it.
                if (extra == null) {
                    extra = new HashMap<>();
                }
                // While unlock is "0", the value is the user's stored vip_status as a string (for
                // example "0" or "1"). Once unlock is "1", it is always "1".
                extra.put("unlock", unlock.equals("0")?""+ PreferenceUtil.getIntPreference("vip_status"):"1");
                if (extra.containsKey("voice_length")) {
                    message.setVoiceLength(Integer.parseInt(extra.get("voice_length")));
                }
                AppChatManager.getInstance().sendMessage(chat, message, extra, null); // Dispatch message to other party

                // A resend replaces the failed entry at its list position and records it with
                // addMessageFriend. A new send appends through addMessage.
                if (isReSend) {
                    messageList.remove(position);
                    messageList.add(position, message);
                    conversation.addMessageFriend(message);
                    notifyAdapterSafely();
                } else {
                    conversation.addMessage(message);
                    notifyAdapterSafely();
                }
                chatKeyboard.getEtChat().setText(""); // clear text
                scrollToBottom();

                // 1秒后按发送结果刷新消息状态
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if(send_success){
                            if(messageList.size()<2){
                                MyApp.getSharedPreferenceUtils();
                                SharedPreferenceUtils.updatePreference("history_mark", chatUser.getId(), "true");
                            }
                            message.setSendSucc(true);
                            notifyAdapterSafely();
                        }else {
                            message.setSendSucc(false);
                            notifyAdapterSafely();
                        }
                    }
                }, 1000);

                // The first message sent from the empty state hides the empty view.
                if(empty.getVisibility() == View.VISIBLE){
                    empty.setVisibility(View.GONE);
                    notifyAdapterSafely();
                }
                // Lets the contact list refresh this partner's entry after the send.
                EventBus.getDefault().post(new ContactUpdateEvent(chatUser.getId()));
            }else {
                if (!isReSend) {
                    final ChatMessage message = new ChatMessage(0, PreferenceUtil.getSharedPreference("user_id"), chatUser.getId(),
                            content, DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
                    message.setType(type);
                    message.setSendSucc(false);
                    if (extra == null) {
                        extra = new HashMap<>();
                    }
                    extra.put("unlock", "" + PreferenceUtil.getIntPreference("vip_status"));
                    if (extra.containsKey("voice_length")) {
                        message.setVoiceLength(Integer.parseInt(extra.get("voice_length")));
                    }
                    conversation.addMessage(message);
                    notifyAdapterSafely();
                }else{
                    notifyAdapterSafely();
                }
                chatKeyboard.getEtChat().setText(""); // clear text
                scrollToBottom();
                MyApp.getMessageService().start();//重新开启消息服务
            }

        }


    }
    private void addFriend(String content, int type, Map<String, String> extra, boolean isReSend, int position){
        // A partner with no match time gets the current time before the request.
        if(Common.empty(chatUser.getMatchTime())) {
            chatUser.setMatchTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
        }
        Map<String, String> query = new HashMap<>();
        // Only status 1 stores the partner as a friend, refreshes the conversations from all
        // friends, and then sends the same arguments through sendMessage. A failure with code 1097
        // shows the time-error dialog; other failures, and any other status, leave the message
        // unsent without notice.
        NetworkService.getInstance().submitRequest(this, "add_friend/" + chatUser.getId()+"/"+ TimeUtil.getTime(), query, new NetworkService.OnResponseCallBack() {
            @Override
            public void onSuccess(JSONObject resJson) {
                int status = resJson.optInt("status");

                if (status ==1) {
                    MyApp.getDatabaseService().storeFriend(chatUser);
                    AppChatManager.getInstance().refreshConversationV(AppChatManager.getInstance().getAllFriends());

                    sendMessage(content, type, extra, isReSend, position);
                }
            }

            @Override
            public void onFail(JSONObject resJson) {
                int code = resJson.optInt("code");
                if(code==1097){
                    showTimeError();
                }
            }
        }, true, false);

    }
    /**
     * Exposes the handler so that other components can post SEND_TAKE_PHOTO or SEND_ALBUM to this
     * activity.
     */
    public Handler getFuncHandler() {
        return mHandler;
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity in memory. Messages that arrive after it is collected, or while denyMessage is set,
     * are dropped. Both cases set hold-online before the permission request so that the camera or
     * album screen can open.
     */
    private static class FuncHandler extends Handler {
        private final WeakReference<ChatActivity> mActivity;

        public FuncHandler(ChatActivity activity) {
            mActivity = new WeakReference<ChatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatActivity activity = mActivity.get();
            if(activity == null) {
                return;
            }
            if(activity.denyMessage) {
                // Messages are denied, do nothing
                return;
            }
            switch (msg.what) {
                case SEND_TAKE_PHOTO:
                    UserInfoHolder.getInstance().setHoldOnline(true);
                    activity.requestCameraPermission();

                    break;

                case SEND_ALBUM:
                    UserInfoHolder.getInstance().setHoldOnline(true);
                    activity.readPermissions();

                    break;
            }
        }
    }

    @Override
    public void OnFuncPop(int height) {
        scrollToBottom();
    }

    @Override
    public void OnFuncClose() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception from the picker's result handling becomes an "inaccessible" toast instead
        // of a crash.
        try {
            imagePicker.onActivityResult(this,requestCode, resultCode, data);
        }catch (Exception e){
            ToastUtil.showLong(this, R.string.upload_image_inaccessible);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    /**
     * Assumes the context is an Activity. The keyboard is hidden only when some view has focus,
     * using that view's window token.
     */
    private void closeSoftInput(Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                Activity activity = (Activity) context;
                if (activity.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }

    }
    @Override
    public void onStart() {
        super.onStart();

        // Re-marks the conversation as open. Any unread count is zeroed, and all messages are
        // marked read in both the archive and the conversation.
        conversation.setChating(true);
        int unreadCount = conversation.getUnreadMessageNumber();

        if (unreadCount > 0) {
            // If currently there's unread message(s), we empty them first.
            conversation.setUnreadMessageNumber(0); // Empty unreadnumber
            markAllMessageAsRead();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The chat is closed and cleared whenever the activity stops. sendMessage creates a new
        // one on the next send.
        if (chat != null) {
            chat.close();
            chat = null;
        }
        stopVoice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here ends every EventBus delivery to this activity. The chat is closed and
        // playback stopped, as in onStop, and the chatting flag is cleared.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (chat != null) {
            chat.close();
            chat = null;
        }

        stopVoice();

        if(conversation != null) {
            conversation.setChating(false);
        }
    }
    public AudioHelper getAudioHelper() {
        return audioHelper;
    }

    private void markMessageAsRead(long messageId) {

        // Marks the single message read in the archive, then updates the conversation's count.
        MyApp.getMessageArchiveManager().markMessageAsRead(chatUser.getId(), messageId);
        if(conversation != null) {
            conversation.markSingleMessageRead();
        }
    }

    /**
     * Updates the archive and the conversation, then posts ContactUpdateEvent so that the contact
     * list can drop its unread badge.
     */
    private void markAllMessageAsRead() {
        // Update archive table unread to false
        MyApp.getMessageArchiveManager().markAllMessageAsRead(chatUser.getId());

        // Update conversation table
        if(conversation != null) {
            conversation.markAllMessagesRead();
        }
        // Refresh contact view.
        EventBus.getDefault().post(new ContactUpdateEvent(chatUser.getId()));
    }
    /**
     * 录音相关停止语音
     */
    private void stopVoice() {
        // Does nothing unless audio is currently playing. The stop callbacks are left empty.
        if (audioHelper != null && audioHelper.isAudioPlaying()) {
            audioHelper.stopVoicePlaying(new AudioHelper.OnAudioPlayListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Callback used by LoadHistoryFromDB. The result is untyped, and the listener in loadHistory
     * casts it to a list of ChatMessage.
     */
    public interface OnTaskFinish {
        public void onTaskFinish(Object result);
    }

    private static class  MessageViewHolder {
        BaseMessageView messageView;
    }

    /**
     * Rows mirror messageList one-to-one, with the position used as the id. getView also has side
     * effects: a video row can unlock the chat, and drawing any row hides the empty view.
     */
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ChatMessage message = (ChatMessage) getItem(position);
            if(Common.empty(message)) {
                // If we somehow couldn't get the chat message, do nothing.
                return null;
            }
            // Drawing a type 4 row while isDelete is false sets unlock to "1" and clears isLocked.
            // Rows drawn afterwards, and later sends, then treat the chat as unlocked.
            if(message.getType() == 4&&!isDelete){
                unlock="1";
                isLocked = false;
            }
            if(empty.getVisibility() == View.VISIBLE){
                empty.setVisibility(View.GONE);
                notifyAdapterSafely();
            }
            MessageViewHolder holder;
            // Each row stores its message type under the message_list_frame tag. A recycled view
            // is reused only when that type matches; otherwise a new one is inflated: 3 voice, 2
            // photo, 4 video, anything else text.
            if (convertView == null
                    || message.getType() != (Integer) convertView.getTag(R.id.message_list_frame)) {// 如果convertView中的View不是目标类型,重新生成
                holder = new MessageViewHolder();

                switch (message.getType()) {
                    case 3:
                        convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.layout_message_list_voice_item, null);
                        break;
                    case 2:
                        convertView = LayoutInflater.from(ChatActivity.this)
                                .inflate(R.layout.layout_message_list_photo_item, null);
                        break;
                    case 4:
                        convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.layout_message_list_video_item, null);

                        break;
                    default:
                        convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.layout_message_list_item, null);
                }
                holder.messageView = (BaseMessageView) convertView.findViewById(R.id.message_list_item);
                convertView.setTag(holder);
                convertView.setTag(R.id.message_list_frame, message.getType());
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }

            // The view receives the current isLocked value and the row position, so a change to
            // the lock takes effect on the next refresh.
            holder.messageView.setMessageContent(message, isLocked, position);

            // Hide the time text if current message is in 5 mins after the previous one.
            if (position > 0) {

                ChatMessage previousMessage = messageList.get(position - 1);

                if (!Common.empty(message.getTime()) && !Common.empty(previousMessage)) {
                    if (DateTimeUtil.isInTimeInterval(message.getTime(), previousMessage.getTime(), TIME_INTERVAL)) {

                        View v = holder.messageView.getTimeView();

                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                    }
                }
            }

            return convertView;
        }

    }

    /**
     * Reads the history on a background thread and hands the list to the listener on the main
     * thread. With no friend id argument it returns an empty list.
     */
    private static class LoadHistoryFromDB extends AsyncTask<String, Void, List<ChatMessage>> {
        private OnTaskFinish onTaskFinishListener;

        public void setOnTaskFinishListener(OnTaskFinish listener) {
            this.onTaskFinishListener = listener;
        }

        @Override
        protected List<ChatMessage> doInBackground(String... params) {
            List<ChatMessage> result = new ArrayList<>();
            if(params.length > 0) {
                String friendId = params[0];
                result = MyApp.getDatabaseService().getChatMessageHistory(friendId);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<ChatMessage> result) {
            if(onTaskFinishListener != null) {
                onTaskFinishListener.onTaskFinish(result);
            }
        }
    }

    private void loadHistory() {
        // With the per-friend "history loaded" flag set to "true", an empty list is filled from
        // the local database and redrawn. Otherwise history is requested over the XMPP connection,
        // and a false return restarts the message service.
        String messageHistoryLoad =  UserInfoHolder.getInstance().isMessageHistoryLoad(chatUser.getId());
        if("true".equals(messageHistoryLoad)) {
            // Load history from DB
            if(messageList.size() == 0) {
                LoadHistoryFromDB loadHistoryTask = new LoadHistoryFromDB();
                loadHistoryTask.setOnTaskFinishListener(new OnTaskFinish() {
                    @Override
                    public void onTaskFinish(Object result) {
                        conversation.addAllMessages((List<ChatMessage>) result);
                        notifyAdapterSafely();
                    }
                });
                loadHistoryTask.execute(chatUser.getId());
            }
        } else {
            if(!MessageUtils.getMessageHistory(XmppConnection.getInstance().getConnection(), chatUser.getId())) {
                Log.i(TAG, "XMPP connection is closed unexpectedly, restart message service.");
                // Connection has problem, restart message service
                MyApp.getMessageService().start();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On ACTION_DOWN the soft keyboard is hidden when isShouldHideInput reports the touch
        // outside the focused view, and the event is then dispatched normally. Other actions go to
        // the window first and fall back to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    /**
     * Only a focused LinearLayout is tested, and other views return false. The bounds come from
     * the view's window location and are compared strictly. Example: a view at (0,1000) that is
     * 1080 × 150 px keeps the keyboard for a touch at y=1100 but hides it for y=900.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof LinearLayout)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    private void readPermissions() {
        // Asks for READ_MEDIA_IMAGES and READ_MEDIA_VISUAL_USER_SELECTED. The album opens only
        // when every requested permission is granted; a permanent denial shows the gallery
        // explanation.
        String[] perrmisString = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};

        XXPermissions.with(this)
                .permission(perrmisString)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                        if (all) {
                            takePhotoPicker(2);
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                        if (never) {
                            Common.showPermission(permissions,getResources().getString(R.string.pavde));
                        }
                    }
                });
    }
    private void requestCameraPermission() {
        // Camera permission leads to takePhotoPicker(1) when fully granted. A permanent denial
        // shows the camera explanation, and a plain denial does nothing.
        XXPermissions.with(this)
                // 申请单个权限
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                        if (all) {
                            takePhotoPicker(1);
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                        if (never) {
                            Common.showPermission(permissions,getResources().getString(R.string.camera));
                        }
                    }
                });
    }
}
