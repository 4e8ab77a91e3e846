/*
 * General callback with a single no-argument process step.
 */
package com.alvalio.hookup.dating.trans.CallBack;

public interface CallBack {
	public void process();
}
