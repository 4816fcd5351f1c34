/*
 * Callback for a house-detail item click, passing the house id and two status flags.
 */
package com.caltetix.listener;

public interface HomeListViewHouseDetailClickListener {
	public void onHouseDetailItemClick(long houseId,
                                       boolean isOrdered, boolean isHaveCard);
}
