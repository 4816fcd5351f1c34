/*
 * Lists the user's rental contracts in a pull-to-refresh list, reloading the whole list on each
 * resume and each pull and showing an empty view when there are none. Tapping an item opens the
 * contract detail screen with its UUID, type and failure flag. A swipe delete stores the row
 * index, asks for confirmation in a BottomDialog, then posts that contract's UUID and removes the
 * row locally on success. The create button resets the application-wide ContractInfo and opens the
 * pay-rent screen in create mode.
 */
package com.caltetix.activitys.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.activitys.order.MyOrderActivity_;
import com.caltetix.activitys.payrent.PayRentActivity_;
import com.caltetix.adapters.ContractAdapter;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.ContractBrief;
import com.caltetix.marsbase.entitys.ContractInfo;
import com.caltetix.marsbase.enums.ActionTypeEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.DragAndLoadMoreListView;
import com.caltetix.views.dialog.BottomDialog;
import com.caltetix.views.dialog.MiddleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MyContractActivity extends BaseActivity {
    private static final String TAG = "MyContractActivity";
    private Context context;
    /**
     * Replaced as a whole on each load, and handed to the adapter through update each time it
     * changes.
     */
    private List<ContractBrief> dataList;
    @ViewById
    DragAndLoadMoreListView contractListView;
    @ViewById
    LinearLayout emptyView;
    private ContractAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Carries the swiped row's index from the delete callback to the confirm callback, since the
     * confirm listener receives no arguments.
     */
    private int deletePosition;
    /**
     * Extra keys used for the bundle sent to the contract detail screen.
     */
    public static final String INIT_PARAM_CONTRACT_UUID = "ContractUUID";
    public static final String INIT_PARAM_CONTRACT_TYPE = "ContractType";
    public static final String INIT_PARAM_IS_FAILURE = "IsFailure";

    /**
     * Row positions are shifted by the header, so tapping the first contract arrives as posi 1 and
     * reads dataList index 0.
     */
    private AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
            // the list's refresh header takes position 0
            int position = posi - 1;
            ZFBLog.e(TAG, dataList.get(position).getContractUUID());
            // The adapter decides per row whether a tap opens the detail screen; rows it rejects
            // do nothing.
            if (adapter.isOnItemClick(position)) {
                Bundle bundle = new Bundle();
                bundle.putString(INIT_PARAM_CONTRACT_UUID, dataList.get(position).getContractUUID());
                bundle.putInt(INIT_PARAM_CONTRACT_TYPE, dataList.get(position).getContractType());
                bundle.putBoolean(INIT_PARAM_IS_FAILURE, dataList.get(position).isFailure());
                startActivity(ContractDetailActivity_.class, bundle);
            }
        }
    };

    private ContractAdapter.DeleteContractListener deleteContractListener = new ContractAdapter.DeleteContractListener() {
        @Override
        public void delete(int position) {
            deletePosition = position;
            // Only opens the confirmation; nothing is deleted until its confirm button calls
            // onConfirmButtonListener.
            new BottomDialog(context, "删除租约不可撤销，您确定要删除吗？", "删除租约", onConfirmButtonListener);
        }
    };

    private BottomDialog.OnConfirmButtonListener onConfirmButtonListener = new BottomDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            doDelete(deletePosition);
        }
    };

    /**
     * Used by the dialog shown when a delete is refused with DELETE_CONTRACT_FAILED, and opens the
     * order list.
     */
    private MiddleDialog.OnConfirmButtonListener checkOrderListener = new MiddleDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            startActivity(MyOrderActivity_.class, null);
        }
    };

    /**
     * The list is always loaded whole, so only pull-to-refresh does work, onLoadMore does nothing,
     * and createAdapter removes the load-more footer.
     */
    private DragAndLoadMoreListView.OnRefreshLoadingMoreListener OnRefreshLoadingMoreListener = new DragAndLoadMoreListView.OnRefreshLoadingMoreListener() {

        @Override
        public void onRefresh() {
            loadingContractBrief();
        }

        @Override
        public void onLoadMore() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        AppManager.getAppManager().addActivity(this);
        // The list must exist before createAdapter, which passes it to the adapter.
        dataList = new ArrayList<ContractBrief>();
        context = this;
        progressDialog = getProgressDialog(this);
        // Runs after initView because contractListView is injected only once setContentView has
        // been called.
        createAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloading on each resume refreshes the list after returning from the detail or pay-rent
        // screens.
        loadingContractBrief();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        setContentView(R.layout.activity_my_contract);
        initHeadView();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(R.string.my_contract));
        setLeftImageResource(R.mipmap.icon_back_white);
        hideRightView();
    }

    /**
     * The position is final so the success callback removes the same index whose UUID was sent in
     * the request.
     */
    private void doDelete(final int position) {
        ZFBLog.e(TAG, "doDelete:" + position);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {

            @Override
            public void onSucceed(String obj) {
                ZFBLog.e(TAG, obj);
                progressDialog.cancel();
                // The row is removed locally rather than reloading the list; if that empties the
                // list, the list view gives way to the empty view.
                dataList.remove(position);
                adapter.update(dataList);
                if (dataList.isEmpty()) {
                    contractListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                showBottomToast("删除成功");
            }

        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {

            @Override
            public void onFailure(int errorCode) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + errorCode + "ERROR_MSG:" + errorCodeMapping(errorCode));
                // The DELETE_CONTRACT_FAILED code gets a two-button dialog whose extra button
                // leads to the order list; any other code only shows a toast.
                if (errorCode == RequestResultEnum.DELETE_CONTRACT_FAILED.getCode()) {
                    MiddleDialog.createTwoBtnDialog(context, RequestResultEnum.getMsgFromCode(errorCode), "查看", checkOrderListener);
                } else {
                    showBottomToast(errorCodeMapping(errorCode));
                }
            }

            @Override
            public String errorCodeMapping(int errorCode) {
                return RequestResultEnum.getMsgFromCode(errorCode);
            }
        };
        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST,
                "http://api.rentals.example/service/%s/contract/delete", succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<>();
        // The server identifies the contract to delete by its UUID, sent as the contractUUID form
        // parameter.
        params.put("contractUUID", dataList.get(position).getContractUUID());
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    private void createAdapter() {
        adapter = new ContractAdapter(this, dataList, deleteContractListener);
        contractListView.setAdapter(adapter);
        contractListView.setOnRefreshListener(OnRefreshLoadingMoreListener);
        // The load-more footer is removed and slide views are turned on, which gives each row the
        // swipe-to-delete control that reports through deleteContractListener.
        contractListView.removeFooterView();
        contractListView.setIsShowSlideView(true);
        contractListView.setOnItemClickListener(OnItemClickListener);
    }

    private void loadingContractBrief() {
        ZFBLog.e(TAG, "loadingContractBrief");
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {

            @Override
            public void onSucceed(String obj) {
                ZFBLog.e(TAG, obj);
                // The refresh header is reset on both success and failure, so a pull never stays
                // stuck in its loading state.
                contractListView.onRefreshComplete();
                progressDialog.cancel();
                dataList = getDataListFrom(obj);
                // An empty reply hides the list and shows the empty view; only a non-empty reply
                // is passed to the adapter.
                if (dataList.isEmpty()) {
                    contractListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    contractListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.update(dataList);
                }
            }

        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {

            @Override
            public void onFailure(int errorCode) {
                contractListView.onRefreshComplete();
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + errorCode + "ERROR_MSG:" + errorCodeMapping(errorCode));
                showBottomToast(errorCodeMapping(errorCode));
            }

            @Override
            public String errorCodeMapping(int errorCode) {
                return RequestResultEnum.getMsgFromCode(errorCode);
            }
        };
        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST,
                "http://api.rentals.example/service/%s/contract/brief-list", succeedListener, failureListener);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    private List<ContractBrief> getDataListFrom(String json) {
        // Reads data.contractBriefList as a raw string; a blank value yields a new empty list
        // instead of being parsed.
        String dataString = JSONObject.parseObject(json).getJSONObject("data").getString("contractBriefList");
        ZFBLog.e(TAG, dataString);
        List<ContractBrief> dataList = StringUtil.isNullOrWhiteSpace(dataString) ? new ArrayList<ContractBrief>()
                : JSONObject.<List<ContractBrief>>parseObject(dataString,
                new TypeReference<List<ContractBrief>>() {
                }.getType());
        return dataList;
    }

    @Click(R.id.create_contract_button)
    void createContract() {
        // A fresh ContractInfo is placed in the application-wide field first, so the pay-rent flow
        // starts from empty contract data.
        ZFBApplication.mContractInfo = new ContractInfo();
        goToPayRentActivity();
    }

    @Click(R.id.left_back_image_view)
    void goBack() {
        doBackwardAction();
    }

    private void goToPayRentActivity() {
        Bundle bundle = new Bundle();
        // The action type tells the pay-rent screen that it is creating a new contract.
        bundle.putInt("actionType", ActionTypeEnum.CREATE.getCode());
        startActivity(PayRentActivity_.class, bundle);
    }

    @Override
    protected void doBackwardAction() {
        // Finishes through AppManager, then cancels any list or delete request still queued under
        // TAG.
        AppManager.getAppManager().finishActivity(this);
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
