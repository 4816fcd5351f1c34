/*
 * Runs a form screen that creates or edits one payee bank account held in cloneUserPayee and sends
 * it to the server as JSON. onCreate picks the mode from the "actionType" extra. Create starts
 * from an empty UserPayee. A user edit starts from clone() of the contract info's payee. A system
 * edit fetches the payee by id and fills the form only when that response arrives. The bank and
 * branch chooser activities, the contact picker, and the location and payee-type dialogs each
 * write into cloneUserPayee and refresh their views, with onActivityResult routing results by
 * request code. Submitting copies the form into the payee, validates it, posts it, and on success
 * stores it on the contract info, sets RESULT_OK and closes.
 */
package com.caltetix.activitys.payrent;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.listener.DialogConfirmListener;
import com.caltetix.listener.PhoneConfirmListener;
import com.caltetix.listener.ProvinceCityConfirmListener;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.data.SystemService;
import com.caltetix.marsbase.entitys.BankBranch;
import com.caltetix.marsbase.entitys.BankCard;
import com.caltetix.marsbase.entitys.UserPayee;
import com.caltetix.marsbase.enums.ActionTypeEnum;
import com.caltetix.marsbase.enums.BankCardTypeEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.PayeeEditTypeEnum;
import com.caltetix.marsbase.enums.PayeeTypeEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.PhoneUtil;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.DivisionEditText;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.dialog.OneWheelViewDialog;
import com.caltetix.views.dialog.PhoneNumsDialog;
import com.caltetix.views.dialog.ProvinceCityDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AddOrEditPayeeAccountActivity extends BaseActivity {

    /**
     * These extra keys are read in onCreate and reused as request parameter names in
     * loadUserPayeeBy and postUserPayee.
     */
    public static final String INIT_PARAM_CONTRACT_UUID = "contractUUID";
    public static final String INIT_PARAM_PAYEE_ID = "payeeId";
    public static final String INIT_PARAM_PAYEE_EDIT_TYPE = "payeeEditType";

    /**
     * Key for the payee JSON, both in the get response's "data" object and in the parameters
     * postUserPayee sends.
     */
    private static final String PARAM_USERPAYEE = "userPayee";

    /**
     * Request codes that onActivityResult uses to tell the contact, bank and branch results apart.
     */
    private static final int REQUEST_CODE_GET_CONTACT = 1;
    private static final int REQUEST_CODE_CHOOSE_BANK = 13;
    private static final int REQUEST_CODE_GET_BANKBRANCH = 14;

    private static final String TAG = "AddOrEditPayeeAccountActivity";

    private String contractUUID;
    private String payeeId;

    @ViewById
    DivisionEditText bankCardNumEditText;
    @ViewById
    ImageView bankIcon;
    @ViewById
    TextView bankLocationContent;
    @ViewById
    TextView bankName;
    @ViewById
    TextView branchContent;
    @ViewById
    RelativeLayout branchPicker;
    @ViewById
    EditText payeeNameEditText;
    @ViewById
    EditText payeePhone;
    @ViewById
    TextView payeeTypeContent;
    @ViewById
    TextView payeeNameTextView;

    /**
     * Read from the "actionType" extra, defaulting to CREATE; only EDIT turns on edit mode through
     * isEditPayee.
     */
    private int actionType;
    /**
     * Set only in edit mode, and consulted only inside isEditPayee branches, so create mode never
     * depends on it.
     */
    private int payeeEditType;

    private String phoneNumber;
    private List<String> phoneList;
    /**
     * Bank id passed to both chooser screens; it comes from the payee in initData and from the
     * bank chooser's result.
     */
    private int choosedBankId;
    /**
     * Endpoint chosen in onCreate, create or edit; postUserPayee receives it as a parameter.
     */
    private String url;
    /**
     * Working copy that every picker and the submit path write into; the contract info receives it
     * only in postUserPayee's success handler.
     */
    private UserPayee cloneUserPayee;
    private ProgressDialog progressDialog;

    /**
     * Stores both codes and names of the picked location, then refreshes the location text, which
     * also clears the branch text.
     */
    private ProvinceCityConfirmListener updatePayeeUIAfterConfirm = new ProvinceCityConfirmListener() {
        @Override
        public void onConfirm(String provinceCode, String provinceName, String cityCode, String cityName) {
            cloneUserPayee.savePayeeBankLocation(provinceCode, provinceName, cityCode, cityName);
            updateBankLocationContent();
        }
    };

    /**
     * The confirmed code becomes the payee type, and the labels and branch row are redrawn to
     * match it.
     */
    private DialogConfirmListener payeeTypeConfirmListener = new DialogConfirmListener() {
        @Override
        public void onConfirm(int code) {
            cloneUserPayee.setPayeeType(code);
            updateUiOfPayeeType();
        }
    };

    /**
     * Called with the number the user picked from the dialog shown for contacts with several phone
     * numbers.
     */
    private PhoneConfirmListener phoneConfirmListener = new PhoneConfirmListener() {
        @Override
        public void onConfirm(String phoneNum) {
            updatePayeePhone(phoneNum);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");

        // Shown while each request runs and cancelled in its success and failure callbacks.
        progressDialog = getProgressDialog(this);

        AppManager.getAppManager().addActivity(this);
        actionType = getIntent().getIntExtra("actionType", ActionTypeEnum.CREATE.getCode());
        initView();

        if (isEditPayee()) {
            url = "https://rental-api.example/service/%s/user-payee/edit";
            payeeEditType = getIntent().getIntExtra(INIT_PARAM_PAYEE_EDIT_TYPE, PayeeEditTypeEnum.USER.getCode());
            // In a system edit the payee comes from the server, and returning here skips initData,
            // so the form fills only in the load's onSucceed. If the load fails or returns
            // nothing, the form stays on an empty UserPayee.
            if (isSystemModify()) {
                contractUUID = getIntent().getStringExtra(INIT_PARAM_CONTRACT_UUID);
                payeeId = getIntent().getStringExtra(INIT_PARAM_PAYEE_ID);
                cloneUserPayee = new UserPayee();
                loadUserPayeeBy(payeeId);
                return;
            } else {
                // Edits go to the object returned by clone(); setUserPayee is called only after
                // the server accepts the post.
                UserPayee userPayee = ZFBApplication.mContractInfo.getUserPayee();
                cloneUserPayee = userPayee.clone();
            }
        } else {
            cloneUserPayee = new UserPayee();
            url = "https://rental-api.example/service/%s/user-payee/create";
        }
        initData(cloneUserPayee);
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

    /**
     * Posts the payee id to the get endpoint, tagged with TAG so doBackwardAction can cancel it.
     * On success the parsed payee replaces cloneUserPayee and fills the form; on failure the code
     * is mapped to a message through RequestResultEnum and shown as a toast.
     */
    private void loadUserPayeeBy(String payeeId) {
        ZFBLog.e(TAG, "loadUserPayeeBy==payeeId=" + payeeId);
        progressDialog.show();
        ZFBRequestSucceed<String> requestSucceed = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                ZFBLog.e(TAG, data);
                progressDialog.cancel();
                UserPayee userPayee = getUserPayeeFrom(data);
                if (userPayee != null) {
                    cloneUserPayee = userPayee;
                    initData(cloneUserPayee);
                }
            }
        };

        ZFBRequestFailure requestFailure = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        // 1 = POST
        ZFBStringRequest request = new ZFBStringRequest(1, "https://rental-api.example/service/%s/user-payee/get",
                requestSucceed, requestFailure);

        HashMap<String, String> map = new HashMap<>();
        map.put(INIT_PARAM_PAYEE_ID, payeeId);
        request.setParamsData(map);

        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    /**
     * Reads the userPayee string inside the response's "data" object. If it is blank, the
     * ERROR_DATA message is shown and null is returned, so the caller keeps the payee it already
     * has.
     */
    private UserPayee getUserPayeeFrom(String data) {
        String jsonStr = JSONObject.parseObject(data).getJSONObject("data").getString(PARAM_USERPAYEE);
        if (StringUtil.isNullOrWhiteSpace(jsonStr)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            return null;
        }
        return JSONObject.parseObject(jsonStr, new TypeReference<UserPayee>() {
        }.getType());
    }

    private boolean isSystemModify() {
        return payeeEditType == PayeeEditTypeEnum.SYSTEM.getCode();
    }

    /**
     * Order matters here. updateBankDetailContent and updateBankLocationContent can clear the
     * branch text, and updatePayeeDetail writes the saved branch name back afterwards; run the
     * other way, a saved branch would be wiped. updateUiOfPayeeType runs last, so its branch-row
     * visibility overrides the one set by updateBankDetailContent.
     */
    private void initData(UserPayee cloneUserPayee) {
        choosedBankId = cloneUserPayee.getPayeeBank();
        updateBankDetailContent(cloneUserPayee);
        updateBankLocationContent();
        updatePayeeDetail(cloneUserPayee);
        updateUiOfPayeeType();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        if (isEditPayee()) {
            setCenterTitle(getString(R.string.edit_payee_account));
        } else {
            setCenterTitle(getString(R.string.add_payee_account));
        }
    }

    /**
     * setContentView has to come before initHeadView, because the header is looked up in this
     * layout.
     */
    void initView() {
        setContentView(R.layout.activity_add_payee_account);
        initHeadView();
    }

    /**
     * Sends the current bank id and the PAYEE_BANK card type; the choice comes back under
     * REQUEST_CODE_CHOOSE_BANK.
     */
    @Click(R.id.ll_bank)
    void pickBank() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankId", choosedBankId);
        bundle.putInt("bankCardType", BankCardTypeEnum.PAYEE_BANK.getCode());
        startActivityForResult(ChooseBankActivity_.class, bundle, REQUEST_CODE_CHOOSE_BANK);
    }

    /**
     * checkBranchInfo throws CheckException when the payee lacks the data a branch search needs.
     * Its message is then shown and the branch screen is not opened. Otherwise the bank id,
     * province and city scope the branch list.
     */
    @Click(R.id.ll_bank_branch)
    void pickBranch() {
        try {
            cloneUserPayee.checkBranchInfo();
            Bundle bundle = new Bundle();
            bundle.putInt("bankId", choosedBankId);
            bundle.putString("bankProvince", cloneUserPayee.getPayeeBankProvince());
            bundle.putString("bankCity", cloneUserPayee.getPayeeBankCity());
            startActivityForResult(BankBranchActivity_.class, bundle, REQUEST_CODE_GET_BANKBRANCH);
        } catch (CheckException e) {
            showBottomToast(e.getMsg());
        }
    }

    /**
     * Cancels every request queued under TAG before finishing, so a pending load or post is
     * dropped along with the screen.
     */
    @Override
    protected void doBackwardAction() {
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }

    @Click(R.id.icon_back)
    void onClickBack() {
        doBackwardAction();
    }

    /**
     * The dialog opens on the payee's current province and city and reports the choice to
     * updatePayeeUIAfterConfirm.
     */
    @Click(R.id.ll_bank_location)
    void pickBankLocation() {
        ProvinceCityDialog provinceCityDialog = new ProvinceCityDialog(
                this, cloneUserPayee.getPayeeBankProvince(), cloneUserPayee.getPayeeBankCity(), updatePayeeUIAfterConfirm);
        provinceCityDialog.show();
    }

    /**
     * Updates only when the payee's province and city pass its legality check, and then also
     * empties the branch text so a branch picked for the old location is not shown.
     */
    void updateBankLocationContent() {
        if (!cloneUserPayee.isIllegalPayeeProvinceCity()) {
            bankLocationContent.setText(cloneUserPayee.formatedBankLocationFromCode(this));
            branchContent.setText("");
        }
    }

    /**
     * The wheel lists PayeeTypeEnum's text/value pairs with the payee's current type preselected.
     */
    @Click(R.id.ll_payee_type)
    void pickPayeeType() {
        OneWheelViewDialog payeeTypeDialog =
                new OneWheelViewDialog(this, payeeTypeConfirmListener, PayeeTypeEnum.getTextValuePairList(), getString(R.string.payee_type), cloneUserPayee.getPayeeType());
        payeeTypeDialog.show();
    }

    /**
     * The form is copied into the payee before checkPayee, so validation sees what is on screen. A
     * CheckException stops the flow with its message, and nothing is posted.
     */
    @Click(R.id.add_account)
    void clickAddPayee() {
        ZFBLog.e(TAG, "clickAddPayee");
        try {
            savePayeeDetail(cloneUserPayee);
            cloneUserPayee.checkPayee();
            postUserPayee(url, cloneUserPayee);
        } catch (CheckException e) {
            showBottomToast(e.getMsg());
        }
    }

    /**
     * On success, create mode needs a non-empty "data" object and takes its payeeId as the payee's
     * auto id; an empty object shows ERROR_DATA and keeps the screen open. Edit mode skips that
     * step. In both modes the payee is then stored on the contract info, a success toast shows,
     * RESULT_OK is set and the screen closes.
     */
    private void postUserPayee(String url, final UserPayee cloneUserPayee) {
        ZFBLog.e(TAG, "postUserPayee==url=" + url);
        progressDialog.show();
        ZFBRequestSucceed<String> requestSucceed = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                ZFBLog.e(TAG, data);
                progressDialog.cancel();
                JSONObject jsonObject = JSONObject.parseObject(data).getJSONObject("data");
                if (!isEditPayee()) {
                    if (jsonObject.isEmpty()) {
                        showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
                        return;
                    }
                    cloneUserPayee.setAutoId(jsonObject.getIntValue("payeeId"));
                }
                ZFBApplication.mContractInfo.setUserPayee(cloneUserPayee);
                showBottomToast(isEditPayee() ? CheckResultEnum.USER_PAYEE_EDIT_SUCCESS.getMsg() : CheckResultEnum.USER_PAYEE_ADD_SUCCESS.getMsg());
                AddOrEditPayeeAccountActivity.this.setResult(RESULT_OK);
                doBackwardAction();
            }
        };

        ZFBRequestFailure requestFailure = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        // 1 = POST
        ZFBStringRequest addPayeeRequest = new ZFBStringRequest(1, url, requestSucceed, requestFailure);

        HashMap<String, String> map = new HashMap<>();
        // Only edits send the contract and edit type: a system edit uses the uuid from the intent,
        // a user edit uses the current contract's uuid. The edit type int is sent as its decimal
        // string.
        if (isEditPayee()) {
            map.put(INIT_PARAM_CONTRACT_UUID, isSystemModify() ? contractUUID : ZFBApplication.mContractInfo.getContract().getUuid());
            map.put(INIT_PARAM_PAYEE_EDIT_TYPE, payeeEditType + "");
        }
        // The whole payee, including the fields savePayeeDetail just set, is serialized with
        // fastjson into one parameter.
        map.put(PARAM_USERPAYEE, JSONObject.toJSONString(cloneUserPayee));
        addPayeeRequest.setParamsData(map);

        ZFBApplication.getInstance().addToRequestQueueWithTag(addPayeeRequest, TAG);
    }

    private boolean isEditPayee() {
        return actionType == ActionTypeEnum.EDIT.getCode();
    }

    /**
     * Besides the form text, this stamps the device IP and the current user id on the payee. A
     * personal payee whose bank does not show a sub-bank gets an empty branch name. Every other
     * payee takes the branch text shown on screen.
     */
    private void savePayeeDetail(UserPayee userPayee) {
        String payeeName = StringUtil.getNoSpaceTextFrom(payeeNameEditText);
        String bankCardNum = StringUtil.getNoSpaceTextFrom(bankCardNumEditText);
        String phoneNum = StringUtil.getNoSpaceTextFrom(payeePhone);
        String bankNameStr = StringUtil.getNoSpaceTextFrom(bankName);

        userPayee.setPayeeName(payeeName);
        userPayee.setPayeeCardNo(bankCardNum);
        userPayee.setPayeePhone(phoneNum);
        userPayee.setBankName(bankNameStr);
        userPayee.setCreateIp(getIPAddress(this));
        userPayee.setUserId(SharedPreferencesUtil.getCurrentUserId());

        if (!userPayee.isShouldShowSubBank() && userPayee.isPersonalUserPayee()) {
            userPayee.setPayeeSubBankName("");
        } else {
            String subBankName = StringUtil.getNoSpaceTextFrom(branchContent);
            userPayee.setPayeeSubBankName(subBankName);
        }

    }

    /**
     * Fills only the typed fields and the branch text; bank, location and type are drawn by the
     * other update methods.
     */
    private void updatePayeeDetail(UserPayee userPayee) {
        payeeNameEditText.setText(userPayee.getPayeeName());
        bankCardNumEditText.setText(userPayee.getPayeeCardNo());
        payeePhone.setText(userPayee.getPayeePhone());
        branchContent.setText(userPayee.getPayeeSubBankName());
    }

    /**
     * Opens the system contact picker, whose result comes back under REQUEST_CODE_GET_CONTACT.
     */
    @Click(R.id.iv_add_phone)
    void getPayeePhoneNumFromContacts() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_GET_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with data and RESULT_OK are handled, and super.onActivityResult is called
        // only for them.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GET_CONTACT:
                    // phoneList is rebuilt from the picked contact. A single number goes straight
                    // into the form; any other count opens the choice dialog.
                    getPhoneListFromContact(data);
                    // just one phone
                    if (phoneList.size() == 1) {
                        updatePayeePhone(phoneList.get(0));
                    } else {
                        //more than one phone
                        PhoneNumsDialog dialog = new PhoneNumsDialog(this, phoneList, phoneConfirmListener,
                                PhoneUtil.getScreenWidth(this));
                        dialog.show();
                    }
                    break;
                case REQUEST_CODE_CHOOSE_BANK:
                    // The bank id is saved on the payee together with its looked-up name, and
                    // redrawing the bank row clears any branch picked for the previous bank.
                    choosedBankId = data.getExtras().getInt("bankId");
                    savePayeeBankDetail(choosedBankId);
                    updateBankDetailContent(cloneUserPayee);
                    break;
                case REQUEST_CODE_GET_BANKBRANCH:
                    // The branch screen returns a serialized BankBranch; only its name is kept on
                    // the payee and shown.
                    BankBranch branch = (BankBranch) data.getExtras().getSerializable("bankBranch");
                    cloneUserPayee.setPayeeSubBankName(branch.getName());
                    branchContent.setText(cloneUserPayee.getPayeeSubBankName());
                    break;
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Queries the picked contact's URI, and for each row reads its _id and queries the phone table
     * filtered by CONTACT_ID. Every NUMBER value is appended to phoneList, and phoneNumber ends
     * holding the last one read. Both cursors are closed after their loops.
     */
    private void getPhoneListFromContact(Intent data) {
        phoneList = new ArrayList<>();
        ContentResolver resolver = getContentResolver();
        Uri uri = data.getData();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        while (cursor.moveToNext()) {
            String ContactId = cursor.getString(cursor.getColumnIndex("_id"));
            Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId, null, null);
            while (phone.moveToNext()) {
                phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneList.add(phoneNumber);
            }
            phone.close();
        }
        cursor.close();
    }

    /**
     * The bank name comes from SystemService's payee bank list, looked up by the same id.
     */
    private void savePayeeBankDetail(int bankId) {
        cloneUserPayee.setPayeeBank(bankId);
        cloneUserPayee.setBankName(SystemService.getPayeeBankBy(bankId).getName());
    }

    /**
     * AndroidAnnotations runs this on the main thread, so it can be called both from the dialog's
     * listener and from onActivityResult.
     */
    @UiThread
    void updatePayeePhone(String number) {
        cloneUserPayee.setPayeePhone(number);
        payeePhone.setText(number);
    }

    /**
     * When the id has no bank, the name, icon and branch text stay as they are. The branch row is
     * hidden only for a personal payee whose bank does not show a sub-bank.
     */
    private void updateBankDetailContent(UserPayee payee) {
        BankCard bank = SystemService.getPayeeBankBy(payee.getPayeeBank());
        if (bank != null) {
            bankName.setText(bank.getName());
            bankIcon.setImageResource(bank.getResId());
            branchContent.setText("");
        }
        if (!payee.isShouldShowSubBank() && payee.isPersonalUserPayee()) {
            branchPicker.setVisibility(View.GONE);
        } else {
            branchPicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Personal payees show the branch row only when isShouldShowSubBank is true and get the
     * payee-name label and hint. Any other type always shows the branch row and gets the
     * company-name label and hint.
     */
    void updateUiOfPayeeType() {
        payeeTypeContent.setText(cloneUserPayee.getPayeeTypeContent());
        if (cloneUserPayee.isPersonalUserPayee()) {
            branchPicker.setVisibility(View.GONE);
            if (cloneUserPayee.isShouldShowSubBank()) branchPicker.setVisibility(View.VISIBLE);
            payeeNameTextView.setText(getString(R.string.payee_name));
            payeeNameEditText.setHint(R.string.input_payee_name);
        } else {
            branchPicker.setVisibility(View.VISIBLE);
            payeeNameTextView.setText(getString(R.string.company_name));
            payeeNameEditText.setHint(R.string.input_company_name);
        }
    }

    /**
     * The back key cancels this screen's requests and finishes it, and the event still goes on to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
