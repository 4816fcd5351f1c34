/*
 * Shows the user's orders as rows of amount, creation time, order name, status text and a type
 * icon. Row views are reused through a ViewHolder stored as the view's tag. The list starts empty
 * and is replaced as a whole by update, which redraws. Status text is gray for cancelled or failed
 * orders and orange otherwise.
 */
package com.caltetix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltetix.mars.R;
import com.caltetix.marsbase.entitys.OrderBrief;

import java.util.ArrayList;
import java.util.List;

/** 
 * 订单adapter
 */
public class OrderAdapter extends BaseAdapter {
    private Context context;
    private List<OrderBrief> orderBriefList;

    public OrderAdapter(Context mContext) {
        this.context = mContext;
        orderBriefList = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return orderBriefList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderBriefList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderBrief orderBrief = orderBriefList.get(position);
        OrderAdapter.ViewHolder viewHolder;
        // Child views are looked up only when a row is first inflated. Reused rows get their
        // lookups from the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order, null);
            viewHolder = new OrderAdapter.ViewHolder();
            viewHolder.amountContent = (TextView) convertView.findViewById(R.id.amountContent);
            viewHolder.houseAddressContent = (TextView) convertView.findViewById(R.id.houseAddressContent);
            viewHolder.createTimeContent = (TextView) convertView.findViewById(R.id.createTimeContent);
            viewHolder.statusContent = (TextView) convertView.findViewById(R.id.statusContent);
            viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.typeIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.amountContent.setText(orderBrief.getAmountStr());
        viewHolder.createTimeContent.setText(orderBrief.getCreateTimeDetail());
        // The address view shows the order name.
        viewHolder.houseAddressContent.setText(orderBrief.getOrderName());
        viewHolder.statusContent.setText(orderBrief.getOrderStateStr());
        // Both branches set a color, so a reused row never keeps the color of the order it showed
        // before.
        if (orderBrief.isCancelOrFailed()) {
            viewHolder.statusContent.setTextColor(context.getResources().getColor(R.color.text_gray));
        } else {
            viewHolder.statusContent.setTextColor(context.getResources().getColor(R.color.orange));
        }
        viewHolder.typeIcon.setImageResource(orderBrief.getTypeImageResource());
        return convertView;
    }

    /**
     * Keeps the given list reference as is, so getCount and getView read that list directly after
     * the redraw.
     */
    public void update(List<OrderBrief> obj) {
        this.orderBriefList = obj;
        notifyDataSetChanged();
    }

    class ViewHolder {
        private TextView houseAddressContent;
        private TextView createTimeContent;
        private TextView statusContent;
        private TextView amountContent;
        private ImageView typeIcon;
    }
}
