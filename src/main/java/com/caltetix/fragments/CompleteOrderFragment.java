/*
 * Shows the user's completed orders in a pull-to-refresh list that pages in more rows on demand
 * and opens an order's detail screen when a row is tapped. Once the activity is created, the
 * adapter and listeners are wired up and a refresh posts a request for the first page. Load-more
 * posts a request starting from the running index field. Both success paths parse the response
 * into OrderBrief objects and redraw through showEmptyOrListView, and all callbacks share the list
 * field, the index and the injected views. Requests carry the class tag so onDestroyView can
 * cancel them.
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
public class CompleteOrderFragment extends BaseFragment {

    /**
     * Serves both as the log tag and as the request-queue tag, so cancelPendingRequest(TAG) in
     * onDestroyView drops only this fragment's requests.
     */
    private static final String TAG = "CompleteOrderFragment";

    /**
     * Rows behind the adapter: a refresh replaces it with a newly parsed list, load-more appends
     * to it, and item clicks index into it.
     */
    private List<OrderBrief> orderBriefList = new ArrayList<OrderBrief>();

    @ViewById
    DragAndLoadMoreListView ordersListView;
    private OrderAdapter orderAdapter;

    @ViewById
    LinearLayout emptyView;

    private View rootView;

    //static value
    private static final int REQUEST_CODE_CHECK_ORDER_DETAIL = 2221;

    private static CompleteOrderFragment instance;

    public static synchronized CompleteOrderFragment getInstance(){
        if(instance == null)
            instance = new CompleteOrderFragment_();
        return instance;
    }


    /**
     * A pull-down runs a full refresh from index 0; reaching the bottom requests the next page,
     * starting at the index left by the last successful load.
     */
    private DragAndLoadMoreListView.OnRefreshLoadingMoreListener OnRefreshLoadingMoreListener = new DragAndLoadMoreListView.OnRefreshLoadingMoreListener() {
        @Override
        public void onRefresh() {
            refreshCompleteOrderList();
        }

        @Override
        public void onLoadMore() {
            loadingCompleteOrderList(index, size);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // rootView is kept across view creations and is inflated with no parent, and only when
        // onDestroyView has reset it to null.
        if (rootView == null) {
        	super.setView(getActivity());
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_complete_order, null);
        }

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ZFBLog.e(TAG, "onDestroyView");
        // Detaching the cached view from its parent and dropping the reference makes the next
        // onCreateView inflate a fresh layout instead of reusing this one.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            rootView = null;
        }
        orderBriefList.clear();

        // Cancelling the tagged requests keeps their success or failure callbacks from running
        // against views that are being torn down.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
    }


    /**
     * index is the startIndex of the next load-more request; size is the page length and matches
     * the "10" the refresh request sends.
     */
    private int index = 0;
    private int size = 10;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: the refresh callbacks call orderAdapter and ordersListView, so the
        // adapter must be attached first.
        createAdapter();
        refreshCompleteOrderList();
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

    /**
     * The click position is one ahead of the list index, so position 1 maps to
     * orderBriefList.get(0) and position 3 to get(2). The order number travels as the "orderNo"
     * extra, and the request code lets onActivityResult recognise the return.
     */
    private void getOrderDetailBy(int position) {
        Intent intent = new Intent(getActivity(),OrderDetailActivity_.class);
        intent.putExtra("orderNo",orderBriefList.get(position - 1).getOrderNo());
        startActivityForResult(intent,REQUEST_CODE_CHECK_ORDER_DETAIL);
    }

    /**
     * When empty, the empty view shows over the list, which stays visible with no rows so
     * pull-to-refresh remains available.
     */
    private void showEmptyOrListView(List<OrderBrief> orderBriefList) {
        ZFBLog.e(TAG, "" + orderBriefList.size());
        // showEmptyView
        if (orderBriefList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            ordersListView.setVisibility(View.VISIBLE);
            orderAdapter.update(orderBriefList);
        } else {
            // Both branches keep the list visible and push the same list to the adapter; only the
            // empty view's visibility differs.
            emptyView.setVisibility(View.GONE);
            ordersListView.setVisibility(View.VISIBLE);
            orderAdapter.update(orderBriefList);
        }
    }
    
    public void refreshCompleteOrderList() {
        ZFBLog.e(TAG, "refreshCompleteOrderList");
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {

            @Override
            public void onSucceed(String data) {
                ZFBLog.e(TAG, data);
                List<OrderBrief> dataList = getOrderBriefList(data);
                // The old list is cleared, then the field points at the freshly parsed list, so
                // later load-more calls append to the new list.
                orderBriefList.clear();

                orderBriefList = dataList;

                ordersListView.onRefreshComplete();

                showEmptyOrListView(orderBriefList);

                // index becomes the smaller of the returned count and size: 7 rows give index 7, a
                // full 10 give 10, and an empty or blank response gives 0.
                if(dataList.size() < size)
                    index = 0 + dataList.size();
                else
                    index = 0 + size;

            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {

            @Override
            public void onFailure(int code) {

                // On failure the current rows stay and are redrawn, the refresh indicator is
                // stopped and the mapped error message is toasted.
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

        // method 1 = POST
        ZFBStringRequest request = new ZFBStringRequest(1, "http://api.example/saturn/%s/orderBrief", succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<>();
        // The first page always starts at 0 with 10 rows; the "type" value asks only for completed
        // orders.
        params.put("startIndex", "0");
        params.put("size", "10");
        params.put("type", OrderBriefTypeEnum.COMPLETE.getCodeStr());
        request.setParamsData(params);
        // Queued under TAG so onDestroyView can cancel it.
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    /**
     * The size parameter shadows the field, so the callback below uses the value passed in, which
     * the listener takes from the field.
     */
    private void loadingCompleteOrderList(int startIndex, int size) {
        ZFBLog.e(TAG, "loadingCompleteOrderList:::index=" + startIndex);
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {

            @Override
            public void onSucceed(String data) {
                ZFBLog.e(TAG, data);
                List<OrderBrief> dataList = getOrderBriefList(data);
                // New rows are appended to whatever list the last refresh left in the field.
                orderBriefList.addAll(dataList);

                // An empty page is the only end signal. A short non-empty page is appended
                // normally, and only a further load-more that returns nothing shows the
                // end-of-data toast and passes true to onLoadMoreComplete.
                if (isCompleteLoadMore(dataList)) {
                    showBottomToast("已加载到最后一条数据！");
                }
                ordersListView.onLoadMoreComplete(isCompleteLoadMore(dataList));

                // Advances from the requested start: from 10 with size 10, a page of 4 rows moves
                // index to 14, a full page to 20, and an empty page leaves it at 10.
                if(dataList.size() < size)
                    index = startIndex + dataList.size();
                else
                    index = startIndex + size;

                // showEmptyView
                showEmptyOrListView(orderBriefList);
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {

            @Override
            public void onFailure(int code) {
                // A failed page leaves index unchanged, so the next load-more retries the same
                // startIndex; false tells the list view that more data may still follow.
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

        ZFBStringRequest request = new ZFBStringRequest(1, "http://api.example/saturn/%s/orderBrief", succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<>();
        params.put("startIndex", "" + startIndex);
        params.put("size", "" + size);
        params.put("type", OrderBriefTypeEnum.COMPLETE.getCodeStr());
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }
    
    // 如果返回的集合为空，代表着已经到了等待加载更多的尽头。
    private boolean isCompleteLoadMore(List<OrderBrief> dataList) {
        return dataList.isEmpty();
    }

    /**
     * Reads the "orderBriefList" string inside the response's "data" object and parses it as a
     * JSON array of OrderBrief. A null or blank value shows an error toast and returns an empty
     * list, which callers treat as zero rows.
     */
    private List<OrderBrief> getOrderBriefList(String data) {
        List<OrderBrief> dataList = new ArrayList<OrderBrief>();
        String jsonStr = JSONObject.parseObject(data).getJSONObject("data").getString("orderBriefList");
        if (StringUtil.isNullOrWhiteSpace(jsonStr)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
        } else {
            dataList = JSONObject.parseObject(jsonStr, new TypeReference<List<OrderBrief>>(){} );
        }

        return dataList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the order detail screen reloads the list from the first page;
        // other results just pass through to the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode ==REQUEST_CODE_CHECK_ORDER_DETAIL ) {
            refreshCompleteOrderList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        ZFBLog.e(TAG, "onStop");
    }
}
