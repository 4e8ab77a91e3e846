// Stand-in for the XhsEmoticonsKeyboard library (sj.keyboard), which no registry here serves: only the
// members this app calls.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.interfaces.EmoticonFilter;

/**
 * The keyboard bar's text field: runs its emoticon filters on every text change and reports size
 * changes.
 */
public class EmoticonsEditText extends EditText {

    // Not initialised in the declaration: TextView's constructor already calls onTextChanged.
    private List<EmoticonFilter> filterList;
    private OnSizeChangedListener onSizeChangedListener;

    public EmoticonsEditText(Context context) {
        super(context);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEmoticonFilter(EmoticonFilter emoticonFilter) {
        if (filterList == null) {
            filterList = new ArrayList<>();
        }
        filterList.add(emoticonFilter);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (filterList == null) {
            return;
        }
        for (EmoticonFilter emoticonFilter : filterList) {
            emoticonFilter.filter(this, text, start, lengthBefore, lengthAfter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
