/*
 * Shows a shop's floor-plan image with one mark per table, coloured by booking state. The user
 * picks a table by tapping the zoomable plan or from a list screen, and the chosen table, date and
 * meal period are returned or forwarded. On each onResume, and after each date or meal-period
 * change, loadFloorImage downloads the plan on a worker thread and posts it to handler as message
 * 0, which stores the bitmap and requests the booking list. That reply arrives as message 1, where
 * tagPoints is rebuilt in the same order as tables and the marks are painted onto the plan; the
 * image click listener relies on that shared index order to map a touched region to its table.
 */
package com.selrano.paizhuli.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtTableInfo;
import com.selrano.paizhuli.net.msg.GetBookTableListRes;
import com.selrano.paizhuli.net.msg.GetHtTableBookListReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.view.overtag.OverTagPoint;
import com.selrano.paizhuli.view.overtag.PinchImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.feezu.liuli.timeselector.TimeSelector;

/**
 * 在线选择餐台界面
 */
public class CySelectTableActivity extends AbBaseActivity implements View.OnClickListener {
    /**
     * Shared-preference keys for the current shop's numeric id, its name and the path of its
     * seat-plan image; the id goes into the booking request and the plan path is appended to the
     * image base URL.
     */
    private static final String BUSI_ID = "bs_current_shop_id";
    private static final String BUSI_NAME = "bs_current_shop";
    private static final String BUSI_TABLE_PLAN = "bs_current_shop_seat_plan";
    /**
     * Zoomable view that shows the plan with marks; its current matrix is used to convert a tap
     * back into plan-image coordinates.
     */
    PinchImageView pinchImage;
    float density;
    /**
     * 上下文
     */
    private Context context;
    private AppCompatActivity activity;
    private MyApplication app;

    private Handler uiHandler;

    /**
     * 视图
     */
    private TextView titleView;
    private ImageButton backButton;
    private Button selectTableButton;
    private TextView dateView;
    private TextView tableNoView;
    private TextView minChangeView;
    private Button submitButton;
    private RadioGroup categoryGroup;
    private RadioButton lunchButton;
    private RadioButton dinnerButton;
    private RadioButton teaButton;
    // 时间选择
    private TimeSelector timeSelector;

    /**
     * 数据变量
     */
    private boolean ready = false;
    /**
     * Tells submitSelection where to send the result: "Cart", any other non-empty value, or
     * empty/null, each taking a different branch.
     */
    private String sourceFrom = "start";
    /**
     * Booking state handed through to the list screen and the result intent, with "0" used
     * whenever none was supplied.
     */
    private String bookStatus = "0";
    private String tableId;
    private String tableName;
    /**
     * Meal period sent with the booking request: "1" for lunch, "2" for dinner, "3" for tea, or
     * empty when no radio button matches.
     */
    private String category = "1";
    private String bookDay;
    /**
     * Relative path of the plan image, read in initData before the first onResume so
     * loadFloorImage has it when it runs.
     */
    private String seatPlan = "";
    private String tableType;
    private Double minCharge;
    private String tipText;
    private String tableRemark;
    /**
     * When this is "2", only tables that are not free ("0") can be picked, and the minimum-charge
     * text is replaced by a fixed label; any other value allows only free tables.
     */
    public String spinnerTableType = "1";

    /**
     * Hit regions and mark positions, kept at the same indexes as tables so a match at index ii
     * refers to tables.get(ii); created in initData and refilled on each message 1.
     */
    ArrayList<OverTagPoint> tagPoints = null;
    List<FrtTableInfo> tables = null;
    /**
     * Mutable copy of the downloaded plan; message 1 draws the marks straight onto it and then
     * shows it.
     */
    Bitmap floorBitmap = null;

    /**
     * Created on the thread that builds the activity, so messages posted from the download thread
     * and the network callback run their UI work there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 0 carries the decoded plan; the booking list is requested only after the
                // image exists, because message 1 draws onto floorBitmap.
                case 0:
                    floorBitmap = (Bitmap) msg.obj;
                    loadTableBookList();
                    break;
                case 1:
                    if (tagPoints != null)
                        tagPoints.clear();
                    // The previous hit regions are cleared before the new list is stored, so the
                    // indexes of tagPoints and tables stay aligned.
                    tables = (List<FrtTableInfo>) msg.obj;

                    Bitmap base = floorBitmap;
                    // Both icons are scaled to 25x25 by loadScaledBitmap before drawing.
                    Bitmap markYesIcon = loadScaledBitmap(R.mipmap.select_yes);
                    Bitmap markNoIcon = loadScaledBitmap(R.mipmap.select_no);

                    Canvas canvas = new Canvas(base);

                    for (FrtTableInfo table : tables) {
                        // The touch region is a comma-separated "left,top,right,bottom" string in
                        // plan pixels, for example "10, 20, 110, 80" gives left 10, top 20, right
                        // 110, bottom 80; the mark point is a comma-separated "x,y" pair whose
                        // doubles are truncated to int.
                        String[] rect = table.getTouchRegion().split(",");
                        int rectleft = Integer.valueOf(rect[0].trim());
                        int recttop = Integer.valueOf(rect[1].trim());
                        int rectright = Integer.valueOf(rect[2].trim());
                        int rectbottom = Integer.valueOf(rect[3].trim());

                        String[] point = table.getMarkPoint().split(",");
                        double dpx = Double.valueOf(point[0].trim());
                        double dpy = Double.valueOf(point[1].trim());
                        OverTagPoint pt = new OverTagPoint(rectleft, recttop, rectright, rectbottom, (int) dpx, (int) dpy);
                        tagPoints.add(pt);
                        Bitmap drawMark = null;
                        // Statuses "1", "2" and "3" get the red no mark; every other value,
                        // including "0" for free, gets the yes mark.
                        if ("1".equals(table.getBookStatus()) ||//非空闲状态都使用这个红色的No
                                "2".equals(table.getBookStatus()) ||
                                "3".equals(table.getBookStatus())) {
                            drawMark = markNoIcon;
                        } else {
                            drawMark = markYesIcon;
                        }
                        // The icon is shifted 10 px left and 20 px up from the mark point, so the
                        // point falls inside the 25x25 icon rather than at its corner.
                        canvas.drawBitmap(drawMark, pt.getDrawx() - 10, pt.getDrawy() - 20, null);
                    }

                    // The same bitmap object is set again after drawing, so the view shows the
                    // marked plan.
                    pinchImage.setImageBitmap(floorBitmap);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }
        setContentView(R.layout.cy_busi_select_table_activity);


        // The screen density is read once here and kept in the density field.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;

        activity = this;
        context = this;
        app = (MyApplication) getApplication();
        uiHandler = new Handler();

        // Missing extras come back as null for strings and 0 for minChange; bookStatus and
        // category are given "0" and "1" when absent, and the catch also resets bookStatus to "0".
        try {
            tableId = this.getIntent().getStringExtra("tableId");
            tableName = this.getIntent().getStringExtra("tableName");
            bookDay = this.getIntent().getStringExtra("bookDay");
            tableType = this.getIntent().getStringExtra("tableType");
            minCharge = this.getIntent().getDoubleExtra("minChange", 0);
            sourceFrom = this.getIntent().getStringExtra("sourceFrom");
            bookStatus =this.getIntent().getStringExtra("bookStatus") == null ? "0" : this.getIntent().getStringExtra("bookStatus");
            tableRemark = getIntent().getStringExtra("tableRemark");
            spinnerTableType = this.getIntent().getStringExtra("spinnerTableType");
            category = this.getIntent().getStringExtra("tableCategory") == null ? "1" : this.getIntent().getStringExtra("tableCategory");
        } catch (Exception e) {
            bookStatus = "0";
        }

        // initViews runs first because initData writes into the views it looks up; both run before
        // onResume starts the first image download.
        initViews();
        initData();
    }

    /**
     * Reloads the plan and bookings each time the screen returns, for example after the list
     * screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadFloorImage();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_title);
        pinchImage = (PinchImageView) findViewById(R.id.overSurfaceView);
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        selectTableButton = (Button) findViewById(R.id.btn_select_table);
        selectTableButton.setOnClickListener(this);
        dateView = (TextView) findViewById(R.id.tv_select_date);
        dateView.setOnClickListener(this);
        tableNoView = (TextView) findViewById(R.id.tv_table_no);
        minChangeView = (TextView) findViewById(R.id.tv_minChange);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // The selector allows dates from now through six days ahead; choosing one replaces bookDay
        // and reloads the plan and bookings for that date.
        timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                bookDay = time;
                dateView.setText(bookDay);
                loadFloorImage();
            }
        }, AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm"), AbDateUtil.getCurrentDateByOffset("yyyy-MM-dd HH:mm", Calendar.DATE, 6));
        // Year-month-day mode, so only the date part is picked even though the range bounds carry
        // hours and minutes.
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setIsLoop(true);
        timeSelector.setTitle("选择日期");

        categoryGroup = (RadioGroup) findViewById(R.id.radioGroup_category);
        lunchButton = (RadioButton) findViewById(R.id.rbtn_lunch);
        // Lunch or dinner is pre-checked from the incoming category; for "3" no button is checked
        // here.
        if ("1".equals(category)) {
            lunchButton.setChecked(true);
        }
        dinnerButton = (RadioButton) findViewById(R.id.rbtn_dinner);
        if ("2".equals(category)) {
            dinnerButton.setChecked(true);
        }
        teaButton = (RadioButton) findViewById(R.id.rbtn_tea);
        // Each change of meal period sets category and reloads the plan and bookings, so the marks
        // reflect that period.
        categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (lunchButton.getId() == checkedId) {
                    category = "1";
                } else if (dinnerButton.getId() == checkedId) {
                    category = "2";
                } else if (teaButton.getId() == checkedId) {
                    category = "3";
                } else {
                    category = "";
                }

                loadFloorImage();
            }
        });

        pinchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * 在点击事件中获取image的matrix，然后getValues()，在mValues中分别存储着一下矩阵信息
                 * MSCALE_X = 0;  MSKEW_X = 1;   MTRANS_X = 2;
                 * MSKEW_Y  = 3;  MSCALE_Y = 4;  MTRANS_Y = 5;
                 * MPERSP_0 = 6;  MPERSP_1 = 7;  MPERSP_2 = 8;
                 * 从mValues获取缩放比例： mValues[0]; image在编辑前后的缩放比例为mValues[0]:1
                 * 从mValues获取偏移距离：x：mValues[2]  y：mValues[5]
                 */
                Matrix matrix = pinchImage.getCurrentImageMatrix(new Matrix());

                float[] mValues = new float[9];
                matrix.getValues(mValues);
                // 当前缩放比例
                float scale = mValues[0];
                // 当前Matrix下的偏移量
                float transX = mValues[2];
                float transY = mValues[5];

                // 获取点击位置在原始图片上的坐标
                float x = 1 / scale * (PinchImageView.x - transX);
                // Together with the previous line, this inverts the view matrix: with scale 2,
                // transX 100 and a tap at screen x 300, the plan x is (300 - 100) / 2 = 100; the
                // tap position is read from static fields on PinchImageView.
                float y = 1 / scale * (PinchImageView.y - transY);
                String clickInfo = "matrix -> " + matrix + "\nreal axis -> x:" + x + "  y:" + y;
                // 获取点击屏幕事件之前已经被编辑上的点
                if (tagPoints != null && tagPoints.size() > 0 && tables != null && tables.size() > 0) {
                    // Every region is tested and the loop does not stop at a match, so if regions
                    // overlap, each matching table is processed and the last one leaves its values
                    // in the fields.
                    for (int ii = 0; ii < tagPoints.size(); ii++) {
                        OverTagPoint mp = tagPoints.get(ii);
                        int rectLeft = mp.getLeftx();
                        int rectRight = mp.getRightx();
                        int rectTop = mp.getLefty();
                        int rectBottom = mp.getRighty();

                        // Strict comparisons, so a tap exactly on a region edge selects nothing.
                        if (x > rectLeft && x < rectRight && y > rectTop && y < rectBottom) {
                            FrtTableInfo table = tables.get(ii);

                            if (spinnerTableType != null && spinnerTableType.length() > 0 && spinnerTableType.equals("2")) {
                                //如果只能送至已被预订桌台，此时不屏蔽已被预订桌台
                                if (!"0".equals(table.getBookStatus())) { //不屏蔽已被预订桌台
                                    // In this mode a booked table is accepted and its id, name,
                                    // type, remark and minimum charge become the current
                                    // selection.
                                    tableNoView.setText(tables.get(ii).getName());
                                    tableId = table.getId() + "";
                                    tableName = table.getName();
                                    // A missing minimum charge is treated as 0.0 so later
                                    // comparisons and formatting get a number.
                                    minCharge = table.getMinCharge() == null ? 0.0 : table.getMinCharge().doubleValue();
                                    tableType = table.getTableType().getName();
                                    tableRemark = table.getRemarks();

                                    if (tableType == null) {
                                        tableNoView.setText(tableName);
                                    } else {
                                        if ("".equals(tableName)) {
                                            tableNoView.setText("请选择您需要的座位");
                                        } else {
                                            tableNoView.setText(tableType + "-" + tableName);
                                        }
                                    }

                                    // tipText is built here, but the label shows the fixed text
                                    // instead, as in every spinnerTableType "2" branch.
                                    tipText = "该桌台最低消费<font color=\"#9912b4\">xxx</font>元";
                                    tipText = tipText.replace("xxx", ToolsUtil.doubleTrans2(minCharge));
                                    minChangeView.setText("即时出品");

                                    AbToastUtil.showToast(context, "已选择桌台【" + tableName + "】");
                                } else {
                                    Toast.makeText(activity, "只能送至已被预订桌台", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // In normal mode only free tables (status "0") can be selected;
                                // others show a toast naming the table.
                                if ("0".equals(table.getBookStatus())) {
                                    tableNoView.setText(tables.get(ii).getName());
                                    tableId = table.getId() + "";
                                    tableName = table.getName();
                                    minCharge = table.getMinCharge() == null ? 0.0 : table.getMinCharge().doubleValue();
                                    tableType = table.getTableType().getName();
                                    if (tableType == null) {
                                        tableNoView.setText(tableName);
                                    } else {
                                        if ("".equals(tableName)) {
                                            tableNoView.setText("请选择您需要的座位");
                                        } else {
                                            tableNoView.setText(tableType + "-" + tableName);
                                        }
                                    }

                                    tableRemark = table.getRemarks();
                                    tipText = "该桌台最低消费<font color=\"#9912b4\">xxx</font>元";
                                    tipText = tipText.replace("xxx", ToolsUtil.doubleTrans2(minCharge));
                                    // The text depends on two things: whether there is a minimum
                                    // charge above 0, and whether a remark exists, which is
                                    // inserted as the suggested number of people; for example a
                                    // charge of 300 and remark "6" give the charge line followed
                                    // by the "about 6 people" part.
                                    if (minCharge > 0) {
                                        if ("".equals(tableRemark) || tableRemark == null) {
                                            minChangeView.setText(Html.fromHtml(tipText));
                                        } else {
                                            tipText = "该桌台最低消费<font color=\"#9912b4\">xxx</font>元,适合<font color=\"#9912b4\">xx</font>人左右";
                                            tipText = tipText.replace("xxx", ToolsUtil.doubleTrans2(minCharge));
                                            // "xxx" is replaced before "xx"; in the reverse order
                                            // the "xx" replacement would eat part of the charge
                                            // placeholder.
                                            tipText = tipText.replace("xx", tableRemark);
                                            minChangeView.setText(Html.fromHtml(tipText));
                                        }
                                    } else {
                                        if ("".equals(tableRemark) || tableRemark == null) {
                                            minChangeView.setText("该桌台没有最低消费。");
                                        } else {
                                            String strMessage = "该桌台没有最低消费。适合<font color=\"#9912b4\">xx</font>人左右";
                                            strMessage = strMessage.replace("xx", tableRemark);
                                            minChangeView.setText(Html.fromHtml(strMessage));
                                        }
                                    }
                                    AbToastUtil.showToast(context, "已选择桌台【" + tableName + "】");
                                } else {
                                    Toast.makeText(activity, tables.get(ii).getName() + "桌台已被预订", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The shop name is read but not used further in this method; the seat-plan path read next
        // feeds loadFloorImage.
        String bsShopName = AbSharedUtil.getString(context, BUSI_NAME, "");
        seatPlan = AbSharedUtil.getString(context, BUSI_TABLE_PLAN, "");

        titleView.setText("选择桌台");
        // Without an incoming table id, placeholder texts are shown; otherwise the passed-in table
        // is displayed with the same text rules as a tap on the plan.
        if (tableId == null || "".equals(tableId)) {
            tableNoView.setText("请选择您需要的座位");
            minChangeView.setText("该桌台没有最低消费。");
        } else {
            if (tableType == null) {
                tableNoView.setText(tableName);
            } else {
                if ("".equals(tableName)) {
                    tableNoView.setText("请选择您需要的座位");
                } else {
                    tableNoView.setText(tableType + "-" + tableName);
                }
                // This unconditional set overrides the branch above, so an empty name still shows
                // as "type-".
                tableNoView.setText(tableType + "-" + tableName);
            }

            tipText = "该桌台最低消费<font color=\"#9912b4\">xxx</font>元";
            tipText = tipText.replace("xxx", ToolsUtil.doubleTrans2(minCharge));

            // minCharge is unboxed in the comparison below; getDoubleExtra in onCreate gives it 0
            // when absent.
            if (spinnerTableType != null && spinnerTableType.length() > 0 && spinnerTableType.equals("2")) {
                minChangeView.setText("即时出品");
            } else if (minCharge > 0) {
                if ("".equals(tableRemark) || tableRemark == null) {
                    minChangeView.setText(Html.fromHtml(tipText));
                } else {
                    tipText = "该桌台最低消费<font color=\"#9912b4\">xxx</font>元,适合<font color=\"#9912b4\">xx</font>人左右";
                    tipText = tipText.replace("xxx", ToolsUtil.doubleTrans2(minCharge));
                    tipText = tipText.replace("xx", tableRemark);
                    minChangeView.setText(Html.fromHtml(tipText));
                }
            } else {
                if ("".equals(tableRemark) || tableRemark == null) {
                    minChangeView.setText("该桌台没有最低消费。");
                } else {
                    String strMessage = "该桌台没有最低消费。适合<font color=\"#9912b4\">xx</font>人左右";
                    strMessage = strMessage.replace("xx", tableRemark);
                    minChangeView.setText(Html.fromHtml(strMessage));
                }
            }

        }

        // With no date passed in, today's date is used so the first booking request has a day.
        if (bookDay == null || "".equals(bookDay)) {
            bookDay = AbDateUtil.getCurrentDate("yyyy-MM-dd");
        }
        dateView.setText(bookDay);

        // Created here, before any network reply can arrive, since message 1 adds to this list.
        tagPoints = new ArrayList<>();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_select_table:
                // Opens the list screen with the current selection and date; its result comes back
                // through onActivityResult with request code 1.
                intent = new Intent(activity, BusiSelectTableListActivity.class);
                intent.putExtra("tableId", tableId);
                intent.putExtra("tableName", tableName);
                intent.putExtra("bookDay", dateView.getText().toString());
                intent.putExtra("tableStatus", bookStatus == null ? "0" : bookStatus);
                intent.putExtra("spinnerTableType", spinnerTableType == null ? "" : spinnerTableType);
                intent.putExtra("mCurrentCategory", category);
                intent.putExtra("busiType","dishes");//表示为点菜的选择桌台
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_select_date:
                timeSelector.show();
                break;
            case R.id.btn_submit:
                // Uses the field values as they are now, which a tap, the list screen or the date
                // picker may have changed.
                submitSelection(tableId, bookDay,category);
                break;
            default:
                break;
        }
    }

    /**
     * 提交选择
     *
     * @param category 就餐时段
     */
    private void submitSelection(String tableId, String bookDay, String category) {
        // The checks run in order (date, then table, then meal period), and only the first missing
        // item is reported before returning.
        if (AbStrUtil.isEmpty(bookDay)) {
            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("您还没有选预订日期。")
                    .show();
            return;
        }
        if (AbStrUtil.isEmpty(tableId)) {
            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("您还没有选择桌台。")
                    .show();
            return;
        }
        if (AbStrUtil.isEmpty(category)) {
            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("您还没有选择就餐时段。")
                    .show();
            return;
        }

        // Redirect
        if (!"".equals(sourceFrom) && sourceFrom != null) {
            // With "Cart", only the selection is returned; other non-empty sources also get the
            // static cartMap of CyBusiOrderDishesActivity under "cartList".
            if ("Cart".equals(sourceFrom)) {
                Intent intent = new Intent();
                intent.putExtra("tableId", tableId);
                intent.putExtra("tableName", tableName);
                intent.putExtra("tableType", tableType);
                intent.putExtra("tableRemark", tableRemark);
                intent.putExtra("bookDay", bookDay);
                intent.putExtra("minChange", minCharge);
                intent.putExtra("bookStatus", bookStatus == null ? "0" : bookStatus);
                intent.putExtra("spinnerTableType", spinnerTableType == null ? "" : spinnerTableType);
                intent.putExtra("mCurrentCategory", category);
                setResult(RESULT_OK, intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("cartList", CyBusiOrderDishesActivity.cartMap);
                intent.putExtra("tableId", tableId);
                intent.putExtra("tableName", tableName);
                intent.putExtra("tableType", tableType);
                intent.putExtra("tableRemark", tableRemark);
                intent.putExtra("bookDay", bookDay);
                intent.putExtra("minChange", minCharge);
                intent.putExtra("bookStatus", bookStatus == null ? "0" : bookStatus);
                intent.putExtra("spinnerTableType", spinnerTableType == null ? "" : spinnerTableType);
                intent.putExtra("mCurrentCategory", category);
                setResult(RESULT_OK, intent);
            }
        } else {
            // With no source, the ordering screen is started directly, and spinnerTableType
            // defaults to "1" here instead of "".
            Intent intent = new Intent(activity, CyBusiOrderDishesActivity.class);
            intent.putExtra("tableId", tableId);
            intent.putExtra("tableName", tableName);
            intent.putExtra("tableType", tableType);
            intent.putExtra("tableRemark", tableRemark);
            intent.putExtra("bookDay", bookDay);
            intent.putExtra("bookStatus", bookStatus);
            intent.putExtra("minChange", minCharge);
            intent.putExtra("spinnerTableType", spinnerTableType == null ? "1" : spinnerTableType);
            intent.putExtra("mCurrentCategory", category);
            startActivity(intent);
        }
        // Reached on every path that passes validation, so the screen closes after returning or
        // forwarding the selection.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        tableId = data.getStringExtra("tableId");
                        tableName = data.getStringExtra("tableName");
                        tableType = data.getStringExtra("tableType");
                        tableRemark = data.getStringExtra("tableRemark");
                        // The list screen returns the meal period under "tableCategory", which
                        // replaces category and may be null if it is not supplied.
                        category = data.getStringExtra("tableCategory");
                        if (tableType == null) {
                            tableNoView.setText(tableName);
                        } else {
                            tableNoView.setText(tableType + "-" + tableName);
                        }
                        // minCharge becomes 0 when the extra is absent, which selects the
                        // no-minimum text below.
                        minCharge = data.getDoubleExtra("minChange", 0);
                        tipText = "该桌台最低消费<font color=\"#9912b4\">xxx</font>元";
                        tipText = tipText.replace("xxx", ToolsUtil.doubleTrans2(minCharge));
                        if (spinnerTableType != null && spinnerTableType.length() > 0 && spinnerTableType.equals("2")) {
                            minChangeView.setText("即时出品。");
                        } else {
                            if (data.getDoubleExtra("minChange", 0) > 0) {
                                // Unlike the other text branches, this check does not test for
                                // null, so a null remark goes to the replace branch.
                                if ("".equals(tableRemark)) {
                                    minChangeView.setText(Html.fromHtml(tipText));
                                } else {
                                    tipText = "该桌台最低消费<font color=\"#9912b4\">xxx</font>元,适合<font color=\"#9912b4\">xx</font>人左右";
                                    tipText = tipText.replace("xxx", ToolsUtil.doubleTrans2(minCharge));
                                    tipText = tipText.replace("xx", tableRemark);
                                    minChangeView.setText(Html.fromHtml(tipText));
                                }
                            } else {
                                if ("".equals(tableRemark) || tableRemark == null) {
                                    minChangeView.setText("该桌台没有最低消费。");
                                } else {
                                    String strMessage = "该桌台没有最低消费。适合<font color=\"#9912b4\">xx</font>人左右";
                                    strMessage = strMessage.replace("xx", tableRemark);
                                    minChangeView.setText(Html.fromHtml(strMessage));
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 加载预订信息
     */
    private void loadTableBookList() {
        // The request is keyed by shop id, booking day and meal period; a missing shop id is sent
        // as 0.
        GetHtTableBookListReq req = new GetHtTableBookListReq();
        req.setBusiId(AbSharedUtil.getInt(context, BUSI_ID, 0));
        req.setBookDay(bookDay);
        // A null category, or the empty string set by the radio listener, is sent as "1", lunch.
        req.setCateringType(category != "" && category != null ? category : "1");

        // The request object is encoded into a single "data" form field and posted to the server
        // URL, and the reply is decoded with the same utility.
        OkHttpUtils.post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (AbStrUtil.isEmpty(response)) {
                            AbToastUtil.showToast(context, "数据加载失败，请稍后再试");
                        } else {
                            try {
                                GetBookTableListRes res = MsgEncodeUtil.msgObjDecode(response, GetBookTableListRes.class);
                                // A non-zero return code shows the server message and leaves the
                                // current marks as they are.
                                if (res.getRetCode() != 0) {
                                    AbToastUtil.showToast(context, res.getRetMsg());
                                } else {
                                    List<FrtTableInfo> tables = res.getList();

                                    // The list goes through message 1 instead of being drawn here,
                                    // so drawing and tagPoints updates happen in handler.
                                    Message msg = handler.obtainMessage();
                                    msg.obj = tables;
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                // Decoding errors and errors thrown while reading the reply end
                                // here with a toast and a log entry.
                                AbToastUtil.showToast(context, "数据加载失败，请稍后再试");

                                Log.e("CySelectTableActivity", "GetTableBookList error", e);
                            }
                        }
                    }
                });
    }

    /**
     * 加载背景图
     */
    private void loadFloorImage() {
        // A plain thread is used because the synchronous execute call below blocks until the image
        // has downloaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The plan URL is the image base URL plus the seat-plan path from preferences.
                String path = MyConstant.IMAGE_URL + seatPlan;
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().get().url(path).build();
                try {
                    Response response = client.newCall(request).execute();
                    // Non-success status codes are ignored, so the previous plan and marks stay on
                    // screen.
                    if (response.isSuccessful()) {
                        Bitmap b0 = BitmapFactory.decodeStream(response.body().byteStream());
                        // The decoded image is immutable, and the copy is what lets handler case 0
                        // draw marks on it. decodeStream returns null for data that is not an
                        // image, and such a response is dropped quietly.
                        if (b0 == null) {
                            return;
                        }
                        Bitmap btmp = b0.copy(Bitmap.Config.ARGB_8888, true);

                        // The bitmap is handed to handler as message 0, which continues with the
                        // booking request.
                        Message msg = handler.obtainMessage();
                        msg.obj = btmp;
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    // Network failures are only printed, so no booking request follows a failed
                    // image download.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 加载图标并缩放为25x25
     */
    private Bitmap loadScaledBitmap(int rid) {
        // Decodes a drawable and rescales it to exactly 25x25 px; for a 50x40 icon the factors are
        // 0.5 and 0.625.
        Bitmap plusBitmap = BitmapFactory.decodeResource(getResources(), rid);// 加载图片bitmap
        int width = plusBitmap.getWidth();
        int height = plusBitmap.getHeight();
        Log.e("width", "width:" + width);
        Log.e("height", "height:" + height);
        int newWidth = 25;
        int newHeight = 25;
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        // createBitmap applies the scale matrix with filtering, producing the resized icon that
        // message 1 draws.
        Bitmap bitmap = Bitmap.createBitmap(plusBitmap, 0, 0, width, height, matrix, true);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        Log.e("newWidth", "newWidth" + width);
        Log.e("newHeight", "newHeight" + height);
        return bitmap;
    }
}
