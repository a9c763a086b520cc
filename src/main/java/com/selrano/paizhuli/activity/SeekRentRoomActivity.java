/*
 * Shows one assistant's room. The screen has a header with the avatar and follow state, an image
 * or video of the room, an HTML description, today's booked hours, a reward counter and a live
 * chat room. onCreate parses the room record from the intent. If a logged-in user passes the token
 * check, it registers the Handler with LiveKit, wires the views, binds the data and joins a chat
 * room named after the room id. Chat traffic returns through handleMessage, which fills the
 * adapter and counts gift messages. LoadDataTask fetches profile and schedule off the main thread,
 * loadRewards fetches the reward total asynchronously, and AttentionTask follows or unfollows.
 * onDestroy leaves the chat room and drops both the handler and the EventBus registration.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.live.LiveKit;
import cn.live.controller.ChatListAdapter;
import cn.live.ui.message.GiftMessage;
import cn.live.ui.widget.ChatListView;
import cn.live.ui.widget.InputPanel;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.AttentionMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtAssistantPrice;
import com.selrano.paizhuli.model.FrtAssistantSendRend;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.model.Workhours;
import com.selrano.paizhuli.net.msg.AssistantScheduleReq;
import com.selrano.paizhuli.net.msg.AssistantScheduleRes;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MAssistantProfileReq;
import com.selrano.paizhuli.net.msg.MAssistantProfileRes;
import com.selrano.paizhuli.net.msg.MAssistantRewardReq;
import com.selrano.paizhuli.net.msg.MAssistantRewardRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.receive.ChatMessageEvent;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.picasso.BlurTransformation;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * Implements Handler.Callback so the handler field can route LiveKit messages into handleMessage,
 * and OnClickListener so one switch in onClick serves every clickable view.
 */
public class SeekRentRoomActivity extends AbBaseActivity implements Handler.Callback,View.OnClickListener{
    private Context context;
    private Activity activity;
    private MyApplication app;
    private User user;
    /**
     * Built with this activity as its callback during field initialisation, which happens on the
     * main thread, so its messages and the delayed reward load both run on the main looper.
     */
    private Handler handler=new Handler(this);
    private String nickname="";
    private SweetAlertDialog loadingDialog;
    /**
     * Filled by loadAssistantProfile on the worker thread and handed to the booking screen; it
     * stays null until that request returns code 0.
     */
    private FrtAssistantPrice assistantPrice;
    /**
     * Set only by a successful loadAssistantSchedule and read by showAppointmentTime after
     * LoadDataTask finishes.
     */
    private List<Workhours> scheduleList;
    private ImageButton backButton;
    private ImageButton shareButton;
    private ImageView avatarView;
    private Button focusButton;
    private ImageButton playButton;
    private VideoView videoView;
    private ImageView roomImageView;
    private ImageView bgImageView;
    private TextView titleView;
    private TextView appointmentView;
    private TextView rewardNumberView;
    private TextView descView;
    private Button bookButton;
    private Button rewardButton;
    private ChatListView chatListView;
    private ChatListAdapter chatAdapter;
    private InputPanel inputPanel;
    /**
     * The room record every request and intent draws its ids from; onActivityResult can replace it
     * and rebind the screen.
     */
    private FrtAssistantSendRend sendRend;
    private String chatRoomName;
    /**
     * Holds the follow state as it was when the follow button was pressed, not the result: onClick
     * sets it from AttentionMgr, and AttentionTask reads it to choose between add and cancel.
     */
    private boolean focused=false;
    /**
     * Starts from the server total in loadRewards and is then raised by one for each gift message
     * the handler sees.
     */
    private Integer rewardCount=0;
    private int offset=0;
    /**
     * Page number sent with the reward request; nothing here changes it from 1.
     */
    private int pageNo=1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seek_rent_room);
        this.context=this;
        this.activity=this;
        this.app=(MyApplication)getApplication();
        // Pairs with the unregister in onDestroy. Because onEvent is declared sticky, a sticky
        // ChatMessageEvent already held by the bus is delivered as soon as this registers.
        EventBus.getDefault().register(this);
        try {
            // The room arrives as a JSON string extra; a parse failure prints the stack trace and
            // finishes the activity.
            sendRend=JSON.parseObject(getIntent().getStringExtra("sendRend"),FrtAssistantSendRend.class);
            nickname=getIntent().getStringExtra("nickname");
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
        // Views, data binding and the chat room are all set up only when the token check passes,
        // so the later code can rely on user being set.
        if(UserTokenCheck.check(app)) {
            user = app.getLoginUser();
            // The handler is added before joining, so messages reported after the join reach
            // handleMessage.
            LiveKit.addEventHandler(handler);
            initViews();
            bindRoomData();
            joinChatRoom();
        }

    }

    private void initViews(){
        backButton=(ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        shareButton=(ImageButton)findViewById(R.id.ibtn_share);
        shareButton.setOnClickListener(this);
        avatarView=(ImageView)findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(this);
        playButton=(ImageButton)findViewById(R.id.ibtn_play);
        playButton.setOnClickListener(this);

        titleView=(TextView)findViewById(R.id.tv_title);
        bookButton=(Button) findViewById(R.id.btn_book);
        bookButton.setOnClickListener(this);
        focusButton=(Button)findViewById(R.id.btn_focused);

        // A null record from AttentionMgr means the assistant is not followed, so the off icon is
        // shown and focused starts false.
        if(AttentionMgr.getInstance().getAttentionById(context,sendRend.getAssistantId())==null) {

            Drawable iconDrawable = context.getResources().getDrawable(R.mipmap.ic_dyn_focus_off);
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or the icon has zero size.
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            focusButton.setCompoundDrawables(null, iconDrawable, null, null);
            focused=false;
        }else{
            Drawable iconDrawable = context.getResources().getDrawable(R.mipmap.ic_dyn_focus_on);
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            focusButton.setCompoundDrawables(null, iconDrawable, null, null);
            focused=true;
        }
        focusButton.setOnClickListener(this);
        rewardButton=(Button)findViewById(R.id.btn_reward);
        rewardButton.setOnClickListener(this);
        rewardNumberView=(TextView)findViewById(R.id.tv_reward_number);

        roomImageView=(ImageView)findViewById(R.id.iv_room_image);
        bgImageView=(ImageView)findViewById(R.id.iv_bg_image);

        descView=(TextView) findViewById(R.id.tv_desc);

        videoView=(VideoView)findViewById(R.id.videoView);
        // When playback ends the play button comes back, so the user can restart the video from
        // onClick.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setVisibility(View.VISIBLE);
            }
        });
        appointmentView=(TextView) findViewById(R.id.tv_appointment_time);
        chatListView=(ChatListView)findViewById(R.id.chat_listview);
        chatAdapter=new ChatListAdapter();
        chatListView.setAdapter(chatAdapter);
        inputPanel=(InputPanel)findViewById(R.id.input_panel);
        // Sent text goes straight to LiveKit; the chat list is only ever changed inside
        // handleMessage.
        inputPanel.setPanelListener(new InputPanel.InputPanelListener() {
            @Override
            public void onSendClick(String text) {
                LiveKit.sendMessage(TextMessage.obtain(text));
            }
        });


    }

    /**
     * Runs from onCreate and again from onActivityResult, so each call reloads the images,
     * restarts the video, starts a new LoadDataTask and schedules another reward load.
     */
    private void bindRoomData(){

        titleView.setText(nickname);

        PicassoUtil.getPicasso(context)
                .load(PicassoUtil.getImageUrl(sendRend.getAssistant().getAvatar()))
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .into(avatarView);


        // Maps dateType codes 1 to 4 to morning, noon, afternoon and evening labels; any other
        // value leaves the label empty, and the sentence is built with a blank in that spot.
        String dateTypeStr="";
        if("1".equals(sendRend.getDateType())){
            dateTypeStr="上午";
        }else if("2".equals(sendRend.getDateType())){
            dateTypeStr="中午";
        }else if("3".equals(sendRend.getDateType())){
            dateTypeStr="下午";
        }else if("4".equals(sendRend.getDateType())) {
            dateTypeStr = "晚上";
        }
        // Html.fromHtml renders the font colours and the br breaks. For example, with dateType "3"
        // the first line shows the address in pink and the afternoon label in blue. Address, title
        // and remarks are inserted as they are, so any markup they contain is rendered too.
        String content="我在<font color='#FD5E9E'>"+sendRend.getAddr()+"</font>附近，我"+"<font color='#00c0ff'>"+dateTypeStr+"</font>有空<br>"
                +"我擅长<font color='#3ace85'>"+sendRend.getTitle()+"</font><br>"
                +sendRend.getRemarks();

        descView.setText(Html.fromHtml(content));




        // The background is a blurred copy of the same room image, loaded whatever the showType
        // is.
        PicassoUtil.getPicasso(context)
                .load(PicassoUtil.getImageUrl(sendRend.getImage()))
                .placeholder(R.mipmap.room_default_bg)
                .error(R.mipmap.room_default_bg)
                .transform(new BlurTransformation(context))
                .into(bgImageView);

        // showType "1" shows a still image. Any other value plays sendRend.getVideo() at once and
        // hides the play button until the completion listener shows it again.
        if("1".equals(sendRend.getShowType())){
            videoView.setVisibility(View.GONE);
            roomImageView.setVisibility(View.VISIBLE);

            PicassoUtil.getPicasso(context)
                    .load(PicassoUtil.getImageUrl(sendRend.getImage()))
                    .placeholder(R.mipmap.room_default_bg)
                    .error(R.mipmap.room_default_bg)
                    .into(roomImageView);


        }else{
            videoView.setVisibility(View.VISIBLE);
            roomImageView.setVisibility(View.GONE);

            videoView.setVideoPath(sendRend.getVideo());
            videoView.start();
            playButton.setVisibility(View.GONE);
        }
        new LoadDataTask().execute();

        // The reward total loads one second later on the main thread through handler; loadRewards
        // reads user.getToken(), which is set by then because this method only runs after the
        // token check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewards(1, pageNo);
            }
        }, 1000);
    }

    /**
     * The room name comes from the room id; for id 42 it is "ChatRoom_42", so every client opening
     * the same room joins the same chat.
     */
    private void joinChatRoom(){
        this.chatRoomName="ChatRoom_"+sendRend.getId();
        // The chat identity is the user id with MyConstant.M_PREFIX in front, plus the nickname,
        // and no portrait.
        LiveKit.setCurrentUser(new UserInfo(MyConstant.M_PREFIX+user.getId(),user.getNickname(),null));
        LiveKit.joinChatRoom(chatRoomName, 8, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // On a successful join a notice saying this user joined the chat room is sent,
                // with the name taken from the current LiveKit user.
                LiveKit.sendMessage(InformationNotificationMessage.obtain(LiveKit.getCurrentUser().getName()+"加入了聊天室"));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A failed join only shows a toast with the error code; the screen stays open, and
                // chat sending is not disabled.
                AbToastUtil.showToast(context,"聊天室加入失败! errorCode = " + errorCode);
            }
        });
    }

    /**
     * ThreadMode.MainThread delivers events posted from AttentionTask's worker thread on the main
     * thread. Type "1" becomes an information notice and type "2" a gift message carrying the
     * current user; any other type is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void onEvent(ChatMessageEvent event){
        String msg=event.getMsg();
        String msgType=event.getMsgType();
        if("1".equals(msgType)) {
            LiveKit.sendMessage(InformationNotificationMessage.obtain(msg));
        }else if("2".equals(msgType)){
            GiftMessage giftMessage=new GiftMessage("0",msg);
            giftMessage.setUserInfo(LiveKit.getCurrentUser());
            LiveKit.sendMessage(giftMessage);
        }

    }
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ibtn_back:
                finish();
                break;
            // The nickname extra falls back to an empty string when the room has no assistant
            // object.
            case R.id.iv_avatar:
                Intent infoIntent = new Intent(context, AssistantInfoActivity.class);
                infoIntent.putExtra("assistantId", sendRend.getAssistantId());
                infoIntent.putExtra("nickname", sendRend.getAssistant() == null ? "" : sendRend.getAssistant().getNickname());
                startActivity(infoIntent);
                break;
            case R.id.ibtn_play:
                playButton.setVisibility(View.GONE);
                videoView.start();
                break;
            case R.id.btn_book:
                // Booking, following and rewarding each send a user without a login to
                // LoginActivity instead.
                if(user==null){
                    startActivity(new Intent(context,LoginActivity.class));
                }else {
                    Intent intent = new Intent(context, SelectDateTime2Activity.class);
                    intent.putExtra("from", "one");
                    // assistantPrice may still be null if LoadDataTask has not yet finished.
                    intent.putExtra("mAssistantPrice", assistantPrice);
                    intent.putExtra("assistantId", sendRend.getAssistantId());
                    startActivity(intent);
                }
                break;
            case R.id.btn_focused:
                if(user==null){
                    startActivity(new Intent(context,LoginActivity.class));
                }else {
                    // The choice is re-read from AttentionMgr on every click, so AttentionTask
                    // cancels when a record exists and adds one otherwise, whatever the icon
                    // shows.
                    if (AttentionMgr.getInstance().getAttentionById(context, sendRend.getAssistantId()) == null) {
                        focused = false;
                        new AttentionTask().execute();
                    } else {
                        focused = true;
                        new AttentionTask().execute();
                    }
                }
                break;
            case R.id.btn_reward:
                if(user==null){
                    startActivity(new Intent(context,LoginActivity.class));
                }else {
                    // The reward screen is told the assistant, the personal reward type and the
                    // room id, which is the same id used for the chat room name.
                    Intent rewardIntent = new Intent(context, ChatRoomRewardGiftActivity.class);
                    rewardIntent.putExtra("assistantId",sendRend.getAssistantId());
                    rewardIntent.putExtra("fromType",MyConstant.REWARD_TYPE.REWARD_TYPE_PERSONAL);
                    rewardIntent.putExtra("chatRoomId",sendRend.getId());
                    startActivity(rewardIntent);
                }
                break;
            default:
                break;
        }


    }

    /**
     * Request code 1 with RESULT_OK and a parsable sendRend extra replaces the room and rebinds
     * everything. A null parse or an exception keeps the old record; other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case 1:
                if(resultCode==RESULT_OK&&data!=null){
                    try {
                        // This local shadows the field, so the field only changes once the parsed
                        // value is known to be non-null.
                        FrtAssistantSendRend  sendRend= JSON.parseObject(data.getStringExtra("sendRend"),FrtAssistantSendRend.class);
                        if(sendRend!=null){
                            this.sendRend=sendRend;
                            bindRoomData();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Arrived and sent messages are both appended to the chat list; gift messages also bump
     * rewardCount. Returning false lets the Handler's own handleMessage run after this callback.
     */
    @Override
    public boolean handleMessage(Message message) {
        MessageContent content;
        switch (message.what){
            case LiveKit.MESSAGE_ARRIVED: {

                content = (MessageContent) message.obj;

                if (content instanceof GiftMessage) {// 礼物消息

                    // For example, a server total of 3 plus one arriving gift gives 4 and the
                    // label "打赏 4"; the view is made visible if it was hidden.
                    rewardCount++;
                    if(rewardCount>0){
                        if(rewardNumberView.getVisibility()==View.GONE) {
                            rewardNumberView.setVisibility(View.VISIBLE);
                        }
                        rewardNumberView.setText("打赏 "+rewardCount);


                    }else{
                        rewardNumberView.setVisibility(View.GONE);
                    }

                }

                chatAdapter.addMessage(content);
                break;
            }
            case LiveKit.MESSAGE_SENT: {
                content = (MessageContent) message.obj;

                // The sent branch updates the text but leaves visibility as it is, so a hidden
                // counter stays hidden here.
                if (content instanceof GiftMessage) {// 礼物消息
                    rewardCount++;
                    rewardNumberView.setText("打赏 "+rewardCount);
                }
                chatAdapter.addMessage(content);
                break;
            }
        }
        // Runs for every message what, including codes that added nothing.
        chatAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * The handler is removed in both the success and error callbacks, so LiveKit keeps it until
     * the quit call reports back; EventBus is unregistered straight away.
     */
    @Override
    protected void onDestroy() {
        LiveKit.quitChatRoom(new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                LiveKit.removeEventHandler(handler);
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LiveKit.removeEventHandler(handler);
            }
        });
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Blocking request, so it must run off the main thread, as LoadDataTask does. It returns 0 and
     * stores assistantPrice on success and the server code on failure. It returns -1 on an I/O
     * error, an empty response or a decode exception.
     */
    private int loadAssistantProfile() {
        MAssistantProfileReq req = new MAssistantProfileReq();
        req.setToken("");
        req.setAssistantId(sendRend.getAssistantId());

        String responseStr = null;
        try {
            responseStr = OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                    .build()
                    .execute().body().string();
        } catch (IOException e) {
            // An IOException leaves responseStr null, and the empty check below then turns that
            // into -1.
            Log.e("SeekRentRoomActivity", "load area data error", e);
        }
        if (AbStrUtil.isEmpty(responseStr)) {
            Log.i("SeekRentRoomActivity", "load service data error: response is empty");
        } else {
            try {
                MAssistantProfileRes res = MsgEncodeUtil.msgObjDecode(responseStr, MAssistantProfileRes.class);
                if (res.getRetCode() == 0) {
                    assistantPrice = res.getAssistantPrice();
                    return 0;
                } else {
                    Log.i("SeekRentRoomActivity", "load service data fail:" + res.getRetMsg());
                    return res.getRetCode();
                }
            } catch (Exception e) {
                Log.e("SeekRentRoomActivity", "load service data exception", e);
            }
        }
        return -1;
    }

    /**
     * Same blocking pattern as loadAssistantProfile, but the server code is returned whether or
     * not it is 0; the list is stored only for code 0.
     */
    private int loadAssistantSchedule() {
        AssistantScheduleReq req = new AssistantScheduleReq();

        req.setAssistantId(sendRend.getAssistantId());
        String responseStr = null;
        try {
            responseStr = OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                    .build()
                    .execute().body().string();
        } catch (IOException e) {
            Log.e("SeekRentRoomActivity", "loadAssistantSchedule error", e);
        }

        if (AbStrUtil.isEmpty(responseStr)) {
            Log.i("SeekRentRoomActivity", "loadAssistantSchedule error: response is empty");
        } else {
            try {
                AssistantScheduleRes res = MsgEncodeUtil.msgObjDecode(responseStr, AssistantScheduleRes.class);
                if (res.getRetCode() == 0) {
                    scheduleList=res.getList();

                } else {
                    Log.i("SeekRentRoomActivity", "loadAssistantSchedule fail:" + res.getRetMsg());
                }
                return res.getRetCode();
            } catch (Exception e) {
                Log.e("SeekRentRoomActivity", "loadAssistantSchedule exception", e);
            }
        }
        return -1;
    }


    /**
     * Uses only type "3" entries whose serialNumber equals today's date string from MyDateUtil. A
     * null list leaves the view untouched, while a list with no matches sets empty text.
     */
    private void showAppointmentTime(){
        if(scheduleList!=null){
            String content="";
            for(Workhours workhours:scheduleList){
                if("3".equals(workhours.getType())&&workhours.getSerialNumber().equals(MyDateUtil.getStrDate(new Date()))){
                    String hours=workhours.getHours();
                    if(hours!=null&&!"".equals(hours)){
                        // Hours are a comma list, and only the first and last items are used. For
                        // example, "9,10,11" gives "9:00-11:00" and "14" gives "14:00"; each
                        // matching entry adds one sentence, followed by spaces.
                        String[] timeArr=workhours.getHours().split(",");
                        if(timeArr.length>1){
                            content+="今天<font color='red'>"+timeArr[0]+":00-"+timeArr[timeArr.length-1]+":00</font>点已被预约！        ";
                        }else{
                            content+="今天<font color='red'>"+timeArr[0]+":00</font>点已被预约！        ";
                        }
                    }
                }
            }
            appointmentView.setText(Html.fromHtml(content));
        }

    }

    /**
     * The request is asynchronous. It asks for page pageNo of 20 items with fromType "4" for this
     * room and assistant, but only the total count from the reply is used.
     */
    private void loadRewards(int actionType, int pageNo) {
        MAssistantRewardReq req = new MAssistantRewardReq();
        req.setToken(user.getToken());
        req.setLinkId(sendRend.getId());
        req.setAssistantId(sendRend.getAssistantId());
        req.setFromType("4");
        req.setPageNo(pageNo);
        req.setPageSize(20);
        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleRewardResponse(response, id);
                    }

                    public void handleRewardResponse(String response, int id) {
                        if (AbStrUtil.isEmpty(response)) {
                            AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                        } else {
                            try {
                                MAssistantRewardRes res = null;
                                res = MsgEncodeUtil.msgObjDecode(response, MAssistantRewardRes.class);
                                if (UserTokenCheck.check(activity, res.getRetCode())) {}
                                if (res.getRetCode() == 0) {
                                    // The server total replaces rewardCount, including any gifts
                                    // counted by handleMessage before this reply arrived; a total
                                    // of 0 hides the label.
                                    rewardCount = res.getTotalNum();
                                    if(rewardCount>0){
                                        rewardNumberView.setVisibility(View.VISIBLE);
                                        rewardNumberView.setText("打赏 "+String.valueOf(rewardCount));
                                    }else {
                                        rewardNumberView.setVisibility(View.GONE);
                                    }

                                } else {
                                    // A non-zero code shows the server's message as a toast and
                                    // leaves the counter as it was.
                                    AbToastUtil.showToast(context, res.getRetMsg());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }


    /**
     * Runs profile then schedule on a worker thread, and the schedule is fetched only if the
     * profile returned 0. For example, a profile code of 5 is returned as is and the appointment
     * view is not touched.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(String... params) {

            int ret = loadAssistantProfile();
            if (ret != 0) {
                return ret;
            }
            return loadAssistantSchedule();
        }

        @Override
        protected void onPostExecute(Integer retCode) {
            // onPostExecute runs on the main thread, so the appointment text is set here rather
            // than in the loaders.
            if (retCode == 0) {
                showAppointmentTime();
            }
            super.onPostExecute(retCode);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Follows or unfollows the assistant. The steps are a blocking progress dialog, an early icon
     * switch, the server call off the main thread, then either dismissal or an error dialog that
     * puts the icon back.
     */
    private class AttentionTask extends AsyncTask<String, Integer, BaseRes> {

        @Override
        protected void onPreExecute() {
            loadingDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
            loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            loadingDialog.setTitleText("处理中...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            // A false focused means the user is about to follow, so the on icon is shown before
            // the server has answered.
            if (!focused) {
                Drawable iconDrawable = context.getResources().getDrawable(R.mipmap.ic_dyn_focus_on);
                iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
                focusButton.setCompoundDrawables(null, iconDrawable, null, null);
            } else {
                Drawable iconDrawable = context.getResources().getDrawable(R.mipmap.ic_dyn_focus_off);
                iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
                focusButton.setCompoundDrawables(null, iconDrawable, null, null);
            }
            // The button is disabled while the task runs so a second tap cannot start a competing
            // task; onPostExecute enables it again.
            focusButton.setFocusable(false);
            focusButton.setClickable(false);
            super.onPreExecute();
        }

        @Override
        protected BaseRes doInBackground(String... params) {
            BaseRes res;
            if (!focused) {

                // Runs on the worker thread. On success, an event posted here makes
                // onEvent announce the follow in the chat room.
                res = AttentionMgr.getInstance().doAddAttention(context, user.getToken(), sendRend.getAssistantId());
                if(res.getRetCode() == 0) {
                    EventBus.getDefault().post(new ChatMessageEvent("1",user.getNickname()+"关注了"));
                }


            } else {

                // Unfollow mirrors the follow branch, and on success posts a notice that the user
                // unfollowed.
                res = AttentionMgr.getInstance().doCancelAttention(context, user.getToken(), sendRend.getAssistantId());
                if(res.getRetCode() == 0) {
                    EventBus.getDefault().post(new ChatMessageEvent("1", user.getNickname()+"取消关注了"));
                }
            }
            if(res.getRetCode() == 0){
                // A successful change writes 0 under "sp_attention_data_time" in shared
                // preferences.
                AbSharedUtil.putLong(context, "sp_attention_data_time", 0);
            }
            return res;
        }

        @Override
        protected void onPostExecute(BaseRes res) {

            if(!UserTokenCheck.check(activity,res.getRetCode())){

            }
            // On success only the dialog is closed; the icon already shows the new state, and
            // focused is left alone because the next click re-reads it.
            if (res.getRetCode() == 0) {
                loadingDialog.dismiss();
            } else {
                // On failure the same dialog becomes an error dialog, and the icon returns to the
                // state from before the click.
                if (!focused) {
                    loadingDialog.setTitleText("错误")
                            .setContentText("关注失败")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    Drawable iconDrawable = context.getResources().getDrawable(R.mipmap.ic_dyn_focus_off);
                    iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
                    focusButton.setCompoundDrawables(null, iconDrawable, null, null);
                } else {
                    loadingDialog.setTitleText("错误")
                            .setContentText("取消关注失败")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    Drawable iconDrawable = context.getResources().getDrawable(R.mipmap.ic_dyn_focus_on);
                    iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
                    focusButton.setCompoundDrawables(null, iconDrawable, null, null);
                }
            }
            // The button is enabled again on both success and failure.
            focusButton.setFocusable(true);
            focusButton.setClickable(true);
            super.onPostExecute(res);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
