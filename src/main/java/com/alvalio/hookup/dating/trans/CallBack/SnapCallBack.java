package com.alvalio.hookup.dating.trans.CallBack;

/**
 * Listener that receives the position of the item the user chose.
 */
public interface SnapCallBack {
	/**
	 * snap 正在引用的项目
	 * @param position
	 */
	void ChooseClick(int position);
}
