/*
 * Contract for content shown inside a DialogPlus: getView builds it for a gravity, and the other
 * methods set its background, key handling, header and footer.
 */
package com.alvalio.hookup.dating.trans.plus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Holder {
	View getView(LayoutInflater inflater, ViewGroup parent, DialogPlus.Gravity actualGravity);
	View getInflatedView();

	void setBackgroundColor(int color);
	void setOnKeyListener(View.OnKeyListener listener);
	
	void addHeader(View header);
	void addFooter(View footer);
}
