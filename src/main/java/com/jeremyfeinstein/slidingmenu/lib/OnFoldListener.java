/*
 * Declares two no-argument callbacks for implementers; neither returns a value.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public interface OnFoldListener {
	public void onStartFold();
	public void onEndFold();
}
