/*
 * A ListView whose height is capped by an optional maxHeight attribute. Without that attribute,
 * measuring gets a very large AT_MOST height, so the list sizes itself to fit all of its rows.
 */
package com.alvalio.hookup.dating.trans.plus;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.alvalio.hookup.dating.trans.R;

public class ShowAllListView extends ListView {

  private float maxHeight;

  public ShowAllListView(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public ShowAllListView(Context context) {
    this(context, null, 0);
  }

  public ShowAllListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShowAllListView);
    // Index 0 is the first attribute in the ShowAllListView styleable. A missing attribute gives
    // 0, which means no cap.
    maxHeight = a.getDimension(0, 0);
    a.recycle();
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int mode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    // Shifted right by two so the size fits in the bits a MeasureSpec keeps for the size.
    int fallbackHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

    // Cap the height at maxHeight when set; otherwise show every item
    if (maxHeight > 0) {
      if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
        // With maxHeight 300, EXACTLY 500 becomes EXACTLY 300 and AT_MOST 200 stays AT_MOST 200.
        // UNSPECIFIED becomes AT_MOST 300, since its size sets no limit.
        heightSize = heightSize > maxHeight ? (int) maxHeight : heightSize;
      }
      fallbackHeightSpec = mode == MeasureSpec.UNSPECIFIED
          ? MeasureSpec.makeMeasureSpec((int) maxHeight, MeasureSpec.AT_MOST)
          : MeasureSpec.makeMeasureSpec(heightSize, mode);
    }
    int expandSpec = fallbackHeightSpec;
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
