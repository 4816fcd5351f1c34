package com.caltetix.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.caltetix.wap.android.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the common problems: each map holds the question under "problme" and its answer under
 * "answer", shown in textViewProblem and textViewAnswer of the row layout.
 */
public class ProblemListAdapter extends SimpleAdapter
{
	public ProblemListAdapter(Context context, int resource,
			List<Map<String, String>> list)
	{
		super(context, list, resource, new String[] { "problme", "answer" },
				new int[] { R.id.textViewProblem, R.id.textViewAnswer });
	}
}
