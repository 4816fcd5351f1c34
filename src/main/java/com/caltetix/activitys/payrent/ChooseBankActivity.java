/*
 * Shows a list of banks to choose from, either payee banks or credit-card banks depending on the
 * bankCardType extra, with the current choice passed to the adapter through setChoosedBankId.
 * Tapping a row looks up the bank at that position in the matching provider list and returns its
 * id to the caller under the bankId extra, then closes the screen.
 */
package com.caltetix.activitys.payrent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.adapters.CreditCardAdapter;
import com.caltetix.adapters.PayeeBankAdapter;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.data.CreditCardProvider;
import com.caltetix.marsbase.data.PayeeBankProvider;
import com.caltetix.marsbase.data.SystemService;
import com.caltetix.marsbase.enums.BankCardTypeEnum;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ChooseBankActivity extends BaseActivity {
	private static final String TAG = "ChooseBankActivity";
	public static final String INIT_PARAM_CHOOSED_BANK_ID = "bankId";
	public static final String INIT_PARAM_BANK_CARD_TYPE = "bankCardType";

	@ViewById
	ListView listViewBanks;
	private PayeeBankAdapter payeeBankAdapter;
	private CreditCardAdapter creditCardAdapter;
	private int choosedBankId;
	
	/**
	 * The launch intent's value overrides this initializer in onCreate; getInt gives 0 when the
	 * key is absent.
	 */
	private int bankCardType = BankCardTypeEnum.CREDIT_CARD.getCode();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZFBLog.e(TAG, "onCreate");
		initView();
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		choosedBankId = getIntent().getExtras().getInt(
				INIT_PARAM_CHOOSED_BANK_ID);
		bankCardType = getIntent().getExtras().getInt(
				INIT_PARAM_BANK_CARD_TYPE);
		
		listViewBanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						returnChoosedBankId(position);
					}
				});
		
		// Only the payee code selects the payee adapter; any other code falls to the credit-card
		// branch.
		if (bankCardType == BankCardTypeEnum.PAYEE_BANK.getCode()) {
			if (payeeBankAdapter == null) {
				payeeBankAdapter = new PayeeBankAdapter(this);
			}
			listViewBanks.setAdapter(payeeBankAdapter);
			payeeBankAdapter.setChoosedBankId(choosedBankId);
		} else {
			if (creditCardAdapter == null) {
				creditCardAdapter = new CreditCardAdapter(this, null);
			}
			listViewBanks.setAdapter(creditCardAdapter);
			creditCardAdapter.setChoosedBankId(choosedBankId);
			// Only the credit-card adapter is filled here, from SystemService; the payee adapter
			// is given no data in this method.
			creditCardAdapter.update(SystemService.getCreditCards());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	void initView() {
		setContentView(R.layout.activity_choose_bank);
		initHeadView();
	}
	
	private void returnChoosedBankId(int position) {
		Intent intent = new Intent();
		intent.putExtra(ChooseBankActivity.INIT_PARAM_CHOOSED_BANK_ID,
				getChoosedBankId(position));
		setResult(Activity.RESULT_OK, intent);
		doBackwardAction();
	}
	
	private int getChoosedBankId(int position) {
		// The id is read by row position from PayeeBankProvider or CreditCardProvider, so the
		// adapter's rows must be in the same order as that provider's list.
		return (bankCardType == BankCardTypeEnum.PAYEE_BANK.getCode()) ? PayeeBankProvider
				.getPayeeBanks().get(position).getId() : CreditCardProvider
				.getCreditCards().get(position).getId();
	}

	@Override
	protected void initHeadView() {
		findHeadView();
		setCenterTitle(getString(R.string.choose_bank));
	}

	@Click(R.id.imgBtnNaviLeft)
	void onClickBack() {
		doBackwardAction();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBackwardAction();
			// Reports Back as handled, so Back only closes the screen through
			// doBackwardAction.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	protected void doBackwardAction() {
		// When reached from Back or the navigation button no result has been set, so the caller
		// gets the Activity default canceled result.
		AppManager.getAppManager().finishActivity(this);
	};

}
