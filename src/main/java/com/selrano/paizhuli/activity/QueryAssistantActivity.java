/*
 * Shows a searchable, pageable list of assistants fetched from the server, narrowed by keyword,
 * selected service ids, sort order, city, and optional sex, age, height and weight filters.
 * onCreate reads the starting service, sort order and search-focus option from the launching
 * intent, wires the views, then triggers the first refresh. Pull-to-refresh, search, sort changes,
 * applied filters and service selection all go through onRefresh, which requests page 1, while
 * scrolling to the end requests currentPage + 1. Both paths go through loadData, which builds one
 * request from the shared filter fields and posts it. The response handler replaces or appends
 * rows, updates currentPage and totalPage, and restores the pull-to-refresh and load-more
 * controls, each of which is switched off while the other kind of request is in flight.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.QueryAssistant2Adapter;
import com.selrano.paizhuli.global.AreaMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtAssistant;
import com.selrano.paizhuli.model.ServiceArea;
import com.selrano.paizhuli.net.msg.MQueryAssistantReq;
import com.selrano.paizhuli.net.msg.MQueryAssistantRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyStrUtil;
import com.selrano.paizhuli.util.anim.AnimationController;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as its own listener for pull-to-refresh, button clicks and adapter load-more requests, so
 * these handlers share the paging and filter fields directly.
 */
public class QueryAssistantActivity extends AbBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private ImageButton backButton;
    private ImageButton filterButton;
    private ImageButton queryButton;
    private EditText queryEdit;
    private Button sort1Button;
    private Button sort2Button;
    private Button selectServiceButton;
    private TextView selectedServiceText;

    private CardView filterPanel;
    private LinearLayout filterPanelLayout;
    private RadioGroup sexGroup;
    private Spinner ageSpinner;
    private Spinner heightSpinner;
    private Spinner weightSpinner;
    private Button filterOkButton;
    private Button filterResetButton;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private QueryAssistant2Adapter adapter;

    private MyApplication app;
    private Activity activity;
    private Context context;

    // 当前搜索的服务ID集合，多个之间用“,”分隔，全部服务时传空
    private String serviceIds;
    // 当前搜索的服务名称集合，多个之间用“,”分隔
    private String serviceName;
    private Integer pageIndex=0;
    // 查询关键词
    private String keyword = "";
    // 当前的排序方式，""表示默认，attention_num表示关注用户数最多排前，distance表示附近的人
    private String orderBy ="";

    /**
     * When true (intent extra isFindKey), initViews focuses the keyword box and keeps the soft
     * keyboard shown on entry.
     */
    private boolean findKeyMode = false;

    /**
     * Page number of the last successful response, 0 until one arrives; load-more asks for the
     * page after it.
     */
    private int currentPage = 0;
    /**
     * Page count reported by the last successful response, or 1 when it reports none or a
     * non-positive count; starting at 1 lets the first page pass loadData's bound check.
     */
    private int totalPage = 1;

    /**
     * Filter values sent with every request, null when unset; applying the panel stores an empty
     * string for sex when neither male nor female is checked, whereas reset stores null.
     */
    private String sex;
    private Integer ageFrom;
    private Integer ageTo;
    private Double heightFrom;
    private Double heightTo;
    private Double weightFrom;
    private Double weightTo;

    /**
     * Spinner labels; position i selects row i of ageRanges, so the two arrays must keep the same
     * length and order.
     */
    private String[] ageLabels = new String[]{"不限", "18岁 - 24岁","25岁 - 29岁","30岁 - 35岁","35岁以上"};
    /**
     * Each row is {from, to} and a null end leaves that side open, e.g. position 4 gives ageFrom
     * 35 with no upper bound and position 0 clears both.
     */
    private Integer[][] ageRanges = new Integer[][]{
        {null,null},
        {18,24},
        {25,29},
        {30,35},
        {35,null},
    };

    private String[] heightLabels = new String[]{"不限", "150厘米 - 154厘米","155厘米 - 159厘米","160厘米 - 164厘米","165厘米 - 169厘米",
            "170厘米 - 174厘米","175厘米 - 179厘米","180厘米以上"};
    /**
     * Same {from, to} layout as ageRanges, indexed by the height spinner position; position 7
     * gives heightFrom 180 with no upper limit.
     */
    private Double[][] heightRanges = new Double[][]{
            {null,null},
            {150D,154D},
            {155D,159D},
            {160D,164D},
            {165D,169D},
            {170D,174D},
            {175D,179D},
            {180D,null},
    };

    private String[] weightLabels = new String[]{"不限", "45公斤以下","45公斤 - 50公斤","50公斤 - 55公斤","55公斤 - 60公斤",
            "60公斤 - 65公斤","65公斤 - 70公斤","70公斤 - 75公斤","75公斤以上"};
    /**
     * Indexed by the weight spinner position; position 1 has only an upper bound, giving
     * weightFrom null and weightTo 45.
     */
    private Double[][] weightRanges = new Double[][]{
            {null,null},
            {null,45D},
            {45D,50D},
            {50D,55D},
            {55D,60D},
            {60D,65D},
            {65D,70D},
            {70D,75D},
            {75D,null},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_assistant);
        this.serviceIds = AbStrUtil.parseEmpty(getIntent().getStringExtra("serviceIds"));
        this.serviceName = AbStrUtil.parseEmpty(getIntent().getStringExtra("serviceName"));
        // An empty name falls back to the all-categories label later shown in selectedServiceText.
        if (AbStrUtil.isEmpty(this.serviceName)) {
            this.serviceName = "全部分类";
        }
        // orderBy is null when the extra is absent; setSortOrder in initViews then highlights the
        // first sort button and keeps that null for the request.
        this.orderBy = getIntent().getStringExtra("orderBy");
        this.findKeyMode = getIntent().getBooleanExtra("isFindKey", false);

        app = (MyApplication) getApplicationContext();
        activity = this;
        context = getBaseContext();

        // Views and the adapter must exist before onRefresh, which uses adapter and swipeRefresh.
        initViews();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off so reaching the list end cannot fire a page request while page
        // 1 is loading; the response, error or early-return path turns it back on.
        adapter.setEnableLoadMore(false);
        // Type 1 marks a refresh, which replaces the list starting from page 1.
        loadData(1,1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled until this page request finishes, so a refresh cannot
        // overlap it.
        swipeRefresh.setEnabled(false);
        // Type 2 marks a load-more; e.g. after page 2 has loaded, currentPage is 2 and page 3 is
        // requested.
        loadData(2, this.currentPage + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_filter:
                // The panel opens only when it is GONE; any other visibility closes it.
                if (this.filterPanel.getVisibility() == android.view.View.GONE) {
                    showFilterPanel();
                } else {
                    hideFilterPanel();
                }
                break;
            case R.id.btn_filter_ok:
                // 1 copies the panel's choices into the filter fields and reloads; 0 resets the
                // controls and fields without reloading, so the cleared filters take effect on the
                // next load.
                this.handleFilter(1);
                break;
            case R.id.btn_filter_reset:
                this.handleFilter(0);
                break;
            case R.id.ibtn_query:
                // The keyword is read only here, so typing alone does not change the query.
                keyword = queryEdit.getText().toString();
                queryEdit.clearFocus();

                // 显示或者隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(queryEdit, 2);
                // The keyboard is dismissed using the clicked view's window token before the list
                // reloads.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                onRefresh();
                break;
            case R.id.btn_select_service:
                Intent intent = new Intent(activity, SelectService3Activity.class);
                intent.putExtra("serviceIds", serviceIds);
                // Request code 1 is matched in onActivityResult, which receives the chosen ids and
                // names.
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_sort1:
                // attention_num and distance are the sort keys sent to the server; neither button
                // sets the default empty order.
                setSortOrder("attention_num");
                onRefresh();
                break;
            case R.id.btn_sort2:
                setSortOrder("distance");
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A cancelled selection or missing data leaves the current services and list
                // untouched.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    this.serviceIds = AbStrUtil.parseEmpty(data.getStringExtra("serviceIds"));
                    String names = AbStrUtil.parseEmpty(data.getStringExtra("serviceNames"));
                    // Empty ids mean all services, so the generic label is shown instead of the
                    // returned names.
                    if (AbStrUtil.isEmpty(this.serviceIds)) {
                        this.selectedServiceText.setText("全部服务");
                    } else {
                        this.selectedServiceText.setText(names);
                    }
                    onRefresh();
                }
                break;
        }
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        filterButton = (ImageButton) findViewById(R.id.ibtn_filter);
        filterButton.setOnClickListener(this);
        queryButton = (ImageButton) findViewById(R.id.ibtn_query);
        queryButton.setOnClickListener(this);

        sort1Button = (Button) findViewById(R.id.btn_sort1);
        sort1Button.setOnClickListener(this);
        sort2Button = (Button) findViewById(R.id.btn_sort2);
        sort2Button.setOnClickListener(this);
        selectServiceButton = (Button) findViewById(R.id.btn_select_service);
        selectServiceButton.setOnClickListener(this);

        queryEdit = (EditText) findViewById(R.id.et_query);
        queryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key takes the same path as the search button; returning
                // false leaves the event to default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    queryButton.performClick();
                }
                return false;
            }
        });
        selectedServiceText = (TextView) findViewById(R.id.tv_selected_service);

        filterPanel =(CardView) findViewById(R.id.filter_panel);
        filterPanelLayout =(LinearLayout) findViewById(R.id.ll_filter_panel);
        sexGroup =(RadioGroup) findViewById(R.id.rg_sex);
        ageSpinner =(Spinner) findViewById(R.id.spr_age);
        heightSpinner =(Spinner) findViewById(R.id.spr_height);
        weightSpinner =(Spinner) findViewById(R.id.spr_wight);

        // The three spinners show the label arrays, so their selected positions index the matching
        // range arrays in handleFilter.
        ArrayAdapter<String> aa1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,ageLabels);
        //设置样式
        aa1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        this.ageSpinner.setAdapter(aa1);

        ArrayAdapter<String> aa2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, heightLabels);
        //设置样式
        aa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        this.heightSpinner.setAdapter(aa2);

        ArrayAdapter<String> aa3 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, weightLabels);
        //设置样式
        aa3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        this.weightSpinner.setAdapter(aa3);

        filterOkButton = (Button) findViewById(R.id.btn_filter_ok);
        filterOkButton.setOnClickListener(this);
        filterResetButton = (Button) findViewById(R.id.btn_filter_reset);
        filterResetButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Starts empty; the first successful response fills it through setNewData.
        adapter = new QueryAssistant2Adapter(activity, new ArrayList<FrtAssistant>());
        // The adapter calls onLoadMoreRequested when the list reaches its end while load-more is
        // enabled.
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);

                try {
                    // The tapped row's assistant is read from the adapter's current data by
                    // position; any failure, such as a null cover album on the play button, is
                    // only printed.
                    final FrtAssistant assistant = (FrtAssistant)adapter.getData().get(position);
                    switch(view.getId()) {
                        case R.id.btn_book:
                            Intent intent1 = new Intent(context, AssistantInfoActivity.class);
                            // The book button passes the id converted by MyStrUtil.toInteger along
                            // with the nickname.
                            intent1.putExtra("assistantId", MyStrUtil.toInteger(assistant.getId()));
                            intent1.putExtra("nickname", assistant.getNickname());
                            startActivity(intent1);
                            break;
                        case R.id.ibtn_play:
                            Intent intent2 = new Intent(context, PlayVideoActivity.class);
                            // Plays the video of the assistant's cover album.
                            intent2.putExtra("path", assistant.getCoverAlbum().getVideo());
                            startActivity(intent2);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    final FrtAssistant assistant = (FrtAssistant)adapter.getData().get(position);
                    Intent intent1 = new Intent(context, AssistantInfoActivity.class);
                    // A tap on the row itself opens the same detail screen, passing the id as
                    // getId returns it.
                    intent1.putExtra("assistantId", assistant.getId());
                    intent1.putExtra("nickname", assistant.getNickname());
                    startActivity(intent1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Applies the starting service label and sort highlight from the intent before the first
        // load.
        this.selectedServiceText.setText(this.serviceName);
        setSortOrder(this.orderBy);

        if (this.findKeyMode) {
            queryEdit.setFocusable(true);
            queryEdit.setFocusableInTouchMode(true);
            queryEdit.requestFocus();
            // ALWAYS_VISIBLE asks the window to show the soft keyboard so typing can start at
            // once.
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Only distance highlights the second button; any other value, including null or an empty
     * string, highlights the first. The value is stored unchanged and is what the next request
     * sends.
     */
    private void setSortOrder(String orderBy) {
        if ("distance".equals(orderBy)) {
            sort1Button.setSelected(false);
            sort2Button.setSelected(true);
        } else {
            sort1Button.setSelected(true);
            sort2Button.setSelected(false);
        }
        this.orderBy = orderBy;
    }

    private void showFilterPanel() {
        // The visibility check makes repeated calls no-ops; the slide runs on the inner layout for
        // 300 ms with no delay.
        if (this.filterPanel.getVisibility() != android.view.View.VISIBLE) {
            new AnimationController().slideIn(this.filterPanelLayout, 300L, 0L, 1);
            this.filterPanel.setVisibility(android.view.View.VISIBLE);
            this.filterPanelLayout.setVisibility(android.view.View.VISIBLE);

        }
    }

    private void hideFilterPanel() {
        // Mirrors showFilterPanel: nothing happens if the panel is already GONE.
        if (this.filterPanel.getVisibility() != android.view.View.GONE) {
            new AnimationController().slideOut(this.filterPanelLayout, 300L, 0L, 1);
            this.filterPanel.setVisibility(android.view.View.GONE);
            this.filterPanelLayout.setVisibility(android.view.View.GONE);
        }
    }

    private void handleFilter(int type) {
        if (type == 1) {
            // Male maps to 1, female to 2, and any other checked button, or none, to an empty
            // string.
            if (this.sexGroup.getCheckedRadioButtonId() == R.id.rbtn_male) {
                this.sex = "1";
            } else if (this.sexGroup.getCheckedRadioButtonId() == R.id.rbtn_female) {
                this.sex = "2";
            } else {
                this.sex = "";
            }
            // e.g. age position 2 gives ageFrom 25 and ageTo 29; position 0 gives null for both.
            Integer[] ageRange = this.ageRanges[this.ageSpinner.getSelectedItemPosition()];
            this.ageFrom = ageRange[0];
            this.ageTo = ageRange[1];
            Double[] heightRange = this.heightRanges[this.heightSpinner.getSelectedItemPosition()];
            this.heightFrom = heightRange[0];
            this.heightTo = heightRange[1];
            Double[] weightRange = this.weightRanges[this.weightSpinner.getSelectedItemPosition()];
            this.weightFrom = weightRange[0];
            this.weightTo = weightRange[1];
            // Closes the panel, then reloads page 1 with the new filter values.
            hideFilterPanel();
            onRefresh();
        } else {
            // Resets the controls to the no-preference radio and the unrestricted first spinner
            // entry, matching the nulls set below.
            this.sexGroup.check(R.id.rbtn_no);
            this.ageSpinner.setSelection(0,true);
            this.heightSpinner.setSelection(0,true);
            this.weightSpinner.setSelection(0,true);
            this.sex =null;
            this.ageFrom = null;
            this.ageTo =null;
            this.heightFrom = null;
            this.heightTo = null;
            this.weightFrom = null;
            this.weightTo = null;
        }
    }

    private void loadData(final int type, final int pageNo) {
        // A page beyond the known total is not requested; e.g. with totalPage 3 and currentPage 3,
        // load-more asks for page 4 and just ends the list. The control reset is posted 200 ms
        // later rather than run at once.
        if (pageNo > totalPage) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (type == 1) {
                        swipeRefresh.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {
                        swipeRefresh.setEnabled(true);
                        adapter.loadMoreEnd();
                    }
                }
            }, 200);
            return;
        }

        MQueryAssistantReq reqObj = new MQueryAssistantReq();
        reqObj.setPageNo(pageNo);
        // Pages hold 20 rows; the server's totalPage decides when paging stops.
        reqObj.setPageSize(20);
        reqObj.setKey(this.keyword);
        reqObj.setOrderBy(this.orderBy);
        reqObj.setQueryServiceIds(this.serviceIds);

        // Filter fields go out as stored, null when unset or reset.
        reqObj.setSex(this.sex);
        reqObj.setAgeFrom(this.ageFrom);
        reqObj.setAgeTo(this.ageTo);
        reqObj.setHeightFrom(this.heightFrom);
        reqObj.setHeightTo(this.heightTo);
        reqObj.setWeightFrom(this.weightFrom);
        reqObj.setWeightTo(this.weightTo);

        // The current city id is added only when AreaMgr reports a current area.
        ServiceArea currArea = AreaMgr.getInstance().getCurrArea(context);
        if (currArea != null) {
            reqObj.setCityId(currArea.getId());
        }

        double[] lotlat = AreaMgr.getInstance().getLotLat(context);
        // Coordinates are sent only for distance sorting and only when neither value is 0;
        // otherwise a warning dialog is shown and the request still goes out without them.
        if ("distance".equals(this.orderBy)) {
            if (lotlat[0] != 0 && lotlat[1] != 0) {
                reqObj.setLongitude(lotlat[0]);
                reqObj.setLatitude(lotlat[1]);
            } else {
                SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText("温馨提示")
                        .setContentText("没有定位到您当前位置，不能搜索附近的人，请确认开启了定位权限并打开了GPS。")
                        .show();
            }
        }

        // The request object is encoded into the single data form parameter of a POST to the
        // server URL.
        OkHttpUtils
                .post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(reqObj))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // On network failure the control the caller disabled is re-enabled, and a
                        // failed load-more also marks the footer as failed.
                        if (type == 1) {
                            swipeRefresh.setRefreshing(false);
                            adapter.setEnableLoadMore(true);
                        } else {
                            swipeRefresh.setEnabled(true);
                            adapter.loadMoreFail();
                        }
                        AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                    }

                    public void handleResponse(String response, int i) {
                        // An empty body is treated as a failure.
                        if (AbStrUtil.isEmpty(response)) {
                            AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                            adapter.loadMoreFail();
                        } else {
                            try {
                                MQueryAssistantRes msgObj = MsgEncodeUtil.msgObjDecode(response, MQueryAssistantRes.class);

                                // A non-zero retCode is a server-side error whose message is shown
                                // as a toast.
                                if(msgObj.getRetCode() != 0) {
                                    AbToastUtil.showToast(context, msgObj.getRetMsg());
                                    adapter.loadMoreFail();
                                } else {
                                    List<FrtAssistant> newList = msgObj.getList();
                                    // Branching is on pageNo, not type: page 1 replaces the list,
                                    // later pages append, and an empty later page ends load-more.
                                    if (pageNo == 1) {
                                        adapter.setNewData(newList);
                                    } else {
                                        if (newList == null || newList.size() == 0) {
                                            adapter.loadMoreEnd();
                                        } else {
                                            adapter.addData(newList);
                                            adapter.loadMoreComplete();
                                        }
                                    }

                                    // 重新刷新列表
                                    adapter.notifyDataSetChanged();

                                    // currentPage advances only on success, so a failed load-more
                                    // asks for the same page next time.
                                    currentPage = pageNo;
                                    // e.g. a null or 0 totalPage resets it to 1, so no further
                                    // page is requested.
                                    if (msgObj.getTotalPage() != null && msgObj.getTotalPage() > 0) {
                                        totalPage = msgObj.getTotalPage();
                                    } else {
                                        totalPage = 1;
                                    }

                                    // The whole adapter list, all pages so far, is saved as JSON
                                    // under sp_show_data after each successful page.
                                    AbSharedUtil.putString(context, "sp_show_data", JSON.toJSONString(adapter.getData()));
                                }
                            } catch (Exception e) {
                                // Any exception while decoding or applying the response only marks
                                // load-more as failed.
                                adapter.loadMoreFail();
                            }
                        }

                        // 结束列表刷新
                        if (type == 1) {
                            // Runs after every response, good or bad: a refresh stops its spinner
                            // and re-enables load-more, while a load-more brings pull-to-refresh
                            // back.
                            swipeRefresh.setRefreshing(false);
                            adapter.setEnableLoadMore(true);
                        } else {
                            swipeRefresh.setEnabled(true);
                        }
                    }
                });
    }
}
