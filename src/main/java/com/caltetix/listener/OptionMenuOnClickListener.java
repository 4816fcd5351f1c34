/*
 * Callback pair for clicks on the two views of an option menu.
 */
package com.caltetix.listener;

public interface OptionMenuOnClickListener {
	void onView1Click();
	void onView2Click();
}
