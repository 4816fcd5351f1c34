/*
 * Shows a house's rent history list, whose first item may be a reminder. When isAllowRePay or
 * isAllowReRent is set, position 0 holds an Integer day count and is shown as a payment or renewal
 * reminder. All remaining rows hold a RentRecord. For each one, the matching OrderRecord is
 * fetched through RentService and the DBHelper to show the period, amount, modify time and state.
 * Row clicks reach the HouseHomeListViewClickListener with the position and order id.
 */
package com.caltetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.core.util.DateUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.listener.HouseHomeListViewClickListener;
import com.caltetix.wap.android.R;

import java.util.List;

public class HouseHomeListAdapter extends ArrayAdapter {
    private int resourceId;
    /**
     * Both flags are fixed at construction and decide how position 0 is read. The caller must put
     * an Integer there when either flag is true.
     */
    private boolean isAllowRePay;
    private boolean isAllowReRent;
    private long userId;
    private HouseHomeListViewClickListener listener;
    private DBHelper dbHelper;

    public HouseHomeListAdapter(Context context, int textViewResourceId, DBHelper dbHelper, List<Object> objects, boolean isAllowRePay, boolean isAllowReRent, long userId, HouseHomeListViewClickListener listener) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.isAllowRePay = isAllowRePay;
        this.isAllowReRent = isAllowReRent;
        this.userId = userId;
        this.listener = listener;
        this.dbHelper = dbHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout list_view_item = new LinearLayout(getContext());
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
        vi.inflate(resourceId, list_view_item, true);
        TextView textViewTitle = (TextView) list_view_item.findViewById(R.id.textViewTitle);
        TextView textTime = (TextView) list_view_item.findViewById(R.id.textViewTime);
        TextView textPayAmount = (TextView) list_view_item.findViewById(R.id.textViewPayAmount);
        TextView textOrderState = (TextView) list_view_item.findViewById(R.id.textViewOrderState);
        TextView textViewCreateTime = (TextView) list_view_item.findViewById(R.id.textViewCreateTime);
        RelativeLayout relativeLayoutMain = (RelativeLayout) list_view_item.findViewById(R.id.relativeLayoutMain);
        // The re-pay reminder takes precedence when both flags are set.
        if (position == 0 && isAllowRePay) {
            Integer days = (Integer) getItem(0);
            ImageView iconView = (ImageView) list_view_item.findViewById(R.id.imageViewIcon);
            iconView.setImageResource(R.drawable.icon_lingdang);
            textViewTitle.setText("续付提醒");
            textTime.setText(String.format("距离下次付租时间还有%s天，请尽早付租，以免逾期", days));
            // Reminder rows hide the amount, state and creation-time fields, which only history
            // rows use.
            textPayAmount.setVisibility(View.GONE);
            textOrderState.setVisibility(View.GONE);
            textViewCreateTime.setVisibility(View.GONE);
            // Reminder clicks report index 0 with order id 0, while a history row at position 0
            // reports its real order id.
            relativeLayoutMain.setOnClickListener(new onClickListener(0, 0));
        } else if (position == 0 && isAllowReRent) {
            Integer days = (Integer) getItem(0);
            ImageView iconView = (ImageView) list_view_item.findViewById(R.id.imageViewIcon);
            iconView.setImageResource(R.drawable.icon_lingdang);
            textViewTitle.setText("续租提醒");
            textTime.setText(String.format("距离租期截止还有%s天，请尽早续租，以免逾期", days));
            textPayAmount.setVisibility(View.GONE);
            textOrderState.setVisibility(View.GONE);
            textViewCreateTime.setVisibility(View.GONE);
            relativeLayoutMain.setOnClickListener(new onClickListener(0, 0));
        } else {
            RentRecord rentRecord = (RentRecord) getItem(position);
            // This is one database lookup per row on each getView. The amount comes from this
            // order record, while the state fields come from the RentRecord.
            OrderRecord orderRecord = RentService.getOrderRecordByOrderId(dbHelper, rentRecord.getOrderId());
            // distanceDay returns a whole number, so dividing by 30 is integer division and the
            // result is already whole. For example, 95 days gives 3, and anything under 30 days
            // gives 0.
            int month_count = (int) Math.floor(DateUtil.distanceDay(rentRecord.getPayMonthBegin(), rentRecord.getPayMonthEnd()) / 30);
            textViewTitle.setText(String.valueOf(month_count) + "个月房租");
            textTime.setText(DateUtil.formatDate(rentRecord.getPayMonthBegin(), "yyyy-MM-dd") + "至" + DateUtil.formatDate(rentRecord.getPayMonthEnd(), "yyyy-MM-dd"));
            textPayAmount.setText(String.valueOf(orderRecord.getAmountMoney()));
            textViewCreateTime.setText(DateUtil.formatDate(rentRecord.getModifyTime()));
            // The state text is built from the rent record's own order state, capital state and
            // owner, compared with this user's id.
            textOrderState.setText(RentService.getOrderStateDesc(rentRecord.getOrderState(), rentRecord.getCapitalState(), rentRecord.getOwnerId(), userId));
            relativeLayoutMain.setOnClickListener(new onClickListener(position, rentRecord.getOrderId()));

        }
        return list_view_item;
    }

    /**
     * Keeps the row's position and order id, taken when the row is built, for the listener
     * callback.
     */
    private class onClickListener implements View.OnClickListener {
        private int index;
        private long orderId;

        public onClickListener(int index, long orderId) {
            this.orderId = orderId;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            listener.onClick(index, orderId);
        }
    }

}
