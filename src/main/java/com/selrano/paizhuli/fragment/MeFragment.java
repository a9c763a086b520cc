/*
 * Shows the personal-center tab: on each resume it reads the logged-in user from the application
 * object and either reveals the not-logged-in panel or fills in nickname, balances, member ID,
 * avatar, level stars and app version. A swipe-to-refresh posts an encoded member-info request to
 * the server, copies the returned member into a new User that keeps the cached token, hands it to
 * the application and redraws. Row clicks open other activities, run a background version check,
 * or ask for confirmation before posting a logout request and returning to the splash screen. The
 * user field is shared by these paths and is re-read in onResume and updateUserView.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseFragment;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.AssistantOrderListActivity;
import com.selrano.paizhuli.activity.AuthRealNameActivity;
import com.selrano.paizhuli.activity.BusiMyBookingTableActivity;
import com.selrano.paizhuli.activity.BusiStorageWineListActivity;
import com.selrano.paizhuli.activity.FeedbackActivity;
import com.selrano.paizhuli.activity.LoginActivity;
import com.selrano.paizhuli.activity.MyAssistantListActivity;
import com.selrano.paizhuli.activity.MyWalletActivity;
import com.selrano.paizhuli.activity.PersonalCenterInviteAssisActivity;
import com.selrano.paizhuli.activity.PersonalCenterInviteBossActivity;
import com.selrano.paizhuli.activity.PersonalDataActivity;
import com.selrano.paizhuli.activity.RegisterActivity;
import com.selrano.paizhuli.activity.SplashActivity;
import com.selrano.paizhuli.activity.UserAboutActivity;
import com.selrano.paizhuli.activity.UserAgreementActivity;
import com.selrano.paizhuli.activity.UserHelpActivity;
import com.selrano.paizhuli.activity.UserLevelExplainActivity;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UpdateVerUtil;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.GetVerInfoRes;
import com.selrano.paizhuli.net.msg.MGetMemberInfoReq;
import com.selrano.paizhuli.net.msg.MGetMemberInfoRes;
import com.selrano.paizhuli.net.msg.MLogoutReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.AppUtil;
import com.selrano.paizhuli.util.BeanPropertiesUtil;
import com.selrano.paizhuli.util.MyStrUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Implements both the refresh and click listener interfaces itself, so initViews registers this
 * one instance on every clickable view and on the refresh layout, and onClick dispatches on the
 * clicked view's id.
 */
public class MeFragment extends AbBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private TextView nickNameView;
    private TextView memberIdView;
    private TextView walletValueView;
    private TextView versionCodeView;
    private TextView paibiValueView;
    private ImageView memberLevelIcon;
    private ImageButton backButton;
    private ImageButton menuButton;
    private TextView titleView;
    private Button logoutButton;
    private LinearLayout noLoginLayout;
    private Button loginButton;
    private Button registerButton;

    private LinearLayout assistantLayout;
    private LinearLayout walletLayout;
    private LinearLayout certifiedLayout;
    private LinearLayout uncertifiedLayout;
    private LinearLayout busiOrderLayout;
    private LinearLayout storageWineLayout;
    private LinearLayout focusedLayout;
    private LinearLayout assistsLayout;
    private LinearLayout helpLayout;
    private LinearLayout agreementLayout;
    private LinearLayout aboutLayout;
    private LinearLayout updateLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout levelLayout;
    private LinearLayout shareBossLayout;
    private LinearLayout shareAssisLayout;
    private LinearLayout levelExplainLayout;

    private RatingBar ratingBar;
    /**
     * Number of stars last drawn; starts at 1 and is overwritten from the user in updateUserView,
     * where a null level also becomes 1.
     */
    private Integer level = 1;
    private ImageView avatarView;

    private MyApplication app;
    /**
     * Cached logged-in user, null when nobody is logged in; logout and fetchMemberInfo take the
     * request token from it.
     */
    private User user;
    private SwipeRefreshLayout refreshLayout;

    private Activity activity;
    private Context context;


    /**
     * Shared with CheckVersionTask, which replaces it with a fresh dialog on each run and then
     * turns that same dialog into its result prompt.
     */
    private SweetAlertDialog progressDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        context = getContext();
        activity = getActivity();
        // Assumes the application class is MyApplication; the cast throws otherwise.
        app = (MyApplication) activity.getApplication();

        progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(R.color.processBarColor);
        progressDialog.setTitleText("正在处理...");
        progressDialog.setCancelable(false);

        // Must run before onResume, which uses noLoginLayout and the other views found here.
        initViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Re-read on every resume so that returning from login, registration or profile screens
        // shows the current state.
        user = app.getLoginUser();
        if (user == null) {
            // updateUserView is skipped here because it dereferences user without a null check.
            noLoginLayout.setVisibility(View.VISIBLE);
        } else {
            noLoginLayout.setVisibility(View.GONE);
            updateUserView();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Disabled while a request is in flight so a second pull cannot start another one; every
        // exit of fetchMemberInfo re-enables it.
        refreshLayout.setEnabled(false);
        fetchMemberInfo();
    }

    private void updateUserView() {
        // Re-reads the user from the application, so after fetchMemberInfo stores a new User this
        // picks up the fresh values.
        user = app.getLoginUser();
        // 用户昵称
        this.nickNameView.setText(user.getNickname() == null ? "没有昵称" : user.getNickname().toString());
        //钱包
        this.walletValueView.setText(user.getMoney() == null ? "0.00 元" : ToolsUtil.doubleTrans2(user.getMoney()) + " 元");
        //派币
        this.paibiValueView.setText(user.getGold() == null ? "0.00 派币" : ToolsUtil.doubleTrans2(user.getGold()) + " 派币");
        //刷脸id
        this.memberIdView.setText("刷脸ID:8" + user.getId());
        if (user == null)
            menuButton.setVisibility(View.GONE);
        else
            menuButton.setVisibility(View.VISIBLE);
        //是否认证

        if ("1".equals(this.user.getAuthFlag())) {
            this.certifiedLayout.setVisibility(View.GONE);
            this.uncertifiedLayout.setVisibility(View.GONE);
        } else {
            this.uncertifiedLayout.setVisibility(View.GONE);
            this.certifiedLayout.setVisibility(View.GONE);
        }

        // The default avatar serves both as the placeholder while loading and as the fallback when
        // the load fails.
        PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(this.user.getAvatar()))
                .placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar)
                .into(this.avatarView);

        // Cleared first because this runs on every resume and refresh; without it stars would pile
        // up, e.g. level 3 twice would show six.
        levelLayout.removeAllViews();
        LayoutInflater inflater = activity.getLayoutInflater();
        // A null level draws one star; a level of 0 or less draws none, since the loop body never
        // runs.
        level = user.getLevel() == null ? 1 : user.getLevel();
        for (int i = 0; i < level; i++) {
            // Inflated with a null parent, so the star root's XML layout params are ignored and
            // addView applies default ones.
            FrameLayout starLayout = (FrameLayout) inflater.inflate(R.layout.star_item, null);
            levelLayout.addView(starLayout);
        }

        // Shows an empty string when the version name cannot be read.
        versionCodeView.setText( AppUtil.getVersionName(activity) == null ? "" : AppUtil.getVersionName(activity));
    }

    /**
     * Looks up each view once and registers this fragment as the listener for every clickable one;
     * the fields set here are used by all other methods.
     */
    private void initViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.ibtn_back);
        // INVISIBLE rather than GONE keeps the button's space, so the title stays in the same
        // position on this top-level tab.
        backButton.setVisibility(View.INVISIBLE);
        menuButton = (ImageButton) view.findViewById(R.id.ibtn_menu);
        menuButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tv_top_title);
        titleView.setText(R.string.personal_center);

        logoutButton = (Button) view.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);

        avatarView = (ImageView) view.findViewById(R.id.iv_me_portrait);
        avatarView.setOnClickListener(this);

        nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
        memberIdView = (TextView) view.findViewById(R.id.tv_member_id);
        walletValueView = (TextView) view.findViewById(R.id.tv_wallet_value);
        paibiValueView = (TextView) view.findViewById(R.id.tv_paibi_value);


        memberLevelIcon = (ImageView) view.findViewById(R.id.iv_member_level);
        // Container into which updateUserView inflates one star_item per level.
        levelLayout = (LinearLayout) view.findViewById(R.id.layout_level);

        assistantLayout = (LinearLayout) view.findViewById(R.id.ll_me_middle_assistant);
        assistantLayout.setOnClickListener(this);

        walletLayout = (LinearLayout) view.findViewById(R.id.ll_me_middle_wallet);
        walletLayout.setOnClickListener(this);

        certifiedLayout = (LinearLayout) view.findViewById(R.id.ll_certification);
        // Only the uncertified row gets a click listener; it opens real-name authentication.
        uncertifiedLayout = (LinearLayout) view.findViewById(R.id.ll_un_certification);
        uncertifiedLayout.setOnClickListener(this);

        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        focusedLayout = (LinearLayout) view.findViewById(R.id.ll_myfocused);
        focusedLayout.setOnClickListener(this);

        assistsLayout = (LinearLayout) view.findViewById(R.id.ll_myassists);
        assistsLayout.setOnClickListener(this);

        feedbackLayout = (LinearLayout) view.findViewById(R.id.ll_feedback);
        feedbackLayout.setOnClickListener(this);

        agreementLayout = (LinearLayout) view.findViewById(R.id.ll_agreement);
        agreementLayout.setOnClickListener(this);

        aboutLayout = (LinearLayout) view.findViewById(R.id.ll_about);
        aboutLayout.setOnClickListener(this);

        helpLayout = (LinearLayout) view.findViewById(R.id.ll_help);
        helpLayout.setOnClickListener(this);

        updateLayout = (LinearLayout) view.findViewById(R.id.ll_update);
        updateLayout.setOnClickListener(this);

        shareBossLayout = (LinearLayout) view.findViewById(R.id.ll_share_boss);
        shareBossLayout.setOnClickListener(this);

        shareAssisLayout = (LinearLayout) view.findViewById(R.id.ll_share_assis);
        shareAssisLayout.setOnClickListener(this);

        levelExplainLayout = (LinearLayout) view.findViewById(R.id.ll_level_explain);
        levelExplainLayout.setOnClickListener(this);

        busiOrderLayout = (LinearLayout) view.findViewById(R.id.ll_busi_order);
        busiOrderLayout.setOnClickListener(this);

        storageWineLayout = (LinearLayout) view.findViewById(R.id.ll_storage_wine);
        storageWineLayout.setOnClickListener(this);

        versionCodeView = (TextView) view.findViewById(R.id.tv_version_code);

        // Overlay panel with login and register buttons, toggled in onResume according to whether
        // a user is logged in.
        noLoginLayout = (LinearLayout) view.findViewById(R.id.ll_no_login);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        registerButton = (Button) view.findViewById(R.id.btn_reg);
        registerButton.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        // Pull-down triggers onRefresh, which fetches member info from the server.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the cases that add extras use this variable; the others start a new Intent
        // directly.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btn_reg:
                startActivity(new Intent(context, RegisterActivity.class));
                break;
            case R.id.btn_login:
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.ibtn_menu:
                startActivity(new Intent(context, PersonalDataActivity.class));
                break;
            case R.id.iv_me_portrait:
                startActivity(new Intent(context, PersonalDataActivity.class));
                break;
            case R.id.ll_un_certification:
                startActivity(new Intent(context, AuthRealNameActivity.class));
                break;
            case R.id.ll_me_middle_wallet:
                startActivity(new Intent(context, MyWalletActivity.class));
                break;
            case R.id.ll_me_middle_assistant:
                startActivity(new Intent(context, AssistantOrderListActivity.class));
                break;
            case R.id.ll_myassists:
                intent = new Intent(context, MyAssistantListActivity.class);
                // Both this row and ll_myfocused open MyAssistantListActivity; only the "flag"
                // extra differs ("A" here, "F" there).
                intent.putExtra("flag", "A");
                startActivity(intent);
                break;
            case R.id.ll_myfocused:
                intent = new Intent(context, MyAssistantListActivity.class);
                intent.putExtra("flag", "F");
                startActivity(intent);
                break;
            case R.id.ll_busi_order:
                intent = new Intent(context, BusiMyBookingTableActivity.class);
                // The index extra is the string "0", not an int, so the receiving activity has to
                // read it as a string.
                intent.putExtra("index", "0");
                startActivity(intent);
                break;
            case R.id.ll_storage_wine:
                startActivity(new Intent(context, BusiStorageWineListActivity.class));
                break;
            case R.id.ll_share_boss:
                startActivity(new Intent(context, PersonalCenterInviteBossActivity.class));
                break;
            case R.id.ll_share_assis:
                startActivity(new Intent(context, PersonalCenterInviteAssisActivity.class));
                break;
            case R.id.ll_level_explain:
                startActivity(new Intent(context, UserLevelExplainActivity.class));
                break;
            case R.id.ll_agreement:
                startActivity(new Intent(context, UserAgreementActivity.class));
                break;
            case R.id.ll_update:
                // A new task is created per click because an AsyncTask instance can be executed
                // only once.
                new CheckVersionTask().execute();
                break;
            case R.id.ll_help:
                startActivity(new Intent(context, UserHelpActivity.class));
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.ll_about:
                startActivity(new Intent(context, UserAboutActivity.class));
                break;
            case R.id.btn_logout:
                // Logout runs only from the confirm button of this warning dialog.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("温馨提示")
                        .setContentText("确定退出登录?")
                        .setConfirmText("确定")
                        .setCancelText("取消")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // logout() only starts the asynchronous request, so the dialog is
                                // dismissed right away without waiting for the server.
                                logout();
                                sDialog.dismiss();
                            }
                        }).setCancelClickListener(null)
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Encodes a logout request carrying the cached token into the "data" form field and posts it
     * to SERVER_URL. Both onError and onResponse call onLogoutSuccess without inspecting the
     * result, so the local session is cleared whatever the server answers. It dereferences user,
     * so it relies on a logged-in user having been loaded in onResume.
     */
    private void logout() {
        MLogoutReq req = new MLogoutReq();
        req.setToken(user.getToken());
        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        onLogoutSuccess();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        onLogoutSuccess();
                    }

                });
    }

    /**
     * Resets the stored "sp_jpush_set_alias" flag to false, clears the session in the application,
     * starts the splash screen and finishes the host activity, so back navigation does not return
     * to this logged-in screen.
     */
    private void onLogoutSuccess() {
        AbSharedUtil.putBoolean(activity, "sp_jpush_set_alias", false);
        app.logout();
        startActivity(new Intent(context, SplashActivity.class));
        activity.finish();
    }

    private void fetchMemberInfo() {

        // With no user there is nothing to fetch, but the refresh state that onRefresh changed
        // must still be restored.
        if (user == null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            return;
        }
        MGetMemberInfoReq req = new MGetMemberInfoReq();
        req.setToken(user.getToken());

        // Same encoding as logout: the request object goes through MsgEncodeUtil into the "data"
        // parameter of a POST to SERVER_URL.
        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // Network failure: stops the spinner, re-enables pulling and shows a message.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
                AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
            }

            @Override
            public void onResponse(String response, int i) {
                // An empty body shows a message and then falls through to the spinner reset at the
                // end.
                if (AbStrUtil.isEmpty(response)) {
                    AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                } else {
                    try {
                        // Any exception from decoding or copying is caught and dropped, so the
                        // spinner still stops below but no message appears.
                        MGetMemberInfoRes res = MsgEncodeUtil.msgObjDecode(response, MGetMemberInfoRes.class);
                        // A non-zero return code shows the server's own message and leaves the
                        // displayed data unchanged.
                        if (res.getRetCode() != 0) {
                            AbToastUtil.showToast(context, res.getRetMsg());
                        } else {
                            // This local shadows the field, which is why the field is reached
                            // through MeFragment.this.
                            User user = new User();
                            BeanPropertiesUtil.copyProperties(res.getMember(), user);
                            // The token is taken from the cached user, not from the copied member
                            // data.
                            user.setToken(MeFragment.this.user.getToken());
                            // Stored in the application before updateUserView runs, since that
                            // method reads the user back through app.getLoginUser() rather than
                            // from this local.
                            MeFragment.this.app.setUser(user);
                            updateUserView();
                            AbToastUtil.showToast(context, "数据已更新。");
                        }
                    } catch (Exception e) {

                    }
                }

                // Reached after the empty, error-code, success and exception paths alike, so the
                // refresh control is always restored after a response.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }
        });
    }


    /**
     * Version check run off the main thread: onPreExecute shows a progress dialog on the UI
     * thread, doInBackground calls UpdateVerUtil.checkVerInfo, and onPostExecute changes that same
     * dialog into either an upgrade prompt or an up-to-date notice. Neither the String parameters
     * nor the Integer progress type is used.
     */
    private class CheckVersionTask extends AsyncTask<String, Integer, GetVerInfoRes> {
        @Override
        protected void onPreExecute() {

            // A new dialog is built on each run and overwrites the shared field, so onPostExecute
            // works on the one shown here.
            progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.getProgressHelper().setBarColor(R.color.processBarColor);
            progressDialog.setTitleText("温馨提示");
            progressDialog.setTitleText("正在检查最新版本...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected GetVerInfoRes doInBackground(String... params) {
            return UpdateVerUtil.checkVerInfo(context, false);
        }

        @Override
        protected void onProgressUpdate(Integer... params) {

        }

        @Override
        protected void onPostExecute(final GetVerInfoRes info) {
            // A null result, e.g. when the check fails, takes the else branch and is reported as
            // up to date; otherwise the version code string, e.g. "12", becomes the integer 12
            // before being passed to isNeedUpdate.
            if (info != null && UpdateVerUtil.isNeedUpdate(context, MyStrUtil.toInteger(info.getVerCode()))) {
                progressDialog.setTitleText("版本更新")
                        .setContentText("请升级APP至版本" + info.getVerName())
                        .setCancelText("下次再说")
                        .setConfirmText("马上升级")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // An ACTION_VIEW intent with the returned URL hands the download
                                // off to whichever app handles that link; the dialog is not
                                // dismissed here.
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(info.getUrl());
                                intent.setData(content_url);
                                activity.startActivity(intent);
                            }
                        })
                        .showCancelButton(true)
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            } else {
                // The confirm listener is cleared, so the confirm button has no custom action in
                // this branch.
                progressDialog.setTitleText("温馨提示")
                        .setContentText("当前已经是最新版本！")
                        .setConfirmText("确定")
                        .setConfirmClickListener(null)
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            }
        }
    }
}
