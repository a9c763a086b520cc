/*
 * Shows the details of one refund record whose id arrives as the "orderId" string extra. Each
 * onResume re-reads the login user and calls loadData, which posts the encoded request with that
 * id and the token. On success showRefundInfo fills the header text views and gives the refund's
 * item list to a new list adapter.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.OrderRefundInfoXqAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.OrderRefundInfoXQ;
import com.selrano.paizhuli.model.OrderRefundInfoXqItem;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MGetOrderRefundInfoReq;
import com.selrano.paizhuli.net.msg.MGetOrderRefundInfoRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class BusiBackMoneyXQ extends AbBaseActivity{

    private Context context;
    private Activity activity;
    private MyApplication myApplication;
    private User user;
    private ImageButton backButton;
    /**
     * showRefundInfo does not fill these by their names: serialNumber gets the refund time,
     * bookDate the order id, shopName the table, and tableType the operator name.
     */
    TextView serialNumTitle, serialNumber, shopName, bookDate, tableType, refundAmount;
    OrderRefundInfoXqAdapter adapter;
    ListView listView;
    /**
     * Set by BusiBackMoneyParticulars to the refund record's id; loadData parses it with
     * Integer.valueOf, so it must be decimal integer text or loadData throws NumberFormatException
     * outside its try block.
     */
    private String orderId;
    List<OrderRefundInfoXqItem> itemList=new ArrayList<OrderRefundInfoXqItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busi_back_money_xq);
        // Read before initViews so it is already in place when onResume triggers the first
        // loadData.
        orderId= getIntent().getStringExtra("orderId");

        context = this;
        activity = this;
        myApplication = (MyApplication) activity.getApplication();
        user = myApplication.getLoginUser();
        initViews();
    }

    private void initViews() {
        serialNumTitle = (TextView) findViewById(R.id.tv_book_serial_num_title);
        serialNumber = (TextView) findViewById(R.id.tv_book_serial_number);
        shopName = (TextView) findViewById(R.id.tv_shop_name);
        bookDate = (TextView) findViewById(R.id.tv_book_date);
        tableType = (TextView) findViewById(R.id.tv_book_table_type);
        refundAmount = (TextView) findViewById(R.id.tv_back_qian);

        // The list gets an adapter only after a successful load, inside showRefundInfo.
        listView = (ListView) findViewById(R.id.list_view);
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Fills the header by string concatenation, for example refund money 50.0 becomes "合计退款金额:
     * <font color= '#fcbe5f'>50.0</font>", which Html.fromHtml renders with only the amount
     * colored.
     */
    private void showRefundInfo(OrderRefundInfoXQ frtBusiOrderReturn) {
        serialNumTitle.setText("退款流水号:" + frtBusiOrderReturn.getId());
        serialNumber.setText(frtBusiOrderReturn.getRefundTime());
        shopName.setText("桌台:" + frtBusiOrderReturn.getTableTypeName() + "-" + frtBusiOrderReturn.getTableName());
        bookDate.setText("订单号:" + frtBusiOrderReturn.getOrderId());
        tableType.setText("操作人:" + frtBusiOrderReturn.getOptName());
        String money = "合计退款金额: " + " <font color= '#fcbe5f'>" + frtBusiOrderReturn.getRefundMoney() + "</font>";
        refundAmount.setText(Html.fromHtml(money));
        // A new adapter is built on every call, so a reload from onResume replaces the item list
        // instead of appending to it.
        itemList = frtBusiOrderReturn.getItemList();
        adapter = new OrderRefundInfoXqAdapter(itemList, this);
        listView.setAdapter(adapter);
    }


    public void loadData() {
        MGetOrderRefundInfoReq req=new MGetOrderRefundInfoReq();
        // The parse happens here, before the network call, and on whatever thread called loadData.
        req.setRefundOrderId(Integer.valueOf(orderId));
        req.setToken(user.getToken());
        OkHttpUtils.post()
                .url(MyConstant.SERVER_URL)
                .addParams("data",MsgEncodeUtil.msgObjEncode(req))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response,id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On network failure only a toast is shown; the views keep what they showed
                // before.
                AbToastUtil.showToast(context,"数据加载失败，网络好像不稳定。");
            }

            public void handleResponse(String response, int id) {
                if(AbStrUtil.isEmpty(response)){
                    AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                }else{
                    // Any exception from decoding or from showRefundInfo is caught and ignored,
                    // leaving the screen as it was.
                    try {
                        MGetOrderRefundInfoRes res= MsgEncodeUtil.msgObjDecode(response, MGetOrderRefundInfoRes.class);
                        Log.e("OrderRefundListREQ", res.toString());
                        // A failed token check returns without touching the views.
                        if (UserTokenCheck.check(activity,res.getRetCode()) == false) {
                            return;
                        }
                        if(res.getRetCode()==0){
                            OrderRefundInfoXQ frtBusiOrderReturn=res.getFrtBusiOrderReturn();
                            showRefundInfo(frtBusiOrderReturn);
                        }else{
                            AbToastUtil.showToast(context,res.getRetMsg());
                        }

                    }catch (Exception e){

                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // loadData runs after onCreate and again each time the screen returns, so the details are
        // fetched anew with the current user's token.
        user = myApplication.getLoginUser();
        loadData();
    }
}
