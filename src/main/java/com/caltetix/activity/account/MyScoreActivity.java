/*
 * Shows the user's growth and available score totals, plus a list of score balance records of one
 * type; tapping either total switches the type. On start the user row is read from the local
 * database and the growth-type records are listed. A background step then reads the newest local
 * balance id and posts a server request that sends it as beginId. A successful reply is written to
 * the database on a background thread, after which the list for the selected type and the totals
 * are reloaded. The pull-to-refresh view repeats the same request, and its spinner is closed
 * through the handler. growScoreIsShowed is the shared state that decides which type is loaded and
 * which total is highlighted.
 */
package com.caltetix.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.adapter.UserScoreBalanceAdapter;
import com.caltetix.core.enums.UserScoreValueTypeEnum;
import com.caltetix.core.util.DateUtil;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.User;
import com.caltetix.dbmodels.user.UserScoreBalance;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.NLPullRefreshView;
import com.caltetix.wap.android.R;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity
public class MyScoreActivity extends BaseActivity implements NLPullRefreshView.RefreshListener {

	private static final String TAG = "AccountMyScoreActivity";

	/**
	 * Type codes passed to UserService.getUserScoreBalanceList to pick growth records or available
	 * records.
	 */
	private static int GROW_SCORE = UserScoreValueTypeEnum.Growing.getValue();
	private static int AVAILABLE_SCORE = UserScoreValueTypeEnum.Available
			.getValue();

	private DBHelper dbHelper;
	private long loggedUserId;
	private User user;
	/**
	 * True while growth records are listed. It decides the highlight colours, the visibility of
	 * the convert-date row, and which type is reloaded after a network save.
	 */
	private boolean growScoreIsShowed = true;

	private NLPullRefreshView mRefreshableView;

	@ViewById
	TextView textViewAvailableScore;

	@ViewById
	TextView textViewGrowupScore;

	@ViewById
	TextView textViewConvertDate;

	@ViewById(R.id.linearLayoutAvailableScore)
	LinearLayout linearLayoutAvailableScore;

	@ViewById(R.id.linearLayoutGrowScore)
	LinearLayout linearlayoutGrowScore;

	@ViewById(R.id.listviewBalanceList)
	ListView listViewScoreBalanceList;

	@ViewById
	RelativeLayout relativeLayoutConvertDate;

	@ViewById
	RelativeLayout relativeLayoutWaiting;
	
	@StringRes(R.string.my_score)
	public String myScore;
	
	@ColorRes(R.color.black)
	int colorBlack;
	@ColorRes(R.color.yellow)
	int colorYellow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myscore);

		dbHelper = getHelper();

		ExitApplication.getInstance().addActivity(this);
		setHeaderTitle(myScore, "规则",
				ScoreRuleActivity_.class);
		showRightText();

		mRefreshableView = (NLPullRefreshView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);

		loggedUserId = getCurrentUserId();
		user = UserService.getUserFromDbByUserId(dbHelper, loggedUserId);

		updateUserScoreUI();
		getLastestBalanceId();
		loadUserBalanceListFromDb(GROW_SCORE);
	}

	@UiThread
	void updateUserScoreUI() {
		if (user != null) {
			textViewGrowupScore.setText(String.valueOf(user.getGrowupScore()));
			textViewAvailableScore.setText(String.valueOf(user
					.getAvailableScore()));
			textViewConvertDate.setText(DateUtil.formatDate(
					user.getScoreConvertDate(), "yyyy-MM-dd"));
			if (growScoreIsShowed) {
				linearlayoutGrowScore
						.setBackgroundColor(colorYellow);
				linearLayoutAvailableScore
						.setBackgroundColor(colorBlack);
			} else {
				linearlayoutGrowScore
						.setBackgroundColor(colorBlack);
				linearLayoutAvailableScore
						.setBackgroundColor(colorYellow);
			}
		}
	}

	@UiThread
	void updateBalanceListUI(List<UserScoreBalance> balanceList) {
		// A null list leaves the waiting indicator visible and keeps whatever adapter the list
		// already had.
		if (balanceList != null) {
			relativeLayoutWaiting.setVisibility(View.GONE);
			listViewScoreBalanceList.setVisibility(View.VISIBLE);
			// A new adapter is built on every call, so the list is replaced as a whole rather than
			// appended to.
			ArrayAdapter<String> adapter = new UserScoreBalanceAdapter(this,
					R.layout.item_user_balance_list_view, balanceList);
			listViewScoreBalanceList.setAdapter(adapter);
		}
	}

	/**
	 * Runs the database query on a background thread; both UI updates it calls are posted back to
	 * the UI thread.
	 */
	@Background
	void loadUserBalanceListFromDb(int userScoreValueType) {
		List<UserScoreBalance> userScoreBalanceList = UserService
				.getUserScoreBalanceList(dbHelper, loggedUserId,
						userScoreValueType);
		updateBalanceListUI(userScoreBalanceList);
		updateUserScoreUI();
	}

	@Background
	void getLastestBalanceId() {
		long balanceId = UserService.getLastestBalanceId(dbHelper,
				loggedUserId);
		loadUserBalanceListFromNet(String.valueOf(balanceId));
	}

	@UiThread
	void loadUserBalanceListFromNet(String balanceId) {
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this,
				"account/getuserscorebalancelist.htm", myHttpLisenter);
		httpRequest.addParam("beginId", balanceId);
		httpRequest.start();
	}

	@Background
	void saveUserBalanceListToDB(JSONArray data, JSONObject userPersonal) {
		UserService.parseUserBalanceList2Db(dbHelper, data);
		// Reuses the current user's login code and replaces the user field with the parsed result,
		// so the totals show the server values.
		user = UserService.parseUserData2Db(dbHelper, userPersonal,
				user.getLoginCode());
		// The reload follows whichever type is selected when the save finishes, not the type that
		// was selected when the request started.
		if (growScoreIsShowed) {
			loadUserBalanceListFromDb(GROW_SCORE);
		} else {
			loadUserBalanceListFromDb(AVAILABLE_SCORE);
		}
		updateUserScoreUI();
	}

	/**
	 * A missing key or other parse error is logged. Nothing is saved, and the spinner closes at
	 * once.
	 */
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		try {
			JSONObject jsonData = data.getJSONObject("data");
			JSONArray balanceList = jsonData.getJSONArray("balanceList");
			JSONObject userPersonal = jsonData.getJSONObject("userPersonal");
			// The save runs asynchronously. The spinner-closing message is posted with a 1000 ms
			// delay, independent of when the save completes.
			saveUserBalanceListToDB(balanceList, userPersonal);
			handler.sendEmptyMessageDelayed(1, 1000);
		} catch (Exception e) {
			Log.w(TAG,
					String.format("doOnNetWordSuccess failed:%s",
							e.getMessage()));
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void doOnNetworkFailed(BaseHttpHelper httpHelper, String errorMsg) {
		super.doOnNetworkFailed(httpHelper, errorMsg);
		// Closes the spinner at once, after the base class has handled the failure.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Any message closes the refresh spinner; the what value 1 is never inspected.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mRefreshableView.finishRefresh();
		}
	};

	@Override
	public void onRefresh(NLPullRefreshView view) {
		// A pull gesture repeats the startup fetch. The spinner stays open until one of the
		// network callbacks posts to handler.
		getLastestBalanceId();
	}

	@Click(R.id.linearLayoutAvailableScore)
	protected void getAvailableScoreList() {
		// Acts only when switching away from growth, so tapping the already selected total does
		// nothing. The convert-date row is hidden while available records are shown.
		if (growScoreIsShowed) {
			growScoreIsShowed = !growScoreIsShowed;
			loadUserBalanceListFromDb(AVAILABLE_SCORE);
			relativeLayoutConvertDate.setVisibility(RelativeLayout.INVISIBLE);
		}
	}

	@Click(R.id.linearLayoutGrowScore)
	protected void getGrowScoreList() {
		// The mirror of getAvailableScoreList: it switches back to growth records and shows the
		// convert-date row again.
		if (!growScoreIsShowed) {
			growScoreIsShowed = !growScoreIsShowed;
			loadUserBalanceListFromDb(GROW_SCORE);
			relativeLayoutConvertDate.setVisibility(RelativeLayout.VISIBLE);
		}
	}
}
