/*
 * Shows the logged-in user's level screen. On creation it registers with ExitApplication and sets
 * a header whose right-hand text opens LevelDescActivity_. It then reads the current user's row
 * from the local database and fills four text views from it; when no row is found the views keep
 * their layout defaults.
 */
package com.caltetix.activity.account;

import android.os.Bundle;
import android.widget.TextView;

import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.DateUtil;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.User;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class MyLevelActivity extends BaseActivity {

	private static final String TAG = "AccountMyLevelActivity";

	private User user;
	
	@ViewById
	TextView text_view_pass_rate;

	@ViewById
	TextView text_view_level;

	@ViewById
	TextView text_view_dev_grade;

	@ViewById
	TextView textViewDesc;

	@StringRes(R.string.my_level)
	public String myLevel;
	
	@StringRes(R.string.level_description)
	String levelDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylevel);

		ExitApplication.getInstance().addActivity(this);
		setHeaderTitle(myLevel, levelDescription, LevelDescActivity_.class);
		showRightText();

		long loggedUserId = getCurrentUserId();
		DBHelper dbHelper = getHelper();
		// The lookup runs synchronously inside onCreate, so the user is known before updateUI runs
		// on the next line.
		user = UserService.getUserFromDbByUserId(dbHelper, loggedUserId);

		updateUI();
	}

	private void updateUI() {
		if (user != null) {

			text_view_pass_rate.setText(String.valueOf(user
					.getOrderPassRate()));
			text_view_level.setText(user.getUserLevelName());
			text_view_dev_grade.setText(String.valueOf(user.getGrowupScore()));

			// Builds a Chinese sentence saying that N of the points expire on the convert date,
			// with the date formatted as yyyy-MM-dd. For example, an expired score of 30 gives
			// "其中30分将于<date>到期".
			textViewDesc.setText("其中" + String.valueOf(user.getExpiredScore())
					+ "分将于"
					+ DateUtil.formatDate(user.getScoreConvertDate(), "yyyy-MM-dd")
					+ "到期");
		}
	}
}
