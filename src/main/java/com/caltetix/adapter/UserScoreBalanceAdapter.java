/*
 * The adapter keeps two parallel lists. The superclass holds the comments, which set the row
 * count, and balanceList holds the records that getView reads at the same position. getView
 * inflates a fresh row on each call and fills in the comment, the signed score and the formatted
 * creation date.
 */
package com.caltetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltetix.core.util.DateUtil;
import com.caltetix.dbmodels.user.UserScoreBalance;
import com.caltetix.wap.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of score changes: comment, the change with its sign, and the day. Its items are the
 * comments (its caller holds it as an ArrayAdapter of String). The row layout must contain
 * textViewComment, textViewScore and textViewCreateTime.
 */
public class UserScoreBalanceAdapter extends ArrayAdapter<String>
{
	private int resourceId;
	/**
	 * Must stay in step with the comment list the superclass holds, because getView indexes both
	 * by the same position.
	 */
	private List<UserScoreBalance> balanceList;

	public UserScoreBalanceAdapter(Context context, int textViewResourceId,
			List<UserScoreBalance> list)
	{
		super(context, textViewResourceId, comments(list));
		this.resourceId = textViewResourceId;
		this.balanceList = list;
	}

	/**
	 * Copies each record's comment in order, so adapter position i matches balanceList.get(i); an
	 * empty list gives an empty adapter.
	 */
	private static List<String> comments(List<UserScoreBalance> list) {
		List<String> comments = new ArrayList<String>();
		for (UserScoreBalance item : list) {
			comments.add(item.getComment());
		}
		return comments;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout list_view_item = new LinearLayout(getContext());
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(resourceId, list_view_item, true);
		UserScoreBalance item = balanceList.get(position);
		TextView textViewComment = (TextView) list_view_item.findViewById(R.id.textViewComment);
		TextView textViewScore = (TextView) list_view_item.findViewById(R.id.textViewScore);
		TextView textViewCreateTime = (TextView) list_view_item.findViewById(R.id.textViewCreateTime);
		textViewComment.setText(item.getComment());
		int score = item.getAmountScore();
		// Positive scores get a leading plus, while negative ones already carry their minus: 5
		// shows as +5, -3 as -3 and 0 as 0.
		textViewScore.setText(score > 0 ? "+" + score : String.valueOf(score));
		textViewCreateTime.setText(DateUtil.formatDate(item.getCreateTime()));
		return list_view_item;
	}
}
