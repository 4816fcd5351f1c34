/*
 * Callback delivering a selected UserPayee, its list position and the list's radio-option layouts.
 */
package com.caltetix.listener;

import android.widget.LinearLayout;

import com.caltetix.dbmodels.user.UserPayee;

import java.util.List;

public interface HistoryCardListViewOnClickListener {
    void onBankSelected(UserPayee item,
                        int position,
                        List<LinearLayout> radioLayouts);
}
