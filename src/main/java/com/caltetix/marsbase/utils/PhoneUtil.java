/*
 * Static helpers over a Context: screen size from display metrics, a toast raised above the bottom
 * edge, copying to the clipboard, and sizing a ListView to its rows. The list helpers build and
 * measure every row, so their cost grows with the row count.
 */
package com.caltetix.marsbase.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Screen sizes, toasts, the clipboard and list heights.
 */
public class PhoneUtil {

    public static void showBottomToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Offset of an eighth of the screen height from the bottom: on a 1920-pixel screen the
        // toast sits 240 pixels up.
        toast.setGravity(Gravity.BOTTOM, 0, getScreenHeight(context) / 8);
        toast.show();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getVersion(Context context) {
        return StringUtil.getVersion(context);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label, and the text replaces whatever was on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Makes a list inside a scroll view as tall as all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured at most the screen width wide, with unlimited height, so each reports
        // its natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getScreenWidth(listView.getContext()), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so its height comes from the
            // adapter's own layout.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: 3 rows of 100 px with 2 px dividers give
        // 304, and an empty adapter gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * Same measuring as setListViewHeightBasedOnChildren; the context is not used.
     */
    public static void setListViewHeightOfCoupons(Context context, ListView listView) {
        setListViewHeightBasedOnChildren(listView);
    }
}
