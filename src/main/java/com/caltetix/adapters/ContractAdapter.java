/*
 * Backs a list of contract rows in which each row is a SlideView that can be slid sideways to show
 * a delete menu. The constructor and update turn each ContractBrief into a ContractDeleteItem, and
 * getView ties that item to the row currently showing it so isOnItemClick can later read the row's
 * slide state. One field shared by all rows holds the most recently opened SlideView, so opening
 * one row closes the one opened before it. Taps on the trash icon go to the DeleteContractListener
 * with the row position.
 */
package com.caltetix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltetix.mars.R;
import com.caltetix.marsbase.entitys.ContractBrief;
import com.caltetix.marsbase.entitys.ContractDeleteItem;
import com.caltetix.marsbase.widgets.slideView.SlideView;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同
 */
public class ContractAdapter extends BaseAdapter {

    private Context context;
    private DeleteContractListener deleteContractListener;

    /**
     * One ContractDeleteItem per ContractBrief, in the same order. getCount and getItem read this
     * list, not data.
     */
    private ArrayList<ContractDeleteItem> items = new ArrayList<>();

    private List<ContractBrief> data;

    public ContractAdapter(Context context, List<ContractBrief> data, DeleteContractListener deleteContractListener) {
        this.context = context;
        this.deleteContractListener = deleteContractListener;
        this.data = data;
        updateItems(data);
    }

    /**
     * Clears before refilling, so repeated updates do not append to the old entries.
     */
    private void updateItems(List<ContractBrief> data) {
        items.clear();
        for (ContractBrief item : data) {
            items.add(item.getContractDeleteItem());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContractDeleteItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The cast holds because every row this adapter builds is a SlideView. A null convertView
        // means a new row must be built.
        SlideView slideView = (SlideView) convertView;
        if (slideView == null) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_contract, null);
            slideView = new SlideView(context, R.layout.item_right_del_menu, R.id.view_content);
            slideView.setContentView(itemView);
            holder = new ViewHolder(slideView);
            // Registered once per SlideView, at creation, and kept for every position that row is
            // reused for. It reads the adapter-wide field rather than a position.
            slideView.setOnSlideListener(new SlideView.OnSlideListener() {
                @Override
                public void onSlide(View view, int status) {
                    // Any other row that starts sliding closes the one left open, so only one
                    // delete menu stays visible.
                    if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                        mLastSlideViewWithStatusOn.shrink();
                    }

                    // remember the view whose delete menu is now open
                    if (status == 2) {
                        mLastSlideViewWithStatusOn = (SlideView) view;
                    }
                }
            });
        } else {
            holder = (ViewHolder)slideView.getTag();
        }

        ContractDeleteItem item = items.get(position);
        // isOnItemClick reads this link to the current row. Reset puts a recycled row back in its
        // closed state before new content is drawn.
        item.slideView = slideView;
        item.slideView.reset();

        setContractTypeImage(item.contractBrief, holder);
        holder.contractNameContent.setText(item.contractBrief.getContractNameContent());
        holder.detailAddressContent.setText(item.contractBrief.getAddr());
        holder.payeeNameContent.setText(item.contractBrief.getPayeeNameStr());
        holder.invalidIcon.setVisibility(item.contractBrief.isFailure()?View.VISIBLE:View.GONE);

        // Replaced on every bind, so a reused row reports the position it now shows rather than
        // the one it was created for.
        holder.trashIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteContractListener.delete(position);
            }
        });

        return slideView;
    }

    /**
     * Checks house, then office, and falls back to the shop icon. A failed contract gets the _del
     * variant of the same icon.
     */
    private void setContractTypeImage(ContractBrief contractBrief, ViewHolder viewHolder) {

        if (contractBrief.isHouseContract()) {
            viewHolder.contractTypeContent.setImageResource(contractBrief.isFailure()?R.mipmap.icon_circle_house_del:R.mipmap.icon_circle_house);
        } else if (contractBrief.isOfficeContract()) {
            viewHolder.contractTypeContent.setImageResource(contractBrief.isFailure()?R.mipmap.icon_circle_office_del:R.mipmap.icon_circle_office);
        } else {
            viewHolder.contractTypeContent.setImageResource(contractBrief.isFailure()?R.mipmap.icon_circle_shop_del:R.mipmap.icon_circle_shop);
        }
    }

    /**
     * Counts a tap as an item click only when the row was not dragged, close() returns true, the
     * row has no horizontal scroll, and the last opened row is not scrolled out. getView must have
     * bound this position first, because slideView is assigned there.
     */
    public boolean isOnItemClick(int position) {
        SlideView slideView = items.get(position).slideView;
        return !slideView.ismIsMoveClick() && slideView.close() && slideView.getScrollX() == 0 && (mLastSlideViewWithStatusOn == null || mLastSlideViewWithStatusOn.getScrollX() == 0);
    }

    private class ViewHolder {
        public ImageView contractTypeContent;
        public TextView contractNameContent;
        public TextView detailAddressContent;
        public TextView payeeNameContent;
        public ImageView trashIcon;
        public LinearLayout rightLinearLayout;
        public ImageView invalidIcon;

        /**
         * Looks up the child views once and stores itself as the view's tag, which the reuse
         * branch of getView reads back.
         */
        public ViewHolder(View convertView) {
            contractTypeContent = (ImageView)convertView.findViewById(R.id.contractTypeIcon);
            invalidIcon = (ImageView)convertView.findViewById(R.id.invalidIcon);
            trashIcon = (ImageView)convertView.findViewById(R.id.trashIcon);
            contractNameContent = (TextView)convertView.findViewById(R.id.contractNameContent);
            detailAddressContent = (TextView)convertView.findViewById(R.id.detailAddressContent);
            payeeNameContent = (TextView)convertView.findViewById(R.id.payeeNameContent);
            rightLinearLayout = (LinearLayout)convertView.findViewById(R.id.rightLinearLayout);
            convertView.setTag(this);
        }
    }

    public void update(List<ContractBrief> data) {
        this.data = data;
        // Drops the open-row reference, since that row may now show a different contract.
        mLastSlideViewWithStatusOn = null;
        updateItems(data);
        this.notifyDataSetChanged();
    }

    public interface DeleteContractListener {
        void delete(int position);
    }

    private SlideView mLastSlideViewWithStatusOn;
}
