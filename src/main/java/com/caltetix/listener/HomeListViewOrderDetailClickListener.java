/*
 * Callback for an order-detail item click, passing the order id and two status flags.
 */
package com.caltetix.listener;

public interface HomeListViewOrderDetailClickListener {
	public void onOrderDetailItemClick(long orderId,
                                       boolean isOrdered, boolean isHaveCard);
}
