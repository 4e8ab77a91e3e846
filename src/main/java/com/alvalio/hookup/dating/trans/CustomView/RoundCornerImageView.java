/*
 * An image view that clips its drawing to a rectangle whose four corners each have their own
 * rounding. The radii come from XML attributes or the setters, the size is cached in onLayout, and
 * onDraw builds the clip path from both before the image draws.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.alvalio.hookup.dating.trans.R;

public class RoundCornerImageView extends AppCompatImageView {

	/**
	 * Because the default is 0, a corner that is explicitly set to 0 in XML is treated as unset
	 * and takes the common radius.
	 */
	private int defaultRadius=0;
	private int radius;
	private int leftBottomRadius;
	private int leftTopRadius;
	private int rightBottomRadius;
	private int rightTopRadius;
	
	private float width;
	private float height;


	public RoundCornerImageView(Context context) {
		this(context, null);
		init(context, null);
	}
	public RoundCornerImageView(Context context, AttributeSet attrs) {
		this(context, attrs , 0);
		init(context, attrs);
	}
	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		TypedArray t=context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
		// The indices follow the styleable order: 0 is left-bottom, 1 is left-top, 2 is the common
		// radius, 3 is right-bottom and 4 is right-top. Values are read in pixels.
		radius=t.getDimensionPixelOffset(2, defaultRadius);
		leftTopRadius=t.getDimensionPixelOffset(1, defaultRadius);
		rightTopRadius=t.getDimensionPixelOffset(4, defaultRadius);
		rightBottomRadius=t.getDimensionPixelOffset(3, defaultRadius);
		leftBottomRadius=t.getDimensionPixelOffset(0, defaultRadius);
		// corners without their own value fall back to the common radius
		if(defaultRadius== leftTopRadius){
			leftTopRadius=radius;
		}
		if(defaultRadius==rightTopRadius){
			rightTopRadius=radius;
		}
		if(defaultRadius== rightBottomRadius){
			rightBottomRadius=radius;
		}
		if(defaultRadius==leftBottomRadius){
			leftBottomRadius=radius;
		}
		t.recycle();
	}

	/**
	 * The setters do not invalidate the view, so a new radius shows only on the next draw. The
	 * value is used directly as a pixel length in onDraw.
	 */
	public void setLeftTopRadius(int dp){
		leftTopRadius=dp;
	}
	public void setRightTopRadius(int dp){
		rightTopRadius=dp;
	}
	public void setLeftBottomRadius(int dp){
		leftBottomRadius=dp;
	}
	public void setRightBottomRadius(int dp){
		rightBottomRadius=dp;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The size is cached here because onDraw reads these fields, and they stay 0 until the
		// first layout.
		width=getWidth();
		height=getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clipping is skipped when the corners would not fit. For example, with width 100, a
		// larger left radius of 30 and a larger right radius of 50, the sum is 80, which is below
		// 100, so the view is clipped.
		if(width<(Math.max(leftTopRadius, leftBottomRadius)+Math.max(rightTopRadius, rightBottomRadius)) || height<=(Math.max(leftTopRadius, rightTopRadius)+Math.max(leftBottomRadius, rightBottomRadius))){
			super.onDraw(canvas);
			return;
		}
		// Each corner is a quadratic curve whose control point is the rectangle's corner, and the
		// straight sides join the corner ends.
		Path path=new Path();
		path.moveTo(leftTopRadius, 0);
		path.lineTo(width-rightTopRadius, 0);
		path.quadTo(width, 0, width, rightTopRadius);
		path.lineTo(width, height-rightBottomRadius);
		path.quadTo(width, height, width - rightBottomRadius, height);
		path.lineTo(leftBottomRadius, height);
		path.quadTo(0, height, 0, height - leftBottomRadius);
		path.lineTo(0, leftTopRadius);
		path.quadTo(0, 0, leftTopRadius, 0);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}

}
