/*
 * Shows a fixed list of eight questions with their answers, all taken from string resources.
 * onCreate pairs each question with the answer at the same index in a small map and hands the list
 * of maps to ProblemListAdapter.
 */
package com.caltetix.activity.setting;

import android.os.Bundle;

import com.caltetix.activity.BaseActivity;
import com.caltetix.adapter.ProblemListAdapter;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.view.DragListView;
import com.caltetix.wap.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class ProblemActivity extends BaseActivity {
	@StringRes(R.string.answer_1)
	String answer_1;
	@StringRes(R.string.answer_2)
	String answer_2;
	@StringRes(R.string.answer_3)
	String answer_3;
	@StringRes(R.string.answer_4)
	String answer_4;
	@StringRes(R.string.answer_5)
	String answer_5;
	@StringRes(R.string.answer_6)
	String answer_6;
	@StringRes(R.string.answer_7)
	String answer_7;
	@StringRes(R.string.answer_8)
	String answer_8;

	@StringRes(R.string.problme_1)
	String problme_1;
	@StringRes(R.string.problme_2)
	String problme_2;
	@StringRes(R.string.problme_3)
	String problme_3;
	@StringRes(R.string.problme_4)
	String problme_4;
	@StringRes(R.string.problme_5)
	String problme_5;
	@StringRes(R.string.problme_6)
	String problme_6;
	@StringRes(R.string.problme_7)
	String problme_7;
	@StringRes(R.string.problme_8)
	String problme_8;

	@StringRes(R.string.problems)
	String strProblems;

	private static final String TAG = "ProblemActivity";

	private DragListView listView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		ExitApplication.getInstance().addActivity(this);
		setHeaderTitle(strProblems);

		listView = (DragListView) findViewById(R.id.listViewProblmes);

		// Both arrays hold eight entries in matching order, so the question at index i is shown
		// with the answer at index i.
		String problems[] = { problme_1, problme_2, problme_3, problme_4,
				problme_5, problme_6, problme_7, problme_8 };
		String answers[] = { answer_1, answer_2, answer_3, answer_4, answer_5,
				answer_6, answer_7, answer_8 };

		List<Map<String, String>> problemList = new ArrayList<Map<String, String>>();
		// The loop is bounded by problems.length, so adding a question needs an answer at the same
		// index, or answers[i] throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < problems.length; i++) {
			Map<String, String> dataMap = new HashMap<String, String>();
			// The keys are spelled problme and answer, and whatever reads these maps must use the
			// same spelling.
			dataMap.put("problme", problems[i]);
			dataMap.put("answer", answers[i]);
			problemList.add(dataMap);
		}

		// The adapter receives one map per row, in display order.
		ProblemListAdapter adapter = new ProblemListAdapter(this,
				R.layout.item_problems_list_view, problemList);
		listView.setAdapter(adapter);
	}
}
