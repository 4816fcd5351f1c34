/*
 * Callback for a list item click, giving the row position and a contract id.
 */
package com.caltetix.listener;

public interface HouseHomeListViewClickListener {
	public void onClick(int position,long contractId);
}
