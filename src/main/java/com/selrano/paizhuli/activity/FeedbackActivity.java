/*
 * Collects a feedback text plus up to three optional pictures and posts them to the server.
 * Tapping an image slot stores its index in selectedIndex and asks for storage read access if
 * needed. It then opens a content picker whose request code is that index, and the result fills
 * the matching slot's Uri and preview. Submit checks the text, then FeedbackTask uploads each
 * chosen picture on a background thread, joins the returned file names with commas and sends them
 * with the text. Afterwards the shared progress dialog turns into a success or error dialog.
 */
package com.selrano.paizhuli.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.FeedbackReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.ContentUriUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FeedbackActivity extends AbBaseActivity {

    /**
     * Request code used by pickImage for the read permission and matched in
     * onRequestPermissionsResult to reopen the picker. It lies above 2, so it cannot clash with
     * the slot indexes 0..2 that pickImage uses as activity request codes.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    private AppCompatActivity activity;
    private MyApplication application;
    private SweetAlertDialog progressDialog;

    private TextView titleView;
    private ImageButton backButton;
    private Button submitButton;
    /**
     * Parallel arrays indexed by slot 0..2: imageViews holds the previews and imageUris holds the
     * picked Uris that FeedbackTask uploads. A null Uri marks an empty slot, which is skipped.
     */
    private ImageView[] imageViews = new ImageView[]{null, null, null};
    private Uri[] imageUris = new Uri[]{null, null, null};
    private EditText descriptionEdit;

    /**
     * Last tapped slot, read by pickImage as the request code, including when pickImage runs again
     * after a permission grant.
     */
    private int selectedIndex = 0;

    /**
     * Set on the main thread by submit and read later by sendFeedback on the FeedbackTask
     * background thread.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        activity = this;
        application = (MyApplication) getApplication();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(UserTokenCheck.check(application)) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is the slot index 0..2 set by pickImage, so it also indexes imageUris
        // and imageViews. A cancelled or failed pick leaves the screen and its text as they were.
        if(resultCode == activity.RESULT_OK) {
            showImage(data.getData(), requestCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                // An empty grantResults means the request was interrupted. Only a grant reopens
                // the picker, for the slot still held in selectedIndex, and a denial does nothing.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initViews() {
        backButton = (ImageButton)findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton = (Button)findViewById(R.id.btn_ok);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Each listener records its own index before pickImage, which is how the later result
        // reaches the right Uri and view.
        imageViews[0] = (ImageView)findViewById(R.id.iv_image0);
        imageViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 0;
                pickImage();
            }
        });
        imageViews[1] = (ImageView)findViewById(R.id.iv_image1);
        imageViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 1;
                pickImage();
            }
        });
        imageViews[2] = (ImageView)findViewById(R.id.iv_image2);
        imageViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 2;
                pickImage();

            }
        });
        descriptionEdit = (EditText)findViewById(R.id.et_desc);
        titleView = (TextView)findViewById(R.id.tv_title);
    }

    private void pickImage() {
        // READ_EXTERNAL_STORAGE is checked only from API 16 on. A missing grant goes through
        // requestPermission, and the picker opens later from onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "选择图片时需要读取权限", REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // the request code carries the index of the image slot
            startActivityForResult(Intent.createChooser(i, "选择照片"), selectedIndex);
        }
    }

    private void showImage(Uri uri, int index) {
        // The Uri is stored before decoding, so a picture that fails to decode still gets uploaded
        // with no preview shown. A null Uri clears the slot and shows a toast.
        imageUris[index] = uri;
        if(uri != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                imageViews[index].setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        } else {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
        }
    }

    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system wants an explanation, only the rationale dialog's confirm button
        // requests the permission, and cancel requests nothing. Otherwise the system prompt opens
        // directly. Either way the answer reaches onRequestPermissionsResult under requestCode.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("权限申请")
                    .setContentText(rationale)
                    .setConfirmText("确定")
                    .setCancelText("取消")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                            sDialog.dismissWithAnimation();
                        }
                    });
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    public void submit() {
        content = descriptionEdit.getText().toString();

        // Pictures are optional but the text is required, so empty text starts no network work.
        if(AbStrUtil.isEmpty(content)) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("提交失败")
                    .setContentText("请填写意见或建议")
                    .setConfirmText("确定")
                    .show();
        } else {
            new FeedbackTask().execute();
        }
    }

    /**
     * Blocks on a multipart POST and runs on the FeedbackTask thread. It returns the new file name
     * only when the JSON reply has succ equal to "true". A network error, an empty body, a parse
     * failure or any other reply gives "", and the caller skips that picture.
     */
    private String uploadImage(File file) {
        String res = null;
        try {
            res = OkHttpUtils.post()
                    .url(MyConstant.UPLOAD_URL)
                    .addFile("file", "image.jpg", file)
                    .build()
                    .execute()
                    .body()
                    .string();
        } catch (IOException e) {
            Log.e("FeedbackActivity", "uploadImage error", e);
        }
        if (AbStrUtil.isEmpty(res)) {
            Log.i("FeedbackActivity", "uploadImage error: response is empty");
        } else {
            try {
                JSONObject result = JSON.parseObject(res);
                if ("true".equals(result.getString("succ"))) {
                    //上传成功
                    return result.getString("fileNameNew");
                }
            } catch (Exception e) {
                Log.e("FeedbackActivity", "uploadImage exception", e);
            }
        }
        return "";
    }

    /**
     * Sends the text, the comma-joined names and the logged-in member's id as one encoded "data"
     * parameter, then decodes the reply into BaseRes. Network, empty-reply and decode failures
     * become code -1 with a retry message, so onPostExecute gets a result to show.
     */
    private BaseRes sendFeedback(String url) {
        FeedbackReq req = new FeedbackReq();
        req.setType("9");
        req.setContent(content);
        req.setMemberId(application.getLoginUser().getId());
        req.setImages(url);
        String response = null;
        try {
            response = OkHttpUtils.post()
                    .url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                    .build()
                    .execute()
                    .body()
                    .string();
        } catch (IOException e) {
            Log.e("FeedbackActivity", "FeedbackReq error", e);
        }
        if (AbStrUtil.isEmpty(response)) {
            Log.i("FeedbackActivity", "FeedbackReq error: response is empty");
        } else {
            try {
                return MsgEncodeUtil.msgObjDecode(response, BaseRes.class);
            } catch (Exception e) {
                Log.e("FeedbackActivity", "FeedbackReq exception", e);
            }
        }

        return new BaseRes(-1, "提交失败，请稍后再试。");
    }

    private class FeedbackTask extends AsyncTask<String, Integer, BaseRes> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The same dialog is reused in onPostExecute by changing its type. Making it
            // non-cancelable keeps it up for the whole upload.
            progressDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressDialog.setTitleText("提交中...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected BaseRes doInBackground(String... params) {
            // Uploads run one at a time in slot order, skipping empty slots and failed uploads.
            // Names a.jpg and b.jpg from slots 0 and 2 build ",a.jpg,b.jpg", which is trimmed to
            // "a.jpg,b.jpg". With no picture the string stays "" and the feedback is still sent.
            String result = "";
            for(Uri uri : imageUris) {
                if (uri != null) {
                    String path = ContentUriUtil.getPath(activity, uri);
                    File file = new File(path);
                    String url = uploadImage(file);
                    if (!AbStrUtil.isEmpty(url)) {
                        result += "," + url;
                    }
                }
            }
            if(result.length() > 1) {
                result = result.substring(1);
            }
            //提交反馈信息
            return sendFeedback(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(BaseRes s) {
            // Code 0 turns the dialog into a success dialog whose confirm closes the screen. Any
            // other code shows the server message and clears the confirm listener, so confirming
            // leaves the form open for another try.
            if(s.getRetCode() == 0) { //提交成功
                progressDialog.setTitleText("提交成功")
                        .setContentText("感谢您提的建议。")
                        .setConfirmText("确定")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                activity.finish();
                            }
                        })
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            } else { //提交失败
                progressDialog.setTitleText("保存失败")
                        .setContentText(s.getRetMsg())
                        .setConfirmText("确定")
                        .setConfirmClickListener(null)
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
            }
        }
    }

}
