// Stand-in for the XhsEmoticonsKeyboard library (sj.keyboard), which no registry here serves: only the
// members this app calls.
package sj.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.R;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.PageSetEntity;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.EmoticonsToolBarView;
import sj.keyboard.widget.FuncLayout;

/**
 * A chat input bar (text field or "hold to talk" button, emoticon, multimedia and send buttons)
 * over a function area (FuncLayout) that shows the emoticon panel (key -1) or the view added with
 * addFuncView (key -2). The bar comes from inflateKeyboardBar(), which must inflate a layout holding
 * the ids btn_voice_or_text, btn_voice, et_chat, btn_face, btn_multimedia, btn_send and ly_kvml.
 */
public class XhsEmoticonsKeyBoard extends LinearLayout implements View.OnClickListener, FuncLayout.OnFuncChangeListener {

    public static final int FUNC_TYPE_EMOTION = -1;
    public static final int FUNC_TYPE_APPPS = -2;

    protected LayoutInflater mInflater;
    protected ImageView mBtnVoiceOrText;
    protected Button mBtnVoice;
    protected EmoticonsEditText mEtChat;
    protected ImageView mBtnFace;
    protected ImageView mBtnMultimedia;
    protected Button mBtnSend;
    protected FuncLayout mLyKvml;
    protected EmoticonsToolBarView mEmoticonsToolBarView;

    private final List<Object[]> emoticonCells = new ArrayList<>();
    private BaseAdapter emoticonGridAdapter;
    private boolean softKeyboardPop;

    // Watches the window's visible frame: a bottom inset over a quarter of the window is the soft keyboard.
    private final ViewTreeObserver.OnGlobalLayoutListener softKeyboardWatcher = () -> {
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int rootHeight = getRootView().getHeight();
        int softHeight = rootHeight - visible.bottom;
        boolean pop = softHeight > rootHeight / 4;
        if (pop != softKeyboardPop) {
            softKeyboardPop = pop;
            if (pop) {
                OnSoftPop(softHeight);
            } else {
                OnSoftClose();
            }
        }
    };

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mInflater = LayoutInflater.from(context);
        inflateKeyboardBar();
        initView();
        initEmoticonFuncView();
        initEditView();
    }

    /** Inflates the bar and the function area into this view. */
    protected void inflateKeyboardBar() {
    }

    protected void initView() {
        mBtnVoiceOrText = findViewById(R.id.btn_voice_or_text);
        mBtnVoice = findViewById(R.id.btn_voice);
        mEtChat = findViewById(R.id.et_chat);
        mBtnFace = findViewById(R.id.btn_face);
        mBtnMultimedia = findViewById(R.id.btn_multimedia);
        mBtnSend = findViewById(R.id.btn_send);
        mLyKvml = findViewById(R.id.ly_kvml);
        mBtnVoiceOrText.setOnClickListener(this);
        mBtnFace.setOnClickListener(this);
        mBtnMultimedia.setOnClickListener(this);
        mLyKvml.setOnFuncChangeListener(this);
    }

    /** The emoticon panel: a grid of the adapter's emoticons over the tool bar. */
    protected void initEmoticonFuncView() {
        Context context = getContext();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        emoticonGridAdapter = new EmoticonGridAdapter();
        grid.setAdapter(emoticonGridAdapter);
        panel.addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mEmoticonsToolBarView = new EmoticonsToolBarView(context);
        panel.addView(mEmoticonsToolBarView, new LayoutParams(LayoutParams.MATCH_PARENT, EmoticonsKeyboardUtils.dip2px(context, 40)));
        mLyKvml.addFuncView(FUNC_TYPE_EMOTION, panel);
    }

    protected void initEditView() {
    }

    /** Fills the emoticon panel: each set's emoticons, then the set's delete cell. */
    public void setAdapter(PageSetAdapter pageSetAdapter) {
        emoticonCells.clear();
        for (PageSetEntity set : pageSetAdapter.getPageSetEntityList()) {
            for (Object emoticon : set.getEmoticonList()) {
                emoticonCells.add(new Object[]{set, emoticon});
            }
            emoticonCells.add(new Object[]{set, null});
        }
        emoticonGridAdapter.notifyDataSetChanged();
    }

    public void addFuncView(View view) {
        mLyKvml.addFuncView(FUNC_TYPE_APPPS, view);
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        mLyKvml.addOnKeyBoardListener(listener);
    }

    protected void toggleFuncView(int key) {
        showText();
        mLyKvml.toggleFuncView(key, mEtChat);
    }

    protected void setFuncViewHeight(int height) {
        ViewGroup.LayoutParams params = mLyKvml.getLayoutParams();
        params.height = height;
        mLyKvml.setLayoutParams(params);
    }

    /** Closes the soft keyboard and the function area. */
    public void reset() {
        EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
        mLyKvml.hideAllFuncView();
    }

    @Override
    public void onFuncChange(int key) {
        checkVoice();
    }

    /** The soft keyboard opened: the function area closes and takes the keyboard's height. */
    protected void OnSoftPop(int height) {
        mLyKvml.hideAllFuncView();
        setFuncViewHeight(height);
        onFuncChange(FuncLayout.DEF_KEY);
    }

    public void OnSoftClose() {
        onFuncChange(mLyKvml.getCurrentFuncKey());
    }

    protected void showText() {
        mEtChat.setVisibility(VISIBLE);
        mBtnVoice.setVisibility(GONE);
    }

    protected void showVoice() {
        mEtChat.setVisibility(GONE);
        mBtnVoice.setVisibility(VISIBLE);
        reset();
    }

    /** Updates the voice/text toggle for the current mode; the stand-in's bar has nothing to update. */
    protected void checkVoice() {
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnFace) {
            toggleFuncView(FUNC_TYPE_EMOTION);
        } else if (v == mBtnMultimedia) {
            toggleFuncView(FUNC_TYPE_APPPS);
        } else if (v == mBtnVoiceOrText) {
            if (mBtnVoice.isShown()) {
                showText();
            } else {
                showVoice();
            }
            checkVoice();
        }
    }

    public EmoticonsEditText getEtChat() {
        return mEtChat;
    }

    public Button getBtnSend() {
        return mBtnSend;
    }

    public Button getBtnVoice() {
        return mBtnVoice;
    }

    public EmoticonsToolBarView getEmoticonsToolBarView() {
        return mEmoticonsToolBarView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(softKeyboardWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(softKeyboardWatcher);
        super.onDetachedFromWindow();
    }

    /** One cell per emoticon (its text) and "⌫" for a set's delete cell; a tap goes to the set's listener. */
    private class EmoticonGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return emoticonCells.size();
        }

        @Override
        public Object getItem(int position) {
            return emoticonCells.get(position)[1];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            int padding = EmoticonsKeyboardUtils.dip2px(parent.getContext(), 6);
            cell.setPadding(0, padding, 0, padding);
            PageSetEntity set = (PageSetEntity) emoticonCells.get(position)[0];
            Object emoticon = emoticonCells.get(position)[1];
            boolean isDelBtn = emoticon == null;
            cell.setText(isDelBtn ? "\u232B" : String.valueOf(emoticon));
            cell.setOnClickListener(v -> {
                if (set.getEmoticonClickListener() != null) {
                    set.getEmoticonClickListener().onEmoticonClick(emoticon, 0, isDelBtn);
                }
            });
            return cell;
        }
    }
}
