/*
 * Shows bank branch names in a list, with each row split across three text views so a search
 * keyword can be set apart from the text around it. update swaps in a new list, keyword and search
 * flag and asks the list to redraw. getView then reuses or inflates a row and hands it to
 * updateData, which reads that shared state. With search off, the whole name goes into the first
 * view and the other two are cleared.
 */
package com.caltetix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltetix.mars.R;
import com.caltetix.marsbase.entitys.BankBranch;

import java.util.List;

public class BankBranchAdapter extends BaseAdapter {

    private Context context;
    private List<BankBranch> bankBranchList;
    private LayoutInflater layoutInflater;
    /**
     * Starts empty and is only replaced through update, which also sets the flag that decides
     * whether it is used at all.
     */
    private String keyWords = "";
    private boolean isKeywordsSearch;

    public BankBranchAdapter(Context context, List<BankBranch> bankBranchList) {
        this.context = context;
        this.bankBranchList = bankBranchList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return bankBranchList.size();
    }

    @Override
    public Object getItem(int position) {
        return bankBranchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankBranch bankBranch = bankBranchList.get(position);
        ViewHolder holder;
        // A row is inflated only when there is none to recycle; its holder is stored as the view's
        // tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_search_list_view, null);
            holder.keywordsBefore = (TextView) convertView.findViewById(R.id.keywordsBefore);
            holder.keywordsSearch = (TextView) convertView.findViewById(R.id.keywordsSearch);
            holder.keywordsAfter = (TextView) convertView.findViewById(R.id.keywordsAfter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        updateData(bankBranch,holder);
        return convertView;
    }

    private void updateData(BankBranch bankBranch,ViewHolder holder){
        if (!isKeywordsSearch) {
            holder.keywordsBefore.setText(bankBranch.getName());
            // The two trailing views are cleared because a recycled row may still show the split
            // text of an earlier search.
            holder.keywordsSearch.setText("");
            holder.keywordsAfter.setText("");
        } else {
            // Search mode expects each name to contain keyWords, and indexOf gives the start of
            // its first occurrence: name "ABCD" with keyword "BC" gives index 1, so the row shows
            // "A", "BC" and "D".
            int keywordsIndex = bankBranch.getName().indexOf(keyWords);
            holder.keywordsBefore.setText(bankBranch.getName().substring(0, keywordsIndex));
            holder.keywordsSearch.setText(keyWords);
            holder.keywordsAfter.setText(getKeywordsAfterWords(bankBranch.getName(),keywordsIndex));
        }
    }

    /**
     * Returns whatever follows the keyword, starting at index plus the keyword length; a keyword
     * at the very end of the name gives an empty string.
     */
    private String getKeywordsAfterWords(String names, int index) {
        if (names.substring(index+keyWords.length()).equals(null)){
            return "";
        }else {
            return names.substring(index+keyWords.length());
        }
    }

    /**
     * Keeps the given list object itself, so later changes to that list show on the next redraw.
     */
    public void update(List<BankBranch> bankBranchList,String keyWords,boolean isKeywordsSearch){
        this.bankBranchList = bankBranchList;
        this.keyWords = keyWords;
        this.isKeywordsSearch = isKeywordsSearch;
        notifyDataSetChanged();
    }

    private class ViewHolder{
        private TextView keywordsBefore;
        private TextView keywordsSearch;
        private TextView keywordsAfter;
    }

}
