/*
 * Lets the user pick an apartment community (Cell) from a server search and returns the choice to
 * the caller through setResult. The search uses the current coordinates when the keyword is blank,
 * or the typed keyword otherwise. onResume runs a coordinate search when LocationUtils holds a
 * location. Each text change that differs from the previous text goes through getParams, which
 * also sets isKeyWordsSearch and the keyword row, and then through search. A successful response
 * replaces cellList and hands it to the adapter. Tapping a row returns the Cell; tapping the
 * keyword row returns only the typed name.
 */
package com.caltetix.activitys.payrent;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.adapters.CellAdapter;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.marsbase.entitys.Cell;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.LocationUtils;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 选择公寓小区页面
 */
@EActivity
public class SearchCellActivity extends BaseActivity {
    /**
     * Also used as the request-queue tag, so cancelPendingRequest(TAG) is aimed at this screen's
     * searches.
     */
    private static final String TAG = "SearchCellActivity";
    @ViewById ListView cellListView;
    @ViewById EditText editTextCellName;
    @ViewById TextView keyWordsTextView;
    /**
     * Row offering the typed keyword itself as the community name; it is visible only while
     * isKeyWordsSearch is true.
     */
    @ViewById LinearLayout keywordsAsCellName;
    /** 用于获取经纬坐标*/
    private GeoData geoData;
    /** 用于ListView内容显示*/
    private List<Cell> cellList;
    /** 是否按搜索词搜索 */
    private boolean isKeyWordsSearch = false;
    /**
     * Built once in createAdapter; later results reach it through update rather than a new
     * adapter.
     */
    private CellAdapter adapter;

    /**
     * Set to the tapped item just before it is put into the result intent.
     */
    private Cell cell;
    /** 用于输入状态监听 */
    private String beforeTextStr;
    /** 输入框内的搜索词 */
    private String keyWords;
    /**
     * Stay null until onResume reads a location; getParams turns them into strings with "" +
     * value.
     */
    private Double latitude = null, longitude = null;
    /** 等待操作*/
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        AppManager.getAppManager().addActivity(this);
        // initView must run first: the generated subclass binds the @ViewById fields on
        // setContentView, and createAdapter and setListener use them.
        initView();
        progressDialog = getProgressDialog(this);
        // Must exist before createAdapter, which passes this list and geoData to CellAdapter.
        cellList = new ArrayList<>();
        geoData = GeoData.getInstance(this);
        createAdapter();
        setListener();
    }

    private void initView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZFBLog.e(TAG, "onResume");
        MobclickAgent.onResume(this);
        LocationUtils.init(this);
        /* 已有位置参数时，按当前位置搜索一次*/
        if(!LocationUtils.isEmptyLocation()){
            longitude           = LocationUtils.getLongitude();
            latitude            = LocationUtils.getLatitude();
            // Passing "" makes getParams pick coordinates, clear isKeyWordsSearch and hide the
            // keyword row, whatever text is in the box.
            search(null, getParams(""));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    private void setListener() {
        addTextChangedListenerForEditTextCellName();
        addOnItemClickListener();
        setKeywordsAsCellNameOnClickListener();
    }

    private void setKeywordsAsCellNameOnClickListener() {
        keywordsAsCellName.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent();
                // false tells the caller that no Cell object is attached, only the keyword under
                // INIT_PARAM_CELL_NAME.
                intent.putExtra(INIT_PARAM_IS_CHOOSED_CELL, false);
                intent.putExtra(INIT_PARAM_CELL_NAME, keyWords);
                setResult(RESULT_OK,intent);
                doBackwardAction();
            }
        });
    }

    private void addOnItemClickListener() {
        cellListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes cellList, the list last passed to adapter.update.
                cell = cellList.get(position);
                Intent intent = new Intent();
                intent.putExtra(INIT_PARAM_IS_CHOOSED_CELL, true);
                // This putExtra overload needs Cell to be Parcelable or Serializable.
                intent.putExtra(INIT_PARAM_CELL, cell);
                setResult(RESULT_OK,intent);
                doBackwardAction();
            }
        });
    }

    /** 实例化adapter，并将其作为ListView 的 adapter */
    private void createAdapter() {
        adapter = new CellAdapter(this, cellList, geoData);
        cellListView.setAdapter(adapter);
    }


    private void addTextChangedListenerForEditTextCellName() {
        editTextCellName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                /* s.toString 在afterTextChanged()中，已完成变化，beforeTextStr 用于比较输入状态 */
                beforeTextStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips edits that leave the text unchanged. Typing "a" into an empty box compares
                // "a" with "" and searches by cellName "a"; deleting it again compares "" with "a"
                // and falls back to a coordinate search.
                if (!s.toString().equals(beforeTextStr)) {
                    keyWords = StringUtil.getNoSpaceTextFrom(editTextCellName);
                    final HashMap<String, String> paramMap = getParams(keyWords);
                    search(keyWords, paramMap);
                }
            }
        });
    }

    /**
     * Besides building the map, it sets isKeyWordsSearch and the keyword row, so it has to be
     * called before search, which reads that flag. A blank or whitespace-only keyword such as "  "
     * gives latitude/longitude params; anything else gives cellName only.
     */
    private HashMap<String, String> getParams(String keyWords) {
        final HashMap<String, String> paramMap = new HashMap<>();
        if (StringUtil.isNullOrWhiteSpace(keyWords)) {
            isKeyWordsSearch = false;
            paramMap.put("latitude", "" + latitude);
            paramMap.put("longitude", "" + longitude);
        } else {
            isKeyWordsSearch = true;
            paramMap.put("cellName", keyWords);
        }
        isShowKeywordsAsCellName(isKeyWordsSearch, keyWords);
        return paramMap;
    }


    /**
     * Does nothing, and leaves the list and dialog as they are, when there is no location and no
     * keyword. Otherwise the old list is cleared before the request goes out.
     */
    private void search(String words, HashMap<String, String> paramMap) {
        ZFBLog.e(TAG, "search_cell");
        if (!LocationUtils.isEmptyLocation() || isKeyWordsSearch) {
            cellList.clear();
            progressDialog.show();
            ZFBRequestSucceed<String> searchSuccessListener = new ZFBRequestSucceed<String>() {
                @Override public void onSucceed(String data) {
                    progressDialog.cancel();
                    ZFBLog.e(TAG, data);
                    getCellListFrom(JSONObject.parseObject(data));
                    // A blank cellList string leaves the cleared list in place, so the ERROR_DATA
                    // toast is followed by the no_data toast and the list is hidden.
                    if (cellList.isEmpty()) {
                        showBottomToast(getString(R.string.no_data));
                        cellListView.setVisibility(View.GONE);
                    } else {
                        cellListView.setVisibility(View.VISIBLE);
                        // isKeyWordsSearch and keyWords are read when the response arrives, so
                        // they reflect the latest getParams call.
                        adapter.update(cellList, isKeyWordsSearch, keyWords);
                    }
                }
            };

            ZFBRequestFailure searchFailListener = new ZFBRequestFailure() {
                @Override public void onFailure(int code) {
                    progressDialog.cancel();
                    // The mapped message is only logged; the user always sees the fixed
                    // CELL_SEARCH_FAILED text.
                    final String errorMsg = errorCodeMapping(code);
                    ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorMsg);
                    showBottomToast(CheckResultEnum.CELL_SEARCH_FAILED.getMsg());
                }

                @Override public String errorCodeMapping(int code) {
                    return RequestResultEnum.getMsgFromCode(code);
                }
            };


            final ZFBStringRequest searchRequest = new ZFBStringRequest(1, "https://api.rentpay.example/saturn/%s/search-community", searchSuccessListener, searchFailListener);
            searchRequest.setParamsData(paramMap);
            // Requests already tagged TAG are cancelled before this one is queued under the same
            // tag, so fast typing does not stack searches.
            ZFBApplication.getInstance().cancelPendingRequest(TAG);
            ZFBApplication.getInstance().addToRequestQueueWithTag(searchRequest, TAG);
        }
    }

    private void getCellListFrom(JSONObject jsonObject) {
        // cellList arrives as a JSON string inside the "data" object and is parsed a second time.
        String cellListString = jsonObject.getJSONObject("data").getString("cellList");
        if (StringUtil.isNullOrWhiteSpace(cellListString)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
        } else {
            // The TypeReference keeps the element type as Cell. cellList is reassigned to the new
            // list rather than filled in place.
            cellList = JSONObject.parseObject(cellListString, new TypeReference<List<Cell>>() {
            }.getType());
        }
    }

    /**
     * Shows the row with the keyword, or hides it and clears its text.
     */
    private void isShowKeywordsAsCellName(Boolean isShow, String keyWords) {
        if (isShow) {
            keywordsAsCellName.setVisibility(View.VISIBLE);
            keyWordsTextView.setText(keyWords);
        } else {
            keywordsAsCellName.setVisibility(View.GONE);
            keyWordsTextView.setText("");
        }
    }


    @Override protected void initHeadView() {

    }

    /**
     * Shared by the back key, the cancel button and both selection paths; it drops this screen's
     * pending searches before finishing.
     */
    @Override protected void doBackwardAction() {
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }


    @Click(R.id.tv_cancel)
    void onClickCancel() {
        doBackwardAction();
    }
    @Click(R.id.delete_search_words)
    void onDeleteSearchWords() {
        // This fires the TextWatcher, so clearing a non-empty box starts a coordinate search.
        editTextCellName.setText("");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After doBackwardAction, the super call still applies the default back handling.
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keys of the result extras read by the calling screen.
     */
    public static final String INIT_PARAM_CELL = "cell";
    public static final String INIT_PARAM_IS_CHOOSED_CELL = "isChoosedCell";
    public static final String INIT_PARAM_CELL_NAME = "cellName";
}
