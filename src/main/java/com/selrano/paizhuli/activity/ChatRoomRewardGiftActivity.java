/*
 * Lets the user pick a gift from a grid and pay it as a reward to an assistant, while a header
 * shows that assistant's profile. onCreate reads the reward context from the intent (personal
 * chat, dynamic, or otherwise order), loads the gift list, builds the grid, then starts a
 * background task that fetches the profile and fills the header views. Tapping a gift checks the
 * cached balance and either offers the top-up screen or confirms and calls doReward. doReward
 * posts the request and, on success, lowers the cached balance, posts a chat event and closes the
 * screen. One progress dialog serves both the profile load and the reward request, and rewardMoney
 * carries the chosen price from the confirm click to the response handler.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.RewardGiftAdapter;
import com.selrano.paizhuli.global.GiftMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.model.AssistantProfile;
import com.selrano.paizhuli.model.FrtGift;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MAssistantProfileReq;
import com.selrano.paizhuli.net.msg.MAssistantProfileRes;
import com.selrano.paizhuli.net.msg.MChatRewardReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.receive.ChatMessageEvent;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.FlowLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class ChatRoomRewardGiftActivity extends AbBaseActivity implements View.OnClickListener {
    private Activity activity;
    private MyApplication app;
    private AssistantProfile assistantProfile;
    /**
     * Decides which intent extras onCreate reads and which id the confirm click sends as linkId.
     */
    private String fromType = "";
    /**
     * Read only when fromType is neither the personal nor the dynamic reward type.
     */
    private Integer orderId;
    private Integer dynamicId;
    private Integer chatRoomId = 0;
    private Integer assistantId;
    private ImageView avatarImage;
    private TextView nameView;
    private TextView infoView;
    private FlowLayout serviceLayout;
    private String source = "";
    private RecyclerView recyclerView;
    private RewardGiftAdapter adapter;
    /**
     * Set by the gift confirm click just before doReward, then read by the success handler to
     * lower the cached balance.
     */
    private Double rewardMoney;
    private List<FrtGift> giftList;
    /**
     * One dialog instance for both network calls; on errors it is turned into an error alert
     * through changeAlertType instead of being dismissed.
     */
    private SweetAlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.title).setVisibility(View.GONE);
        setContentView(R.layout.reward_dialog);
        activity = this;
        app = (MyApplication) activity.getApplication();
        Intent intent = getIntent();
        source = intent.getStringExtra("source");

        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("Loading");
        progressDialog.setCancelable(false);
        fromType = intent.getStringExtra("fromType");
        // Missing int extras fall back to 0. In the order branch only orderId is read, so
        // assistantId keeps its initial null.
        if(MyConstant.REWARD_TYPE.REWARD_TYPE_PERSONAL.equals(fromType)){
            assistantId = intent.getIntExtra("assistantId",0);
            chatRoomId = intent.getIntExtra("chatRoomId",0);
        }else if(MyConstant.REWARD_TYPE.REWARD_TYPE_DYNAMIC.equals(fromType)){
            dynamicId = intent.getIntExtra("dynamicId",0);
            assistantId = intent.getIntExtra("assistantId",0);
        }else{
            orderId = intent.getIntExtra("orderId",0);
        }
        // Must run before initViews, because the adapter and the item click handler both take
        // giftList.
        getGiftDatas();
        initViews();
        // The background load ends in onPostExecute, which writes to views that initViews looked
        // up, so initViews must come first.
        LoadProfileTask loadTask = new LoadProfileTask();
        loadTask.execute();
    }

    /**
     *
     *  /拿到对应的控件
     *  /新建RewardGiftAdapter对应RecyclerView
     *  /RecyclerView的setLayoutManager()设置布局管理器
     *  /调用方法设置RecyclerView的Adapter
     *  /RecyclerView的addOnItemTouchListener()设置item的监听事件的代码
     *
     *
     * */
    private void initViews(){
        avatarImage = (ImageView)findViewById(R.id.iv_avatar);
        nameView = (TextView)findViewById(R.id.tv_assis_name);
        infoView = (TextView)findViewById(R.id.tv_assis_info);
        serviceLayout = (FlowLayout)findViewById(R.id.fl_service);


        //拿到对应的控件
        recyclerView = (RecyclerView) findViewById(R.id.rv_gift_list);
        //新建一个适配器
        adapter = new RewardGiftAdapter(activity, giftList);
        //RecyclerView的setLayoutManager()设置布局管理器
        GridLayoutManager manager = new GridLayoutManager(this,3);//两个参数1.上下文2.每行显示个数
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);//调用方法设置RecyclerView的Adapter


        //设置item短暂点击的监听事件，/RecyclerView的addOnItemTouchListener()设置item的监听事件的代码,。/,SimpleOnItemClick中的view是点击item的View视图，position是当前的item
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes giftList directly, the same list that was handed to the
                // adapter.
                final FrtGift gift = giftList.get(position);
                // The check uses the balance cached on the logged-in user, not a fresh server
                // value. For example, a balance of 5 and a gift price of 10 shows the top-up
                // prompt, while a balance of 10 lets the purchase go ahead.
                if(app.getLoginUser().getMoney()<gift.getGiftPrice()){
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText("您账户余额不足,是否前往充值？")
                            .setConfirmText("充值")
                            .setCancelText("取消")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Opens the wallet top-up screen on top of this one, which
                                    // stays open underneath.
                                    Intent intent = new Intent(activity, MyWalletTopUpActivity.class);
                                    startActivity(intent);
                                    sDialog.dismiss();
                                }
                            })
                            .setCancelClickListener((new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            }))
                            .show();
                }else{
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText("打赏金额为"+ToolsUtil.doubleTrans(giftList.get(position).getGiftPrice()==null?0:giftList.get(position).getGiftPrice().doubleValue())+"元,系统将从您账户中扣除对应的金额。")
                            .setConfirmText("确定")
                            .setCancelText("取消")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Kept in a field because the success handler runs later, in
                                    // the asynchronous HTTP callback.
                                    rewardMoney = gift.getGiftPrice() == null ? 0 : gift.getGiftPrice().doubleValue();
                                    // linkId is chatRoomId for the personal type, dynamicId for
                                    // the dynamic type, and orderId for every other type; the
                                    // Integer field is unboxed here.
                                    int linkId;
                                    if(MyConstant.REWARD_TYPE.REWARD_TYPE_PERSONAL.equals(fromType )){
                                        linkId = chatRoomId;
                                    }else if(MyConstant.REWARD_TYPE.REWARD_TYPE_DYNAMIC.equals(fromType )){
                                        linkId = dynamicId;
                                    }else{
                                        linkId = orderId;
                                    }
                                    // doReward only queues the request and returns, so the confirm
                                    // dialog closes while the progress dialog takes over.
                                    doReward(linkId,gift.getId(),assistantId);
                                    sDialog.dismiss();
                                }
                            })
                            .setCancelClickListener((new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            }))
                            .show();
                }
            }
        });
    }

    @Override
    public void onClick(View v){

    }

    /**
     * Builds the info line as "/age/height/weight" parts and then drops the first character. For
     * example, age 25 with no height or weight gives "/25岁", which becomes "25岁". With no parts at
     * all, the line reads "...".
     */
    private void showAssistantProfile() {
        String ageInfo = "";
        AssistantProfile sourceData = this.assistantProfile;
        if(sourceData != null){
            StringBuilder strings = new StringBuilder(ageInfo);
            // Only a positive age from MyDateUtil is shown; null or non-positive height and weight
            // are skipped.
            int age = MyDateUtil.getAgeByBirthday(sourceData.getBirthday());
            if(age > 0){
                strings.append("/").append(age).append("岁");
            }
            if(sourceData.getHeight() != null && sourceData.getHeight() > 0.0D){
                strings.append("/").append(ToolsUtil.doubleTrans(sourceData.getHeight())).append("厘米");
            }
            if(sourceData.getWeight() != null && sourceData.getWeight() > 0.0D){
                strings.append("/").append(ToolsUtil.doubleTrans(sourceData.getWeight())).append("公斤");
            }
            ageInfo = strings.toString();
        }
        ageInfo = ageInfo.length() == 0 ? "..." : ageInfo.substring(1);
        // serviceIds is parsed as a JSON array of objects, each holding a "pid" and a "sid" array.
        String serviceInfo = sourceData != null ? sourceData.getServiceIds() : "";
        nameView.setText(assistantProfile.getNickname());
        infoView.setText(ageInfo);

        // Each sid is resolved through ServiceMgr, and unknown ids are skipped. The pid picks both
        // the tag's text color and its background from the MyConstant maps.
        if(!AbStrUtil.isEmpty(serviceInfo)){
            // Any parse, cast or map-lookup error is caught and printed, and any tags added before
            // it stay in the layout.
            try{
                JSONArray serviceJson = JSON.parseArray(serviceInfo);
                int k = 0;
                while (k < serviceJson.size()){
                    JSONObject jsonObject = serviceJson.getJSONObject(k);
                    JSONArray sids = jsonObject.getJSONArray("sid");
                    Integer pid = jsonObject.getInteger("pid");
                    if(sids != null && sids.size() > 0){
                        for (Object id : sids) {
                            // The cast expects fastjson to have parsed each sid as an Integer.
                            Integer sid = (Integer) id;
                            AllService serviceObj = ServiceMgr.getInstance().getServiceById(activity,sid);
                            if(serviceObj != null){
                                LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.service3_item, null);
                                TextView textView = (TextView) layout.findViewById(R.id.tv_service_name);
                                textView.setText(serviceObj.getServiceName());
                                textView.setTextColor(activity.getResources().getColor(MyConstant.serviceColorMap.get(pid)));
                                textView.setBackgroundResource(MyConstant.serviceBgMap.get(pid));
                                serviceLayout.addView(layout);
                            }
                        }
                    }
                    k++;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Picasso shows the default avatar while loading and whenever loading fails.
        PicassoUtil.getPicasso(activity).load(PicassoUtil.getImageUrl(assistantProfile.getAvatar())).
                placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(avatarImage);
    }

    public void getGiftDatas() {
        // The list comes from the GiftMgr singleton and is shared with the adapter and the click
        // handler.
        giftList = GiftMgr.getInstance().getGiftList(activity);//获取礼物列表
    }

    /**
     * keyId becomes the request's linkId. The request goes through rewardReq before encoding and
     * is then posted as the "data" form field to SERVER_URL.
     */
    public void doReward(Integer keyId,Integer giftId,Integer assistantId){
        MChatRewardReq req = new MChatRewardReq();
        req.setToken(app.getLoginUser().getToken()); //用户令牌
        req.setLinkId(keyId); //关联ID
        req.setGiftId(giftId); //礼物ID
        req.setAssistantId(assistantId); //小秘书ID
        // Shown before the async call starts; each callback path either dismisses it or turns it
        // into an error alert.
        progressDialog.show();
        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(rewardReq(req))).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure turns the progress dialog into an error alert, and the screen
                // stays open.
                progressDialog.setTitleText("提示"). setContentText("打赏失败，请确保连接网络。").setConfirmText("确定").changeAlertType(SweetAlertDialog.ERROR_TYPE);
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            public void handleResponse(String response, int id) {
                if (!AbStrUtil.isEmpty(response)) {
                    try {
                        BaseRes res = MsgEncodeUtil.msgObjDecode(response, BaseRes.class);
                        // When UserTokenCheck.check returns false, this handler does nothing
                        // further here.
                        if (UserTokenCheck.check(activity, res.getRetCode())) {
                            if (res.getRetCode() != 0) {
                                // A non-zero retCode shows the server's own message in the error
                                // alert.
                                progressDialog.setTitleText("提示"). setContentText(res.getRetMsg()).setConfirmText("确定").changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            } else {
                                AbToastUtil.showToast(activity, "打赏成功");
                                // The balance is lowered only on the client. For example, a cached
                                // 50 minus a 10 reward stores 40 back through app.setUser.
                                Double surplusMoney = app.getLoginUser().getMoney();
                                User user = app.getLoginUser();
                                user.setMoney(surplusMoney - rewardMoney);
                                app.setUser(user);
                                // Notifies EventBus subscribers of the reward, with the amount
                                // formatted by ToolsUtil.doubleTrans.
                                EventBus.getDefault().post(new ChatMessageEvent("2", "打赏"+ToolsUtil.doubleTrans(rewardMoney)+"元"));
                                finish();
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        // Reached when decoding or handling the response throws, including a null
                        // result from the decode.
                        progressDialog.setTitleText("提示"). setContentText("服务请求异常，请确稍后再试。").setConfirmText("确定").changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }
                }else {
                    // An empty or null response body is treated as a failed reward.
                    progressDialog.setTitleText("提示"). setContentText("打赏失败，请稍后再试。").setConfirmText("确定").changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }
            }
        });
    }

    /** The request that doReward sends; RewardGiftActivity sends its own. */
    protected Object rewardReq(MChatRewardReq req) {
        return req;
    }

    /**
     * Runs a blocking HTTP call and is meant for the background thread. It returns 0 and stores
     * assistantProfile on success, the server's retCode when that is non-zero, and -1 on an I/O
     * error, an empty response or a decode error.
     */
    private int loadAssistantProfile() {
        MAssistantProfileReq req = new MAssistantProfileReq();
        // The profile request is sent with an empty token.
        req.setToken("");
        req.setAssistantId(assistantId);
        String response = null;
        try {
            // Uses a synchronous execute, so the calling thread waits until the body has been
            // read.
            response = OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build().execute().body().string();
        } catch (IOException e) {
            Log.e("RewardGiftActivity", "load area data error", e);
        }
        if(!AbStrUtil.isEmpty(response)){
            try{
                MAssistantProfileRes res = MsgEncodeUtil.msgObjDecode(response, MAssistantProfileRes.class);
                if(res.getRetCode() == 0){
                   assistantProfile = res.getAssistant();
                   return 0;
                }else{
                    Log.i("RewardGiftActivity", "load service data fail:" + res.getRetMsg());
                    return res.getRetCode();
                }
            }catch (Exception e){
                Log.e("RewardGiftActivity", "load service data exception", e);

            }
        }else{
            Log.i("RewardGiftActivity", "load service data error: response is empty");
        }
        return -1;
    }

    /**
     * Takes no parameters; its result is the code returned by loadAssistantProfile.
     */
    private class LoadProfileTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog covers the whole load.
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Integer doInBackground(String... params) {
            return loadAssistantProfile();
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            // Only code 0 fills the header. Any other code blanks the name and info, hides the
            // service tags and shows the default avatar.
            if(result == 0){
                showAssistantProfile();
            }else{
                nameView.setText("");
                infoView.setText("");
                serviceLayout.setVisibility(View.GONE);
                avatarImage.setImageResource(R.mipmap.default_avatar);
            }
            super.onPostExecute(result);
        }
    }
}
