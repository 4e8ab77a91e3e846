// Stand-in for the XhsEmoticonsKeyboard library (sj.keyboard), which no registry here serves: only the
// members this app calls.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sj.keyboard.data.PageSetEntity;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

/**
 * The strip under the emoticon grid: fixed icon buttons at its left or right end.
 */
public class EmoticonsToolBarView extends LinearLayout {

    private final View spacer;

    public EmoticonsToolBarView(Context context) {
        this(context, null);
    }

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        spacer = new View(context);
        addView(spacer, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Adds an icon button showing resId at the right (isRight) or left end; a tap calls onClickListener.
     * pageSetEntity is not used by this stand-in (the grid shows every set at once).
     */
    public void addFixedToolItemView(boolean isRight, int resId, PageSetEntity pageSetEntity, OnClickListener onClickListener) {
        ImageView item = new ImageView(getContext());
        item.setImageResource(resId);
        item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        item.setOnClickListener(onClickListener);
        LayoutParams params = new LayoutParams(EmoticonsKeyboardUtils.dip2px(getContext(), 50), LayoutParams.MATCH_PARENT);
        addView(item, isRight ? getChildCount() : indexOfChild(spacer), params);
    }
}
