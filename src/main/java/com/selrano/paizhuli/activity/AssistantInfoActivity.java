/*
 * Shows one assistant's profile. onCreate reads the id, nickname and source from the intent and
 * starts LoadInfoTask, whose worker thread fills assistantProfile and assistantPrice through
 * requestAssistantInfo. Then showResult on the UI thread builds the views, the three tab fragments
 * and the photo banner, but it calls initViews only on success, so view fields stay null after any
 * failed load. Follow and unfollow go through AttentionTask, which changes the icon and counter
 * before its request and reverses them if the request fails. The dialog field is shared by both
 * tasks, and the follow, reward and appoint clicks send a logged-out user to the login screen.
 */
package com.selrano.paizhuli.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbViewUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.ScrollViewPagerAdapter;
import com.selrano.paizhuli.fragment.AssistantInfoPersonalAppraiseFragment;
import com.selrano.paizhuli.fragment.AssistantInfoPersonalDataFragment;
import com.selrano.paizhuli.fragment.AssistantInfoPersonalDynamicFragment;
import com.selrano.paizhuli.fragment.BaseScrollFragment;
import com.selrano.paizhuli.global.AttentionMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.AssistantAlbum;
import com.selrano.paizhuli.model.AssistantProfile;
import com.selrano.paizhuli.model.FrtAssistantPrice;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MAssistantProfileReq;
import com.selrano.paizhuli.net.msg.MAssistantProfileRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.banner.Banner;
import com.selrano.paizhuli.view.banner.BannerAdapter;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

/**
 * AssistantInfoActivity
 * <p/>
 * A simple {@link AbBaseActivity} subclass.
 */
public class AssistantInfoActivity extends AbBaseActivity implements View.OnClickListener {
    /**
     * context and activity both hold this instance; the anonymous listeners and AsyncTask inner
     * classes use them in place of an outer-class reference.
     */
    private Context context;
    private Activity activity;
    private MyApplication app;
    private long lastClickTime = 0;
    /**
     * Each task's onPreExecute replaces this with a new progress dialog, and the result handlers
     * then dismiss it or turn it into a warning or error alert.
     */
    private SweetAlertDialog dialog;
    /**
     * A null value means no one is logged in, and onClick checks that before following, rewarding
     * or booking; loadData and onResume both refresh it.
     */
    private User user;
    /**
     * Banner pictures, replaced in showResult by the entries parsed from the profile's album
     * string; the banner click serializes whichever list is current.
     */
    private List<AssistantAlbum> albums;

    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView tvTitle;
    private TextView tvFocusedNumber;
    private TextView tvRewardNumber;
    private RelativeLayout layoutFocused;
    private RelativeLayout layoutReward;
    private Button btnAppoint;
    private ImageView ivFocusIcon;
    private ImageView ivRewardIcon;

    private Banner banner;
    private BannerAdapter bannerAdapter;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ScrollableLayout scrollableLayout;
    private ScrollViewPagerAdapter pagerAdapter;

    /**
     * bannerHeight is the full height measured in initBanner. currentBannerHeight follows the
     * running animation, so a show or hide starts from the banner's actual height, not from an end
     * value.
     */
    private int bannerHeight = 0;
    private int currentBannerHeight = 0;
    /**
     * Guards showBanner and hideBanner so that calling either one twice in a row starts only one
     * animation.
     */
    private boolean bannerShown;
    /**
     * Comes from the "assistantId" intent extra and defaults to 0 when that extra is absent.
     */
    private Integer assistantId = 0;

    /**
     * share builds its page link through this getter.
     */
    public Integer getmAssistantId() {
        return assistantId;
    }

    public void setmAssistantId(Integer mAssistantId) {
        this.assistantId = mAssistantId;
    }

    private String nickname = "";
    private AssistantProfile assistantProfile;
    private FrtAssistantPrice assistantPrice;
    /**
     * Direction of the pending attention request: true adds a follow, false cancels one. onClick
     * sets it before starting AttentionTask, and that task reads it in each of its steps.
     */
    private boolean isFocusing = true;
    /**
     * When this is "broad", initViews greys out the appoint button and gives it no listener.
     */
    private String source = "";

    /**
     * Stays null until requestAssistantInfo gets a success code.
     */
    public AssistantProfile getAssistantProfile() {
        return assistantProfile;
    }

    public void setAssistantProfile(AssistantProfile assistantProfile) {
        this.assistantProfile = assistantProfile;
    }

    public FrtAssistantPrice getAssistantPrice() {
        return assistantPrice;
    }

    public void setAssistantPrice(FrtAssistantPrice assistantPrice) {
        this.assistantPrice = assistantPrice;
    }

    /**
     * Only reads the intent and starts the load here; the views are looked up later, once the
     * profile has arrived.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistant_info2_activity);
        context = this;
        activity = this;
        app = (MyApplication) activity.getApplication();
        bannerShown = true;
        albums = new ArrayList<>();

        Intent it = getIntent();
        assistantId = it.getIntExtra("assistantId", 0);
        nickname = it.getStringExtra("nickname");
        try {
            // getStringExtra returns null when the extra is missing. A null source still works,
            // because initViews compares it with "broad".equals(source).
            source = it.getStringExtra("source");
        } catch (Exception e) {
            source = "";
        }

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reading the user here means a user who comes back from LoginActivity can follow,
        // reward or book without a reload.
        user = app.getLoginUser();
    }

    /**
     * Runs once, from showResult on code 0, so every view is wired only after a profile and price
     * are in place. The focus icon comes from the local AttentionMgr record for this id, not from
     * the server profile.
     */
    private void initViews() {
        btnBack = (ImageButton) findViewById(R.id.ibtn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTitle.setText(nickname);

        btnMenu = (ImageButton) findViewById(R.id.ibtn_menu);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setImageResource(R.mipmap.ic_share);
        btnMenu.setOnClickListener(this);

        layoutFocused = (RelativeLayout) findViewById(R.id.rlayout_focused);
        layoutFocused.setOnClickListener(this);

        layoutReward = (RelativeLayout) findViewById(R.id.rlayout_reward);
        layoutReward.setOnClickListener(this);

        ivFocusIcon = (ImageView) findViewById(R.id.iv_focus_icon);
        if (AttentionMgr.getInstance().getAttentionById(context, assistantId) == null) {
            ivFocusIcon.setImageResource(R.mipmap.ic_hp_focus_off);
        } else {
            ivFocusIcon.setImageResource(R.mipmap.ic_hp_focus_on);
        }
        ivRewardIcon = (ImageView) findViewById(R.id.iv_reward_icon);

        tvFocusedNumber = (TextView) findViewById(R.id.tv_focused_number);
        tvRewardNumber = (TextView) findViewById(R.id.tv_reward_number);

        btnAppoint = (Button) findViewById(R.id.btn_appoint);
        // With source "broad" the button has no click listener, so tapping it does nothing.
        if ("broad".equals(source)) {
            btnAppoint.setBackgroundResource(R.color.gray_btn_bg_pressed_color);
        } else {
            btnAppoint.setOnClickListener(this);
        }

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.tabPagerView);

        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);

        // The fragment list order is the tab order, and the page index from
        // viewPager.getCurrentItem is passed back to the adapter below.
        pagerAdapter = new ScrollViewPagerAdapter(getSupportFragmentManager(),
                getResources(),
                createFragments());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Lets the adapter decide, for the page on screen, whether its content can still scroll in
        // the given direction, so the outer layout knows when the inner page has reached its edge.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {

            @Override
            public boolean canScrollVertically(int direction) {
                return pagerAdapter.canScrollVertically(viewPager.getCurrentItem(), direction);
            }
        });

        scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
            }
        });
    }

    /**
     * Reads the user before the request so that a later click has a value even before onResume
     * runs.
     */
    private void loadData() {
        user = app.getLoginUser();
        new LoadInfoTask().execute();
    }

    /**
     * The order here, personal data then dynamic then appraise, fixes the tab positions that
     * pagerAdapter maps by index.
     */
    private ArrayList<BaseScrollFragment> createFragments() {
        ArrayList<BaseScrollFragment> baseScrollFragments = new ArrayList<>();

        baseScrollFragments.add(new AssistantInfoPersonalDataFragment());
        baseScrollFragments.add(new AssistantInfoPersonalDynamicFragment());
        baseScrollFragments.add(new AssistantInfoPersonalAppraiseFragment());

        return baseScrollFragments;
    }

    /**
     * Called from showResult after every load, including failed ones, so a banner and its adapter
     * always exist once the task has finished.
     */
    private void initBanner() {
        banner = (Banner) findViewById(R.id.banner);
        bannerHeight = AbViewUtil.getViewHeight(banner);
        currentBannerHeight = bannerHeight;
        banner.setOnBannerItemClickListener(new Banner.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent it = new Intent(context, ImageViewerActivity.class);
                // Serialized at click time, so the viewer gets the whole current list and the
                // tapped position as its starting index.
                String album = JSON.toJSONString(albums);
                it.putExtra("album", album);
                it.putExtra("index", position);
                startActivity(it);
            }
        });
        // Each picture loads through Picasso from the album's image path. It shows a placeholder
        // while loading and a failure picture on error, and no tip text is written.
        bannerAdapter = new BannerAdapter<AssistantAlbum>(albums) {
            @Override
            public void bindImage(ImageView imageView, AssistantAlbum assistantAlbum) {
                loadImage(imageView, assistantAlbum);
            }

            @Override
            protected void bindTips(TextView textView, AssistantAlbum assistantAlbum) {
                bindTipsText(textView, assistantAlbum);
            }

            protected void bindTipsText(TextView textView, AssistantAlbum assistantAlbum) {
                // do nothing
            }

            public void loadImage(ImageView imageView, AssistantAlbum assistantAlbum) {
                PicassoUtil.getPicasso(context)
                        .load(PicassoUtil.getImageUrl(assistantAlbum.getImage()))
                        .placeholder(R.mipmap.default_picture)
                        .error(R.mipmap.default_picture_failed)
                        .into(imageView);
            }
        };
        banner.setBannerAdapter(bannerAdapter);
        banner.notifiDataHasChanged();
    }

    /**
     * Animates the banner from its current height back to the full height over 600 ms. For
     * example, a hide stopped at 150 of 300 px grows from 150 to 300. bannerShown flips at once,
     * not at the end of the animation.
     */
    public void showBanner() {
        if (!bannerShown) {
            ValueAnimator animator = ValueAnimator.ofInt(currentBannerHeight, bannerHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    currentBannerHeight = (int) valueAnimator.getAnimatedValue();
                    banner.getLayoutParams().height = currentBannerHeight;
                    banner.requestLayout();
                }
            });
            animator.setDuration(600);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            bannerShown = true;
        }
    }

    /**
     * Shrinks the banner from its current height to 0 over 600 ms and marks it hidden as soon as
     * the animation starts.
     */
    public void hideBanner() {
        if (bannerShown) {
            ValueAnimator animator = ValueAnimator.ofInt(currentBannerHeight, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    currentBannerHeight = (int) valueAnimator.getAnimatedValue();
                    banner.getLayoutParams().height = currentBannerHeight;
                    banner.requestLayout();
                }
            });
            animator.setDuration(600);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();

            bannerShown = false;
        }
    }

    /**
     * Runs the profile request off the UI thread. onPreExecute shows a non-cancelable progress
     * dialog first, and onPostExecute passes the returned code to showResult.
     */
    private class LoadInfoTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            showResult(integer);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgressValues(values);
        }

        @Override
        protected void onPreExecute() {
            dialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
            dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            dialog.setTitleText("Loading");
            dialog.setCancelable(false);
            dialog.show();

            super.onPreExecute();
        }

        protected Integer loadInBackground(String... params) {
            return requestAssistantInfo();
        }

        protected void onProgressValues(Integer... values) {

        }

        /**
         * Runs on the UI thread after the request. Views are only looked up in initViews, which is
         * called on success alone, so any other code leaves the view fields null. A failed token
         * check closes the progress dialog and opens the login screen. Code 3 and every other
         * failure turn the progress dialog into a warning whose confirm button closes this screen.
         */
        protected void showResult(Integer retCode) {
            if (!UserTokenCheck.check(activity, retCode)) {
                dialog.dismiss();
                return;
            }
            if (retCode == 0) {
                dialog.dismiss();
                initViews();

                // Replaces the intent nickname set in initViews. Null counters become "0" so the
                // text is always digits, which AttentionTask parses with Integer.parseInt.
                tvTitle.setText(assistantProfile.getNickname());
                tvFocusedNumber.setText(assistantProfile.getAttentionTimes() == null ? "0" : "" + assistantProfile.getAttentionTimes());
                tvRewardNumber.setText(assistantProfile.getRewardTimes() == null ? "0" : "" + assistantProfile.getRewardTimes());
                // Button label: the fixed booking text, the price formatted by
                // ToolsUtil.doubleTrans2, and a per-3-hours suffix.
                btnAppoint.setText("约TA  ¥" +
                        ToolsUtil.doubleTrans2(assistantPrice.getPrice()) +
                        "/3小时");
            } else if (retCode == 3) {
                dialog.setTitleText("提示")
                        .setContentText("该助理尚未完成实名认证，请选择其它助理！")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                finish();
                            }
                        })
                        .changeAlertType(SweetAlertDialog.WARNING_TYPE);
            } else {
                dialog.setTitleText("错误")
                        .setContentText("助理信息加载失败，网络可能不稳定。")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                finish();
                            }
                        })
                        .changeAlertType(SweetAlertDialog.WARNING_TYPE);
            }

            // Album parsing runs for every code that got past the token check, failures included.
            // With no profile the banner gets an empty list.
            if (assistantProfile == null) {
                albums = new ArrayList<>();
            } else {
                List<AssistantAlbum> listTmp = new ArrayList<>();
                String albumStr = assistantProfile.getAlbums();
                // The album string is read as a JSON object with keys "1" to "6". An absent key,
                // or an entry with an empty image, is skipped. For example,
                // {"1":{image:a},"3":{image:""},"4":{image:b}} gives [a, b]. If parsing throws,
                // the error is printed and the entries gathered before it are kept.
                if(albumStr != null && !AbStrUtil.isEmpty(albumStr)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(albumStr);
                        if(jsonObject != null) {
                            AssistantAlbum assistantAlbum;
                            for (int i = 1; i <= 6; i++) {
                                assistantAlbum = jsonObject.getObject(i + "", AssistantAlbum.class);
                                if (assistantAlbum != null && !AbStrUtil.isEmpty(assistantAlbum.getImage())) {
                                    listTmp.add(assistantAlbum);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                albums = listTmp;
            }
            // initBanner already gives the adapter the albums list. setDatas and
            // notifiDataHasChanged then pass it the same list again and refresh the banner.
            initBanner();
            bannerAdapter.setDatas(albums);
            banner.notifiDataHasChanged();
        }
    }

    /**
     * Runs on the worker thread. It posts the encoded request, with an empty token, as the form
     * field "data". It returns 0 after storing profile and price, passes any non-zero server code
     * through unchanged (showResult treats 3 specially), and returns -1 when the network fails,
     * the body is empty or decoding throws.
     */
    private int requestAssistantInfo() {
        MAssistantProfileReq mAssistantProfileReq = new MAssistantProfileReq();
        mAssistantProfileReq.setToken("");
        mAssistantProfileReq.setAssistantId(assistantId);
        String strJson;
        try {
            strJson = OkHttpUtils
                    .post()
                    .url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(mAssistantProfileReq))
                    .build()
                    .execute()
                    .body()
                    .string();
        } catch (IOException e) {
            Log.e("AssistantInfoActivity", "load area data error", e);
            // Setting null sends a network failure down the same empty-response path as an empty
            // body, so both return -1.
            strJson = null;
        }
        if (AbStrUtil.isEmpty(strJson)) {
            Log.i("AssistantInfoActivity", "load service data error: response is empty");
        } else {
            try {
                MAssistantProfileRes mAssistantProfileRes = MsgEncodeUtil.msgObjDecode(strJson, MAssistantProfileRes.class);
                if (mAssistantProfileRes.getRetCode() != 0) {
                    Log.i("AssistantInfoActivity", "load service data fail:" + mAssistantProfileRes.getRetMsg());
                    return mAssistantProfileRes.getRetCode();
                }
                // These fields are written on the worker thread. They are read only in showResult
                // and later handlers, which run after the task has finished.
                assistantProfile = mAssistantProfileRes.getAssistant();
                assistantPrice = mAssistantProfileRes.getAssistantPrice();
                return 0;
            } catch (Exception e) {
                Log.e("AssistantInfoActivity", "laod service data exception", e);
            }
        }
        return -1;
    }

    /**
     * Back closes the screen and the share button calls share. Follow, reward and appoint first
     * check for a logged-in user. Every button except back gets its listener in initViews, which
     * runs only on success, so assistantProfile and assistantPrice are set whenever these branches
     * run.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.rlayout_focused:
                if (user == null) {
                    startActivity(new Intent(context, LoginActivity.class));
                    break;
                }

                // The direction comes from the local attention record: no record starts a follow
                // and an existing record starts an unfollow. AttentionTask reads the result
                // through isFocusing.
                if (AttentionMgr.getInstance().getAttentionById(context, assistantId) == null) {
                    isFocusing = true;
                    new AttentionTask().execute();
                } else {
                    isFocusing = false;
                    new AttentionTask().execute();
                }

                break;
            case R.id.rlayout_reward:
                if (user == null) {
                    startActivity(new Intent(context, LoginActivity.class));
                    break;
                }

                Intent it = new Intent(this, RewardGiftActivity.class);
                it.putExtra("assistantId", assistantId);
                it.putExtra("mAssistantProfile", assistantProfile);
                it.putExtra("fromType", MyConstant.REWARD_TYPE.REWARD_TYPE_PERSONAL);
                startActivity(it);
                break;
            case R.id.btn_appoint:
                if (user == null) {
                    startActivity(new Intent(context, LoginActivity.class));
                    break;
                }

                // Sends "from" as "one" together with the price object and the assistant id to the
                // date-and-time screen.
                Intent it2 = new Intent(context, SelectDateTime2Activity.class);
                it2.putExtra("from", "one");
                it2.putExtra("mAssistantPrice", assistantPrice);
                it2.putExtra("assistantId", assistantId);
                startActivity(it2);

                break;

            case R.id.ibtn_menu:
                share();
                break;
            default:
                break;
        }
    }

    /**
     * Follow or unfollow with an up-front UI change: the icon and counter change before the
     * request, and onAttentionResult reverses them if the server rejects it.
     */
    private class AttentionTask extends AsyncTask<String, Integer, BaseRes> {
        @Override
        protected BaseRes doInBackground(String... params) {
            return doAttention(params);
        }

        @Override
        protected void onPostExecute(BaseRes baseRes) {
            onAttentionResult(baseRes);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgressValues(values);
        }

        @Override
        protected void onPreExecute() {
            dialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
            dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            dialog.setTitleText("处理中...");
            dialog.setCancelable(false);
            dialog.show();

            // The counter moves before the request. For example, 5 becomes 6 on follow, 5 becomes
            // 4 on unfollow, and 0 stays 0 on unfollow. parseInt depends on showResult having put
            // digits in the counter.
            if (isFocusing) {
                ivFocusIcon.setImageResource(R.mipmap.ic_hp_focus_on);
                Integer count = Integer.parseInt(tvFocusedNumber.getText().toString());
                tvFocusedNumber.setText("" + (count + 1));
            } else {
                ivFocusIcon.setImageResource(R.mipmap.ic_hp_focus_off);
                Integer count = Integer.parseInt(tvFocusedNumber.getText().toString());
                if(count > 0) {
                    tvFocusedNumber.setText("" + (count-1));
                }else {
                    tvFocusedNumber.setText("0");
                }
            }

            // The follow area stays disabled until onAttentionResult turns it back on, so a second
            // tap cannot start an overlapping request.
            layoutFocused.setFocusable(false);
            layoutFocused.setClickable(false);

            super.onPreExecute();
        }

        /**
         * Runs on the worker thread with the user's token; onClick has already checked that user
         * is non-null. On success it writes 0 under the shared preference key
         * "sp_attention_data_time".
         */
        protected BaseRes doAttention(String... params) {
            BaseRes baseRes;
            if (isFocusing) {
                baseRes = AttentionMgr.getInstance().doAddAttention(context, user.getToken(), assistantId);
            } else {
                baseRes = AttentionMgr.getInstance().doCancelAttention(context, user.getToken(), assistantId);
            }
            if (baseRes.getRetCode() == 0) {
                AbSharedUtil.putLong(context, "sp_attention_data_time", 0);
            }
            return baseRes;
        }

        protected void onProgressValues(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * On failure the progress dialog becomes an error alert, and the earlier counter change is
         * reversed. A failed follow goes back down, with a floor at 0, and a failed unfollow goes
         * back up. For example, a follow from 5 shows 6 and then returns to 5.
         */
        protected void onAttentionResult(BaseRes baseRes) {
            // the token check result does not stop the handling below
            UserTokenCheck.check(activity, baseRes.getRetCode());
            if (baseRes.getRetCode() != 0) {
                if (isFocusing) {
                    dialog.setTitleText("错误")
                            .setContentText("关注失败")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);

                    ivFocusIcon.setImageResource(R.mipmap.ic_dyn_focus_off);
                    Integer count = Integer.parseInt(tvFocusedNumber.getText().toString());
                    if(count > 0) {
                        tvFocusedNumber.setText("" + (count-1));
                    }else {
                        tvFocusedNumber.setText("0");
                    }
                } else {
                    dialog.setTitleText("错误")
                            .setContentText("取消关注失败")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);

                    ivFocusIcon.setImageResource(R.mipmap.ic_dyn_focus_on);
                    Integer count = Integer.parseInt(tvFocusedNumber.getText().toString());
                    tvFocusedNumber.setText("" + (count + 1));
                }
            } else {
                dialog.dismiss();
            }

            // Runs in both branches, so the follow area is usable again after either outcome.
            layoutFocused.setFocusable(true);
            layoutFocused.setClickable(true);

            super.onPostExecute(baseRes);
        }
    }

    /**
     * 分享
     */
    private void share() {
        // Hides QZone and Sina Weibo from the share panel. Title, text and image come from the
        // profile. The same page link is used for the title link and the url, so assistant 42
        // gives WEB_URL followed by "assist.html?auid=42".
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.addHiddenPlatform(QZone.NAME);
        oks.addHiddenPlatform(SinaWeibo.NAME);
        oks.setTitle(assistantProfile.getNickname());
        oks.setTitleUrl(MyConstant.WEB_URL + "assist.html?auid=" + this.getmAssistantId());
        oks.setText(assistantProfile.getRemarks());
        oks.setImageUrl(MyConstant.IMAGE_URL + assistantProfile.getAvatar());
        oks.setUrl(MyConstant.WEB_URL + "assist.html?auid=" + this.getmAssistantId());
        // 启动分享GUI
        oks.show(this);
    }
}
