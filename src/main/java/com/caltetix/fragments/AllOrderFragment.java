/*
 * Shows the user's orders of every type in a pull-to-refresh, load-more list, paging through an
 * order-brief endpoint with startIndex and size parameters. One shared instance comes from
 * getInstance; onCreateView inflates the layout once and reuses it, and onActivityCreated builds
 * the adapter before the first refresh. refreshAllOrderList replaces orderBriefList with the first
 * page, while loadingAllOrderList appends the next page and advances index by the rows received,
 * up to size. Both paths parse with getOrderBriefList and end in showEmptyOrListView, which pushes
 * the list to OrderAdapter. Tapping a row opens the order detail screen, and an OK result
 * refreshes this list and the processing-order list.
 */
package com.caltetix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.caltetix.activitys.order.OrderDetailActivity_;
import com.caltetix.adapters.OrderAdapter;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.OrderBrief;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.OrderBriefTypeEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.views.DragAndLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class AllOrderFragment extends BaseFragment {

    private static final String TAG = "AllOrderFragment";

    private static AllOrderFragment instance;

    /**
     * Inflated view cached across onCreateView calls; onDestroyView detaches and clears it so the
     * next call inflates a fresh one.
     */
    private View rootView;

    @ViewById
    DragAndLoadMoreListView ordersListView;
    @ViewById
    LinearLayout emptyView;
    private OrderAdapter orderAdapter;
    private static final int REQUEST_CODE_CHECK_ORDER_DETAIL = 2220;

    /**
     * Pull-down reloads from the start; reaching the bottom requests size rows beginning at the
     * current index.
     */
    private DragAndLoadMoreListView.OnRefreshLoadingMoreListener OnRefreshLoadingMoreListener =
            new DragAndLoadMoreListView.OnRefreshLoadingMoreListener() {
                @Override
                public void onRefresh() {
                    refreshAllOrderList();
                }

                @Override
                public void onLoadMore() {
                    loadingAllOrderList(index, size);
                }
            };
    /**
     * Offset of the next page, that is, the number of rows loaded so far; it is advanced by each
     * successful refresh or load-more.
     */
    private int index = 0;
    private int size = 10;
    private List<OrderBrief> orderBriefList = new ArrayList<OrderBrief>();

    public static synchronized AllOrderFragment getInstance() {
        ZFBLog.e(TAG, "AllOrderFragment");
        if (instance == null) {
            instance = new AllOrderFragment_();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ZFBLog.e(TAG, "onCreateView");
        // The layout is inflated without a parent and only once per view lifetime; setView stores
        // the activity as the context BaseFragment uses for toasts.
        if (rootView == null) {
            super.setView(getActivity());
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_all_order, null);

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ZFBLog.e(TAG, "onActivityCreated");
        // The adapter must exist before the refresh, since every refresh callback ends in
        // orderAdapter.update.
        createAdapter();
        refreshAllOrderList();
    }


    @Override
    public void onStop() {
        super.onStop();
        ZFBLog.e(TAG, "onStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        ZFBLog.e(TAG, "onStart");
    }

    public void refreshAllOrderList() {
        ZFBLog.e(TAG, "refreshAllOrderList");
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                ZFBLog.e(TAG, data);
                List<OrderBrief> dataList = getOrderBriefList(data);
                orderBriefList.clear();
                // The old list is emptied and then replaced by the parsed page, so orderBriefList
                // holds exactly the first page.
                orderBriefList = dataList;
                ordersListView.onRefreshComplete();
                showEmptyOrListView(orderBriefList);
                // The next load starts after the rows received, capped at size: 7 rows gives index
                // 7, while 10 or more gives 10.
                if (dataList.size() < size) {
                    index = 0 + dataList.size();
                } else {
                    index = 0 + size;
                }
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                // On failure the list keeps its previous contents, is shown again, and the mapped
                // error message appears as a toast.
                ordersListView.onRefreshComplete();
                showEmptyOrListView(orderBriefList);
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "http://saturn.example/saturn/%s/orderBrief", succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<>();
        params.put("startIndex", "0");
        params.put("size", "10");
        params.put("type", OrderBriefTypeEnum.ALL.getCodeStr());
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }


    /**
     * The index and size arguments shadow the fields; the success callback writes the new offset
     * through AllOrderFragment.this.index, computed from the index this request was sent with, so
     * index 10 with 4 rows returned becomes 14.
     */
    private void loadingAllOrderList(final int index, final int size) {
        ZFBLog.e(TAG, "loadingAllOrderList:::index=" + index);
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                ZFBLog.e(TAG, data);
                List<OrderBrief> dataList = getOrderBriefList(data);
                orderBriefList.addAll(dataList);
                // An empty page means nothing more is left; the list is told loading is complete
                // and a toast says the last item was reached.
                if (isCompleteLoadMore(dataList)) {
                    showBottomToast("已加载到最后一条数据！");
                }
                ordersListView.onLoadMoreComplete(isCompleteLoadMore(dataList));
                // 返回条数不足一页时只前进实际返回的条数，否则前进一页
                if (dataList.size() < size) {
                    AllOrderFragment.this.index = index + dataList.size();
                } else {
                    AllOrderFragment.this.index = index + size;
                }
                showEmptyOrListView(orderBriefList);
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                // Passing false keeps load-more available, so a retry starts from the same index,
                // which is left unchanged on failure.
                ordersListView.onLoadMoreComplete(false);
                showEmptyOrListView(orderBriefList);
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));

            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "http://saturn.example/saturn/%s/orderBrief", succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<>();
        params.put("startIndex", index + "");
        params.put("size", size + "");
        params.put("type", OrderBriefTypeEnum.ALL.getCodeStr());
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    /**
     * 后台返回空列表时表示数据已经加载完成
     */
    private boolean isCompleteLoadMore(List<OrderBrief> dataList) {
        return dataList.isEmpty();
    }

    /**
     * Expects a JSON object whose data member holds orderBriefList as a JSON array string; a null
     * or blank value shows a data-error toast and yields an empty list.
     */
    private List<OrderBrief> getOrderBriefList(String data) {
        JSONObject mainObject = JSONObject.parseObject(data);
        JSONObject jsonObject = mainObject.getJSONObject("data");
        String jsonStr = jsonObject.getString("orderBriefList");
        List<OrderBrief> dataList = new ArrayList<>();
        if (StringUtil.isNullOrWhiteSpace(jsonStr)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            dataList = new ArrayList<>();
        } else {
            // The TypeReference keeps the generic element type so fastjson builds OrderBrief
            // objects rather than plain maps.
            dataList = JSONObject.parseObject(jsonStr, new TypeReference<List<OrderBrief>>() {
            }.getType());
        }
        return dataList;
    }

    private void createAdapter() {
        ZFBLog.e(TAG, "createAdapter");
        orderAdapter = new OrderAdapter(getActivity());
        ordersListView.setAdapter(orderAdapter);
        ordersListView.setOnRefreshListener(OnRefreshLoadingMoreListener);
        ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getOrderDetailBy(position);
            }
        });
    }

    private void getOrderDetailBy(int position) {
        Intent intent = new Intent(getActivity(), OrderDetailActivity_.class);
        // The click position is reduced by one before indexing, so position 1 maps to the first
        // order; its orderNo is the only extra passed to the detail screen.
        intent.putExtra("orderNo", orderBriefList.get(position - 1).getOrderNo());
        startActivityForResult(intent, REQUEST_CODE_CHECK_ORDER_DETAIL);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the detail screen triggers reloads: this list and, through its
        // shared instance, the processing-order list.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHECK_ORDER_DETAIL) {
                refreshAllOrderList();
                ProcessingOrderFragment_.getInstance().refreshProcessingOrderList();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showEmptyOrListView(List<OrderBrief> orderBriefList) {
        ZFBLog.e(TAG, orderBriefList.size() + "");
        // For an empty list the empty view shows and the list stays visible with no rows, so
        // pull-to-refresh remains available.
        if (orderBriefList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            ordersListView.setVisibility(View.VISIBLE);
            orderAdapter.update(orderBriefList);
        } else {
            emptyView.setVisibility(View.GONE);
            ordersListView.setVisibility(View.VISIBLE);
            orderAdapter.update(orderBriefList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ZFBLog.e(TAG, "onDestroyView");
        // The cached view is removed from its container and dropped, so the next onCreateView
        // inflates a new one.
        if (rootView != null) {
            ViewGroup rootViewParent = (ViewGroup) rootView.getParent();
            rootViewParent.removeView(rootView);
            rootView = null;
        }
        orderBriefList.clear();
        // Pending requests tagged with TAG are cancelled so their responses are not delivered to
        // this destroyed view.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
    }
}
