/*
 * Runs the startup sequence behind a fullscreen splash screen. A background task loads area, gift
 * and service data; then camera and location permissions are requested; then the app version is
 * checked against the server; and finally the app waits and opens either the main or the guide
 * screen. Each step starts the next from its own callback, which fixes the order. extraDelay is
 * shared by these steps: each data load that returns a positive status, and a pending update, adds
 * 500 ms, which is taken off the 2500 ms splash wait.
 */
package com.selrano.paizhuli.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.AreaMgr;
import com.selrano.paizhuli.global.GiftMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.global.UpdateVerUtil;
import com.selrano.paizhuli.net.msg.GetVerInfoRes;
import com.selrano.paizhuli.util.MyStrUtil;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

/**
 * 启动闪屏Activity
 */
public class SplashActivity extends AbBaseActivity {

    private Context context;
    private Activity activity;
    private MyApplication app;

    private final int splashDelay = 2500;
    private final int maxWaitTime = 1000 * 60;//最长等待1分钟
    /**
     * Reset to 0 at the start of DataLoadTask, added to on the background thread and in
     * onVersionChecked, and read in waitThenNavigate.
     */
    private int extraDelay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_layout);
        context = getBaseContext();
        activity = this;
        app = (MyApplication) getApplication();
        this.startLoading();
    }

    private void startLoading() {
        DataLoadTask task = new DataLoadTask();
        task.execute();
    }

    private void goToMain() {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    private void goToGuide() {
        AbSharedUtil.putBoolean(this, "sp_show_guide", false);
        Intent guideIntent = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(guideIntent);
        finish();
    }

    private void waitThenNavigate() {
        // For example, two loads with a positive status plus an update prompt give extraDelay
        // 1500, so the wait is 1000 ms; a negative result is clamped to 0.
        int waitTime = splashDelay - extraDelay;
        if (waitTime < 0) {
            waitTime = 0;
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //比对版本号
                int oldVerCode = AbSharedUtil.getInt(activity, "CurrVerCode", 0);
                if (UpdateVerUtil.getVersionCode(context) != oldVerCode) {
                    //版本变化时退出登录并清除本地配置
                    app.logout();
                    // Preferences are cleared before goToGuide and putInt write their values, so
                    // both of those writes survive the clear.
                    AbSharedUtil.clear(context);
                    SplashActivity.this.goToGuide();
                    // Saving the current code makes the next launch with this version go straight
                    // to the main screen.
                    AbSharedUtil.putInt(context, "CurrVerCode", UpdateVerUtil.getVersionCode(context));
                } else {
                    SplashActivity.this.goToMain();
                }
            }
        }, waitTime);
    }

    private void checkVersion() {
        VersionCheckTask task = new VersionCheckTask();
        task.execute();
    }

    private void requestPermissions() {
        // Both the granted and the denied callbacks go on to the version check, so refusing
        // permissions never blocks startup.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .setDeniedMessage("没有开通相应权限，部分功能将不能正常使用，请在 设置->应用管理 中设置该应用的权限")
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        SplashActivity.this.checkVersion();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        SplashActivity.this.checkVersion();
                    }
                });
    }

    /*
    异步任务：从网络加载区域、礼物、服务数据，
    每有一项返回值大于0，闪屏额外延时500毫秒；完成后申请权限
     */
    private class DataLoadTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return this.loadAllData(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            this.onDataLoaded(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            this.updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer loadAllData(String... params) {
            extraDelay = 0;
            int status;
            // The three loads run one after another on the background thread, each adding 500 ms
            // when its status is positive.
            status = AreaMgr.getInstance().loadDataFromNet(context, false);
            if (status > 0) {
                extraDelay += 500;
            }
            status = GiftMgr.getInstance().loadDataFromNet(context, false);
            if (status > 0) {
                extraDelay += 500;
            }
            status = ServiceMgr.getInstance().loadDataFromNet(context, false);
            if (status > 0) {
                extraDelay += 500;
            }
            return extraDelay;
        }

        protected void updateProgress(Integer... values) {
        }

        protected void onDataLoaded(Integer result) {
            // The result is not used; permissions are requested on the UI thread once all three
            // loads have finished.
            SplashActivity.this.requestPermissions();
        }
    }

    /*
    * 异步任务：检测APP版本
    */
    private class VersionCheckTask extends AsyncTask<String, Integer, GetVerInfoRes> {

        @Override
        protected GetVerInfoRes doInBackground(String... params) {
            return this.checkVersionInBackground(params);
        }

        @Override
        protected void onPostExecute(GetVerInfoRes result) {
            this.onVersionChecked(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            this.updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected GetVerInfoRes checkVersionInBackground(String... params) {
            return UpdateVerUtil.checkVerInfo(context, false);
        }

        protected void updateProgress(Integer... values) {
            //ignore
        }

        protected void onVersionChecked(final GetVerInfoRes result) {
            // A null result, or a server version code that doesn't need an update, skips the
            // prompt and goes straight to the wait.
            if (result != null && UpdateVerUtil.isNeedUpdate(context, MyStrUtil.toInteger(result.getVerCode()))) {
                // The added 500 ms shortens the splash wait that follows the user's choice in the
                // dialog.
                extraDelay += 500;
                new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("版本更新")
                        .setContentText("请升级APP至版本" + result.getVerName())
                        .setCancelText("下次再说")
                        .setConfirmText("马上升级")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                // The update URL from the server is opened in the browser; this
                                // path then goes on into the normal startup flow.
                                intent.setData(Uri.parse(result.getUrl()));
                                activity.startActivity(intent);
                                sDialog.cancel();
                                SplashActivity.this.waitThenNavigate();
                            }
                        })
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Declining also goes on to the wait and navigation, so the update
                                // is never forced.
                                sDialog.cancel();
                                SplashActivity.this.waitThenNavigate();
                            }
                        })
                        .show();
            } else {
                SplashActivity.this.waitThenNavigate();
            }
        }

    }

}
