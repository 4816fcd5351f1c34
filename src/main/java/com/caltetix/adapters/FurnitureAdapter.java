/*
 * Shows an array of items as toggleable rows with a check icon and tracks which positions are
 * checked. Checked rows are kept as 0-based positions in positions. Presets passed to
 * setChoosedPositions are 1-based and are used up as rows are bound, each moving into positions
 * the first time its row appears. A row click flips the icon and adds or removes the position, and
 * getPositions returns that same live list.
 */
package com.caltetix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.mars.R;

import java.util.ArrayList;

public class FurnitureAdapter<T> extends BaseAdapter {
    /**
     * Currently checked row positions, 0-based.
     */
    private ArrayList<Integer> positions = null;
    /**
     * Preset selections, 1-based. Entries are removed one by one as showChoosedPostions applies
     * them.
     */
    private ArrayList<Integer> choosedPostions = null;

    private LayoutInflater mInflater;

    public FurnitureAdapter(Context context, T[] list) {
        mInflater = LayoutInflater.from(context);
        items = list;
        positions = new ArrayList<>();
        choosedPostions = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        T item = items[position];
        if (null == convertView) {
            ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_house_furniture_dialog, null);

            findView(convertView, holder);
            showChoosedPostions(position, holder);
            holder.textViewFurniture.setText(getText(item));
            addOnClickListenerOfRelativeLayoutItem(position, holder);
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // A reused row first takes its icon state from positions, because it may still show
            // another row's state. New rows keep the layout's default visibility.
            holder.imageViewChoosed.setVisibility(positions.contains(position) ? View.VISIBLE : View.GONE);
            showChoosedPostions(position, holder);
            holder.textViewFurniture.setText(getText(item));
            addOnClickListenerOfRelativeLayoutItem(position, holder);
        }

        return convertView;
    }

    private void addOnClickListenerOfRelativeLayoutItem(final int position, final ViewHolder holder) {
        final ViewHolder finalHolder = holder;
        holder.relativeLayoutItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon's visibility decides the toggle. If it is visible, the first matching
                // position is removed. If it is not, the position is added.
                if (finalHolder.imageViewChoosed.getVisibility() != View.GONE) {
                    finalHolder.imageViewChoosed.setVisibility(View.GONE);
                    for (int i = 0; i < positions.size(); i++) {
                        if (positions.get(i) == position) {
                            positions.remove(i);
                            return;
                        }
                    }
                } else {
                    finalHolder.imageViewChoosed.setVisibility(View.VISIBLE);
                    positions.add(position);
                }

            }
        });
    }

    private void findView(View convertView, ViewHolder holder) {
        holder.relativeLayoutItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
        holder.imageViewChoosed = (ImageView) convertView.findViewById(R.id.iv_choosed);
        holder.textViewFurniture = (TextView) convertView.findViewById(R.id.furnitureContent);
    }

    /**
     * Example: presets [1, 3] check rows 0 and 2 as they are bound, leaving positions [0, 2] and
     * an empty preset list.
     */
    private void showChoosedPostions(final int position, final ViewHolder holder) {
        for (int i = 0; i < choosedPostions.size(); i++) {
            if (choosedPostions.get(i) == position + 1) {
                holder.imageViewChoosed.setVisibility(View.VISIBLE);
                positions.add(position);
                choosedPostions.remove(i);
                break;
            }
        }
    }

    private T[] items;

    /**
     * Items that are not text are shown through toString.
     */
    private CharSequence getText(T item) {
        return item instanceof CharSequence ? (CharSequence) item : item.toString();
    }

    static class ViewHolder {
        public TextView textViewFurniture;
        public RelativeLayout relativeLayoutItem;
        public ImageView imageViewChoosed;

    }

    public ArrayList<Integer> getPositions() {
        return positions;
    }

    /**
     * Keeps the given list itself, so its entries are removed as rows are bound.
     */
    public void setChoosedPositions(ArrayList<Integer> choosedPostions) {
        positions.clear();
        this.choosedPostions.clear();
        this.choosedPostions = choosedPostions;
    }
}
