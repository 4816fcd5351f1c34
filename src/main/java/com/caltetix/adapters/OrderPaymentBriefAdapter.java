/*
 * Shows an order's payment records as rows of channel name, arrival time and amount. Row views are
 * reused through a ViewHolder kept as the view's tag. The list starts empty. update replaces it,
 * logs the new size under TAG and redraws.
 */
package com.caltetix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltetix.mars.R;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.OrderPaymentBrief;

import java.util.ArrayList;
import java.util.List;

/** 
 * 订单付款adapter
 */
public class OrderPaymentBriefAdapter extends BaseAdapter {
    /**
     * Tag for the log line written by update.
     */
    private static final String TAG = "OrderPaymentBriefAdapter";
    private Context context;
    private List<OrderPaymentBrief> orderPaymentBriefList;

    public OrderPaymentBriefAdapter(Context mContext) {
        this.context = mContext;
        orderPaymentBriefList = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return orderPaymentBriefList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderPaymentBriefList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderPaymentBrief orderPaymentBrief = orderPaymentBriefList.get(position);
        OrderPaymentBriefAdapter.ViewHolder viewHolder;
        // Views are looked up once on first inflation and read back from the tag when a row is
        // reused.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_payment_brief, null);
            viewHolder = new OrderPaymentBriefAdapter.ViewHolder();
            viewHolder.amountMoneyContent = (TextView) convertView.findViewById(R.id.amountMoneyContent);
            viewHolder.arrivalTimeContent = (TextView) convertView.findViewById(R.id.arrivalTimeContent);
            viewHolder.channelNameContent = (TextView) convertView.findViewById(R.id.channelNameContent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All three fields are set on every bind, so no text from an earlier payment stays in a
        // reused row.
        viewHolder.channelNameContent.setText(orderPaymentBrief.getChannelName());
        viewHolder.arrivalTimeContent.setText(orderPaymentBrief.getArrivalTime());
        viewHolder.amountMoneyContent.setText(orderPaymentBrief.getAmountMoneyStr());
        return convertView;
    }

    /**
     * The list must be non-null, because its size is read for the log line before the redraw. The
     * reference is kept as given.
     */
    public void update(List<OrderPaymentBrief> orderPaymentBriefList) {
        this.orderPaymentBriefList = orderPaymentBriefList;
        ZFBLog.e(TAG, this.orderPaymentBriefList.size() + "");
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView channelNameContent;
        private TextView arrivalTimeContent;
        private TextView amountMoneyContent;
    }
}
