/*
 * A chat input bar built on the emoticon keyboard library, with a text field, an emoticon panel
 * (key -1), a multimedia panel (key -2) and a switch between text and voice mode. The visibility
 * of mBtnVoice is the shared mode flag: showText and showVoice set it, while onClick and
 * checkVoice read it to pick the next mode and the toggle icon. Opening a panel or voice mode
 * hides the soft keyboard first. The send button appears only while the text field holds text.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alvalio.hookup.dating.trans.CustomView.chat.EmojiFilter;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.FontCache;

import sj.keyboard.XhsEmoticonsKeyBoard;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class ChatKeyboard extends XhsEmoticonsKeyBoard implements  TextWatcher {

    /**
     * Height in dp of the multimedia panel, converted with dip2px; applied when that panel opens
     * and again when the soft keyboard closes while it is current.
     */
    public final int APPS_HEIGHT = 100;

    /**
     * Used by closeSoftInput, which casts it to Activity, so this view must be created with an
     * Activity context.
     */
    private Context context;

    public ChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    @Override
    protected void inflateKeyboardBar() {
        // The custom bar layout must provide the btn_face, btn_multimedia and btn_voice_or_text
        // ids handled in onClick.
        mInflater.inflate(R.layout.layout_send_chat_message, this);
    }

    @Override
    protected void initEditView() {
        mEtChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Focus is turned back on when the field is touched unfocused, so typing can
                // resume after a panel was open.
                if (!mEtChat.isFocused()) {
                    mEtChat.setFocusable(true);
                    mEtChat.setFocusableInTouchMode(true);
                }

                // Returning false lets the EditText still handle the touch, so the cursor and
                // keyboard behave normally.
                return false;
            }
        });
        mEtChat.addTextChangedListener(this);
        String customTypeface = "luxis_r.ttf";
        // Loads the font by asset name through FontCache.
        mEtChat.setTypeface(FontCache.getTypeface(customTypeface,getContext()));
        //过滤器 表情
        mEtChat.addEmoticonFilter(new EmojiFilter());
    }

    /**
     *
     * 重置底部盘状态 control button status when the receive window changed
     */
    @Override
    public void reset() {
        // Closes the keyboard and every panel and restores the face icon, leaving only the bar
        // visible.
        EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
        mLyKvml.hideAllFuncView();
        mBtnFace.setImageResource(R.mipmap.face_icon);

    }

    /**
     *
     * 替换底部盘 when the receive window is trigged ，this method will call.
     */
    @Override
    public void onFuncChange(int key) {
        // -1 is the emoticon panel
        if (-1 == key) {
            // While the emoticon panel is shown the soft keyboard is hidden, so the two do not
            // stack.
            closeSoftInput(context);
            mBtnFace.setImageResource(R.mipmap.voice_sel);
        } else {
            mBtnFace.setImageResource(R.mipmap.face_icon);
        }
        // Refreshes the voice/text toggle icon after the panel change.
        checkVoice();
    }

    /**
     *
     * 替换底部盘 when the softkey window is hidden
     */
    @Override
    public void OnSoftClose() {
        super.OnSoftClose();
        // -2 is the multimedia panel
        if (mLyKvml.getCurrentFuncKey() == -2) {
            // Restores the multimedia panel height, so it keeps 100 dp after the keyboard closes.
            setFuncViewHeight(EmoticonsKeyboardUtils.dip2px(getContext(), APPS_HEIGHT));
        }
    }

    @Override
    protected void showText(){
        mEtChat.setVisibility(VISIBLE);
        mBtnFace.setVisibility(VISIBLE);
        // mBtnVoice being GONE is what marks text mode for onClick and checkVoice.
        mBtnVoice.setVisibility(GONE);
    }

    public View getBtnPic() {
        return mBtnMultimedia;
    }

    @Override
    protected void showVoice(){
        mEtChat.setVisibility(GONE);
        mBtnVoice.setVisibility(VISIBLE);
        // Voice mode also closes the keyboard and panels through reset.
        reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_face:
                toggleFuncView(-1);
                break;
            case R.id.btn_multimedia:
                // The height is set right after the toggle so the multimedia panel opens at 100
                // dp.
                toggleFuncView(-2);
                setFuncViewHeight(EmoticonsKeyboardUtils.dip2px(getContext(), APPS_HEIGHT));
                break;
            case R.id.btn_voice_or_text:
                // isShown is true only when the voice button and all its ancestors are visible,
                // meaning voice mode is active, so the click switches back to text.
                if ( mBtnVoice.isShown()) {
                    showText();
                } else {
                    closeSoftInput(context);
                    showVoice();
                }
                checkVoice();
                break;
        }
    }

    private void closeSoftInput(Context context) {
        // A null context or missing input service just skips hiding.
        if (context != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                Activity activity=(Activity) context;
                // Without a focused view there is no window token to hide the keyboard from, so
                // nothing is done.
                if (activity.getCurrentFocus()!=null){
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    @Override
    protected void checkVoice() {
        // In voice mode the keyboard is hidden and the toggle shows voice_sel; otherwise it shows
        // voice_nor.
        if (mBtnVoice.isShown()) {
            closeSoftInput(context);
            mBtnVoiceOrText.setImageResource(R.mipmap.voice_sel);
        } else {
            mBtnVoiceOrText.setImageResource(R.mipmap.voice_nor);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit, so clearing the field hides the send button again.
        if(editable.length()>0){
            mBtnSend.setVisibility(VISIBLE);
        }else{
            mBtnSend.setVisibility(GONE);
        }
    }
}
