/*
 * Lists Cell entries, each with a name split around a search keyword and, for matches, location
 * labels looked up through a GeoData instance. update replaces the list, search flag and keyword
 * and triggers a redraw. getView inflates or recycles a row whose holder findView fills, and
 * updateData writes the text. When search is off or a name has no match, the whole name goes into
 * the first view and the three location labels stay blank.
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
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.marsbase.entitys.Cell;

import java.util.List;

public class CellAdapter extends BaseAdapter {

    private static final String TAG = "CellAdapter";
    private LayoutInflater layoutInflater;
    private Context context;
    private boolean isKeyWordsSearch;
    private String keyWords;
    private List<Cell> cellList;
    private GeoData geoData;

    public CellAdapter(Context context, List<Cell> cellList, GeoData geoData) {
        this.cellList = cellList;
        this.context = context;
        this.geoData = geoData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cellList.size();
    }

    @Override
    public Object getItem(int position) {
        return cellList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cell cell = cellList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_search_list_view, null);
            findView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        updateData(cell,holder);
        return convertView;
    }

    private void updateData(Cell cell, ViewHolder holder){
        // The location labels are cleared first because a recycled row may carry those of an
        // earlier match; they are filled again only for a match whose lookups succeed.
        holder.areaName.setText("");
        holder.cityName.setText("");
        holder.provinceName.setText("");
        if (!isKeyWordsSearch) {
            holder.cellNameBefore.setText(cell.getName());
            holder.cellNameSearch.setText("");
            holder.cellNameAfter.setText("");
        } else {
            int keyWordsIndex = cell.getKeyWordsIndex(keyWords);
            // A result of -1 from getKeyWordsIndex counts as no match, and the row falls back to
            // the plain name.
            if (keyWordsIndex != -1) {
                holder.cellNameBefore.setText(cell.getKeyWordsBefore(keyWordsIndex));
                holder.cellNameSearch.setText(cell.getKeyWords(keyWordsIndex, keyWords));
                holder.cellNameAfter.setText(cell.getKeyWordsAfter(keyWordsIndex, keyWords));
                // The province code is looked up from the cell's city code first, because both the
                // city and province names are found through it.
                try {
                    String provinceCode = geoData.getProvinceCodeBy(cell.getCityCode());
                    holder.areaName.setText(cell.getFormatedAreaName(geoData));
                    holder.cityName.setText(cell.getCityNameBy(geoData, provinceCode));
                    holder.provinceName.setText(cell.getFormatedProvinceNameBy(geoData, provinceCode));
                } catch (Exception e) {
                    ZFBLog.e(TAG, "createAdapter：" + e.toString());
                }

            } else {
                holder.cellNameBefore.setText(cell.getName());
                holder.cellNameSearch.setText("");
                holder.cellNameAfter.setText("");
            }
        }
    }

    private class ViewHolder {

        private TextView cellNameBefore;
        private TextView cellNameSearch;
        private TextView cellNameAfter;
        private TextView areaName;
        private TextView cityName;
        private TextView provinceName;

    }

    private void findView(View convertView, ViewHolder holder) {
        holder.cellNameBefore = (TextView) convertView.findViewById(R.id.keywordsBefore);
        holder.cellNameSearch = (TextView) convertView.findViewById(R.id.keywordsSearch);
        holder.cellNameAfter = (TextView) convertView.findViewById(R.id.keywordsAfter);
        holder.provinceName = (TextView) convertView.findViewById(R.id.provinceName);
        holder.cityName = (TextView) convertView.findViewById(R.id.cityName);
        holder.areaName = (TextView) convertView.findViewById(R.id.areaName);
    }

    /**
     * Arguments come in the order list, flag, keyword; keyWords stays null until the first call,
     * which matters only once the flag is true.
     */
    public void update(List<Cell> cellList, boolean isKeysWordsSearch, String keyWords) {
        this.cellList = cellList;
        this.isKeyWordsSearch = isKeysWordsSearch;
        this.keyWords = keyWords;
        notifyDataSetChanged();
    }


}
