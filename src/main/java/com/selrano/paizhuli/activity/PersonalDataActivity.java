/*
 * Shows the logged-in member's profile and saves single-field edits to the server. onResume
 * reloads the user from the application and fills the rows. The birthday selector and the industry
 * and duty wheel dialogs each send one field through updateMemberInfo. A type letter picks the
 * field, and a success response copies the server's values back into the user and redraws the
 * screen. The avatar change runs in steps: a source dialog leads to the camera or gallery, with a
 * storage permission request if needed. onActivityResult then starts a square UCrop crop, and the
 * cropped file is uploaded. The stored file name returned by the upload is then saved as field
 * "A".
 */
package com.selrano.paizhuli.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbDialogUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.andbase.library.view.wheel.AbStringWheelAdapter;
import com.andbase.library.view.wheel.AbWheelView;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtMember;
import com.selrano.paizhuli.model.Pickers;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MUpdateMemberInfoReq;
import com.selrano.paizhuli.net.msg.MUpdateMemberInfoRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.anim.AnimationController;
import com.selrano.paizhuli.util.camera.ImageUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.PickerScrollView;
import com.yalantis.ucrop.UCrop;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.feezu.liuli.timeselector.TimeSelector;

/**
 * 个人资料
 */
public class PersonalDataActivity extends AbBaseActivity implements View.OnClickListener {
    /**
     * Items for whichever wheel dialog was opened last. Both wheel initialisers replace it, and
     * isHave searches it to preselect the current value.
     */
    private String[] wheelItems;
    /**
     * Holds the same strings as wheelItems. In the wheel initialisers only its length bounds the
     * loop that copies wheelItems into the adapter list, so both arrays must stay the same length.
     */
    private String[] wheelLabels;
    private Activity activity;
    private Context context;
    private MyApplication application;
    /**
     * Set only by refreshUserInfo. updateMemberInfo reads the token from it and writes server
     * results back into it, so it must be loaded before any save.
     */
    private User user;
    private ImageButton backButton;
    private TextView titleView;
    private ImageButton menuButton;
    private ImageView portraitView;
    private LinearLayout nicknameLayout;
    private LinearLayout sexLayout;
    private LinearLayout cityLayout;
    private LinearLayout industryLayout;
    private LinearLayout dutyLayout;
    private LinearLayout ageLayout;
    private LinearLayout nameLayout;
    private LinearLayout idCardLayout;
    private LinearLayout birthdayLayout;
    private TextView nicknameView;
    private TextView sexView;
    private TextView cityView;
    private TextView industryView;
    private TextView dutyView;
    private TextView ageView;
    private TextView nameView;
    private TextView idCardView;
    private TextView birthdayView;
    /**
     * Inflated anew on every click of the industry row, so no wheel state carries over between
     * openings.
     */
    private View industryDialogView = null;
    /**
     * Inflated anew on every click of the duty row, like industryDialogView.
     */
    private View dutyDialogView = null;
    private PickerScrollView pickerScrollView;
    private Button pickerYesButton;
    private Button pickerNoButton;
    private RelativeLayout pickerLayout;
    /**
     * Field-type letter passed to updateMemberInfo when the picker's confirm button is pressed. It
     * stays empty until a wheel dialog sets "I" or "D", and updateMemberInfo sends nothing for an
     * empty type.
     */
    private String pickerType = "";
    /**
     * Value sent with pickerType. It is written by the picker scroll listener (its show id) and by
     * the wheel select buttons (the chosen text).
     */
    private String pickerValue = "";
    private TimeSelector timeSelector;
    private SweetAlertDialog progressDialog;
    /**
     * Camera output path, computed once in onCreate. The camera writes here, startCrop reads it
     * for request code 1, and each upload attempt deletes the file at this path.
     */
    private String cropPhotoPath;
    /**
     * Stored file name returned by the upload server. It is passed as the "A" value to
     * updateMemberInfo.
     */
    private String avatarFileName;
    /**
     * Cropped image location from UCrop. handleCropResult sets it before calling uploadAvatar,
     * which reads its path as the file to send.
     */
    private Uri cropResultUri;
    /**
     * Request codes for ActivityCompat.requestPermissions. onRequestPermissionsResult maps each
     * one back to the action that asked for it: 101 reruns pickFromGallery and 102 reruns
     * takePhoto.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
    /**
     * True when the member has passed real-name checks. It decides whether the name and ID card
     * rows open the real-name prompt.
     */
    private boolean authenticated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_details);

        // The application context is used for Picasso and for the edit-screen intents. Dialogs use
        // activity because they need a window.
        context = getApplicationContext();
        activity = this;
        application = (MyApplication) activity.getApplication();
        // Resolving the path here also creates its "crop" directory, so the camera has somewhere
        // to write on the first photo.
        cropPhotoPath = getCropFilePath(activity);

        initViews();
    }

    @Override
    protected void onResume() {
        // The rows are filled only if the token check passes. Otherwise user stays unset, and
        // every later save depends on it.
        if (UserTokenCheck.check(application)) {
            refreshUserInfo();
        }
        super.onResume();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_top_title);
        titleView.setText(R.string.personal_details);
        menuButton = (ImageButton) findViewById(R.id.ibtn_menu);
        menuButton.setVisibility(View.INVISIBLE);

        portraitView = (ImageView) findViewById(R.id.iv_details_portrait);
        portraitView.setOnClickListener(this);

        nicknameLayout = (LinearLayout) findViewById(R.id.ll_details_nickname);
        nicknameLayout.setOnClickListener(this);
        nicknameView = (TextView) findViewById(R.id.tv_details_nickname);
        sexLayout = (LinearLayout) findViewById(R.id.ll_details_sex);
        sexLayout.setOnClickListener(this);
        sexView = (TextView) findViewById(R.id.tv_details_sex);
        cityLayout = (LinearLayout) findViewById(R.id.ll_details_city);
        cityLayout.setOnClickListener(this);
        cityView = (TextView) findViewById(R.id.tv_details_city);

        // The city row and the divider after it are hidden, so the city case in onClick cannot be
        // reached by a tap.
        cityLayout.setVisibility(View.GONE);
        findViewById(R.id.view_liner_3).setVisibility(View.GONE);

        industryLayout = (LinearLayout) findViewById(R.id.ll_details_industry);
        industryLayout.setOnClickListener(this);
        industryView = (TextView) findViewById(R.id.tv_details_industry);

        dutyLayout = (LinearLayout) findViewById(R.id.ll_details_duty);
        dutyLayout.setOnClickListener(this);
        dutyView = (TextView) findViewById(R.id.tv_details_duty);
        ageLayout = (LinearLayout) findViewById(R.id.ll_details_age);
        ageView = (TextView) findViewById(R.id.tv_details_age);
        birthdayLayout = (LinearLayout) findViewById(R.id.ll_details_birthday);
        birthdayLayout.setOnClickListener(this);
        birthdayView = (TextView) findViewById(R.id.tv_details_birthday);
        nameLayout = (LinearLayout) findViewById(R.id.ll_details_name);
        nameView = (TextView) findViewById(R.id.tv_details_name);
        idCardLayout = (LinearLayout) findViewById(R.id.ll_details_idcard);
        idCardView = (TextView) findViewById(R.id.tv_details_idcard);

        pickerLayout = (RelativeLayout) findViewById(R.id.picker_rel);
        pickerScrollView = (PickerScrollView) findViewById(R.id.pickerscrlllview);
        pickerYesButton = (Button) findViewById(R.id.picker_yes);
        pickerNoButton = (Button) findViewById(R.id.btn_picker_no);
        pickerScrollView.setOnSelectListener(selectListener);
        pickerYesButton.setOnClickListener(this);
        pickerNoButton.setOnClickListener(this);

        // The birthday can be picked from 1960-01-01 up to the time initViews ran. On confirm, the
        // handler shows the chosen string at once and saves it as type "B" without waiting for the
        // server.
        timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                birthdayView.setText(time);
                updateMemberInfo("B", time);
            }
        }, "1960-01-01 00:00", AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm"));
        // YMD mode limits the selector to year, month and day. The handler still gets a string in
        // the selector's own format, which MyDateUtil.strToDate parses later.
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setIsLoop(true);
        timeSelector.setTitle("选择生日");
    }

    /**
     * Copies the application's login user into every row, falling back to placeholder text for
     * null fields. It runs on each resume and after each successful save, so the screen always
     * shows what the application holds.
     */
    private void refreshUserInfo() {
        user = application.getLoginUser();
        // Only the exact string "0" means not verified. A null or any other flag value sets
        // authenticated to true.
        if ("0".equals(user.getAuthFlag())) {
            authenticated = false;
        } else {
            authenticated = true;
        }
        // 头像显示
        PicassoUtil.getPicasso(context)
                .load(PicassoUtil.getImageUrl(user.getAvatar()))
                .placeholder(R.mipmap.default_avatar_set)
                .error(R.mipmap.default_avatar_set)
                .into(portraitView);
        //昵称
        nicknameView.setText((user.getNickname() == null
                ? "未设置"
                : user.getNickname()));
        //性别
        if("1".equals(user.getSex())){
            sexView.setText("男");
        }else if("2".equals(user.getSex())){
            sexView.setText("女");
        }else {
            sexView.setText("未设置");
        }

        // Name and ID card are editable only before verification. Unverified, a tap on either row
        // leads to showRealNameDialog. Verified, both rows are made unclickable and the ID number
        // is shown masked by ToolsUtil.hidden18IdCard.
        if (!authenticated) {
            nameLayout.setOnClickListener(this);
            idCardLayout.setOnClickListener(this);
            nameView.setText((user.getName() == null ? "" : user.getName()));
            idCardView.setText("未验证");
        } else {
            nameLayout.setClickable(false);
            idCardLayout.setClickable(false);
        	nameView.setText((user.getName() == null ? "保密" : user.getName()));
        	// 身份证号部分隐藏
            idCardView.setText((user.getIdCard() == null ? "保密" : ToolsUtil.hidden18IdCard(user.getIdCard())));
        }
        // A null industry or duty shows the placeholder text instead of an empty row. A non-null
        // value also lets the wheel dialog preselect it.
        industryView.setText((user.getIndustry() == null ? "未设置"
                : user.getIndustry()));
        dutyView.setText((user.getDuties() == null ? "未设置" : user.getDuties()));
        // 年龄
        ageView.setText((user.getBirthday() == null ? "未设置" : "" + MyDateUtil.getAgeByBirthday(user.getBirthday())));
        // 生日
        birthdayView.setText(MyDateUtil.getStrDate(user.getBirthday()));
    }

    @Override
    public void onClick(View v) {
        // Routes every click registered with this listener. Text rows open
        // PersonalDataEditActivity with a numeric "flag" for the field and the row's current text
        // as "data". The birthday, industry and duty rows edit in place here.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.iv_details_portrait:
                // The which index follows the item order in selectAvatarSourceDialog: 0 is the
                // camera and 1 is the gallery. Any other value does nothing.
                selectAvatarSourceDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                pickFromGallery();
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.ll_details_nickname:
                // Flags sent to the edit screen are 1 for nickname, 2 for sex, 6 for age and 3 for
                // city. The data extra is the displayed text, which may be the placeholder when
                // the field is unset.
                intent = new Intent(context, PersonalDataEditActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("data", nicknameView.getText().toString());
                startActivity(intent);
                break;
            case R.id.ll_details_sex:
                intent = new Intent(context, PersonalDataEditActivity.class);
                intent.putExtra("flag", 2);
                intent.putExtra("data", sexView.getText().toString());
                startActivity(intent);
                break;
            case R.id.ll_details_birthday:
                timeSelector.show();
                break;
            case R.id.ll_details_age:
                intent = new Intent(context, PersonalDataEditActivity.class);
                intent.putExtra("flag", 6);
                intent.putExtra("data", ageView.getText().toString());
                startActivity(intent);
                break;
            case R.id.ll_details_city:
                intent = new Intent(context, PersonalDataEditActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("data", cityView.getText().toString());
                startActivity(intent);
                break;
            case R.id.ll_details_industry:
                // The current industryView text is passed in so the wheel can preselect it, and
                // the same view is updated when the user confirms.
                industryDialogView = View.inflate(activity,
                        R.layout.view_choose_one, null);
                initIndustryWheelText(industryDialogView, industryView);
                AbDialogUtil.showDialog(industryDialogView, Gravity.CENTER);
                break;
            case R.id.ll_details_duty:
                dutyDialogView = View.inflate(activity,
                        R.layout.view_choose_one, null);
                initDutyWheelText(dutyDialogView, dutyView);
                AbDialogUtil.showDialog(dutyDialogView, Gravity.CENTER);
                break;
            // The authenticated check is repeated here because the row's listener, once set, is
            // not removed when the user later becomes verified.
            case R.id.ll_details_name:
                if (!authenticated) {
                    showRealNameDialog();
                }
                break;
            case R.id.ll_details_idcard:
                if (!authenticated) {
                    showRealNameDialog();
                }
                break;
            case R.id.btn_picker_no:
                hidePicker();
                break;
            // Hides the scroll picker, then saves whatever pickerType and pickerValue hold. With
            // pickerType still empty, updateMemberInfo returns without a request.
            case R.id.picker_yes:
                hidePicker();
                updateMemberInfo(pickerType, pickerValue);
                break;
            default:
                break;
        }
    }

    /**
     * Only asks the question. Choosing the confirm button opens AuthRealNameActivity, and the
     * result shows up through refreshUserInfo in onResume when this screen comes back.
     */
    private void showRealNameDialog() {
        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("温馨提示")
                .setContentText("您还没有实名认证，是否进行实名认证?")
                .setConfirmText("是")
                .setCancelText("否")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        Intent intent = new Intent(context, AuthRealNameActivity.class);
                        startActivity(intent);
                        sweetAlertDialog.dismiss();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Each scroll selection overwrites pickerValue with the entry's show id. Nothing is sent until
     * the picker's confirm button is pressed.
     */
    PickerScrollView.onSelectListener selectListener = new PickerScrollView.onSelectListener() {
        @Override
        public void onSelect(Pickers pickers) {
            pickerValue = pickers.getShowId().toString();
        }
    };

    // 判断一个字符串数组中是否含有该字符串
    public static int isHave(String strs[], String string) {
        // An entry matches if it equals the text or is a prefix of it, and the first match in
        // array order wins. For example, searching the industry list for "银行" passes index 0 and 1
        // and returns 2.
        for (int i = 0; i < strs.length; i++) {
            if (strs[i].equals(string) || string.startsWith(strs[i])) {
                return i;
            }
        }
        // No match also returns 0, the same as a match on the first entry. Callers treat a result
        // of 0 as "start at item 0" in both cases.
        return 0;
    }

    private void hidePicker() {
        // The visibility check makes a repeated hide a no-op. Visibility is set to GONE before the
        // slide-out animation starts on the same view.
        if (pickerLayout.getVisibility() != View.GONE) {
            pickerLayout.setVisibility(View.GONE);
            AnimationController controller = new AnimationController();
            controller.slideOut(pickerLayout, 300, 0, 2);
        }
    }

    public void initDutyWheelText(View view, final TextView textView) {
        // Trimmed so spaces around the displayed text do not stop an equals match in isHave.
        String text = textView.getText().toString().trim();
        List<String> list = new ArrayList<String>();
        wheelItems = new String[] { "董事长", "总经理", "副总经理", "人力资源总监", "财务总监",
                "营销总监", "市场总监", "销售总监", "生产总监", "运营总监", "技术总监", "总经理助理",
                "部门经理", "其他" };
        // 显示中文数组
        wheelLabels = new String[] { "董事长", "总经理", "副总经理", "人力资源总监", "财务总监",
                "营销总监", "市场总监", "销售总监", "生产总监", "运营总监", "技术总监", "总经理助理",
                "部门经理", "其他" };
        // Builds the adapter list from wheelItems, using wheelLabels only for the count.
        for (int i = 0; i < wheelLabels.length; i++) {
            list.add(wheelItems[i]);
        }
        TextView pickerTitleView = (TextView) view.findViewById(R.id.picker_title);
        final AbWheelView wheelView = (AbWheelView) view.findViewById(R.id.wheelView1);
        // 设置数字适配器
        AbStringWheelAdapter numericWheelAdapter = new AbStringWheelAdapter(
                list);
        wheelView.setAdapter(numericWheelAdapter);
        // 可循环滚动
        wheelView.setCyclic(true);
        // 添加文字
        wheelView.setLabel("");
        // isHave is called twice with the same arguments. A positive index selects that entry, and
        // 0 or no match starts the cyclic wheel at its first item.
        if (isHave(wheelItems, text) > 0) {
            wheelView.setCurrentItem(isHave(wheelItems, text));
        } else {
            wheelView.setCurrentItem(0);
        }
        pickerTitleView.setText("请选择职务");

        // 设置样式
        wheelView.setValueTextSize(35);
        wheelView.setLabelTextSize(35);
        wheelView.setLabelTextColor(0x80000000);
        Button selectBtn = (Button) view.findViewById(R.id.btn_picker_select);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_picker_cancel);
        // On select, the dialog is removed first. The shown text is then set from the adapter item
        // at the wheel's current index, and the choice is saved as type "D" right away.
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeDialog is given the dialog view's context, which is the activity used to
                // inflate it.
                AbDialogUtil.removeDialog(view.getContext());
                int itemIndex = wheelView.getCurrentItem();
                String clickedItem = wheelView.getAdapter().getItem(itemIndex);
                textView.setText(clickedItem);
                pickerType = "D";
                pickerValue = clickedItem;
                updateMemberInfo(pickerType, pickerValue);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbDialogUtil.removeDialog(view.getContext());
            }
        });
    }

    public void initIndustryWheelText(View view, final TextView textView) {
        // Works like initDutyWheelText but with the industry list, the industry title, and type
        // "I" on select.
        String text = textView.getText().toString().trim();
        List<String> list = new ArrayList<String>();
        wheelItems = new String[] { "金融证券投资", "保险", "银行", "信托担保及拍卖", "计算机服务",
                "通信及网络设备", "电信运营及增值服务", "互联网及电子商务", "网络游戏", "贸易及进出口",
                "批发零售业", "机械制造", "制药及生物工程", "医疗器械设备", "医疗护理行业", "广告",
                "公关推广及会展", "影视媒体文化传播", "房地产", "家居及装潢", "建筑工程", "教育培训",
                "外包租赁服务", "服务业", "物流运输", "能源及原材料", "政府及非赢利机构", "其他" };
        // 显示中文数组
        wheelLabels = new String[] { "金融证券投资", "保险", "银行", "信托担保及拍卖", "计算机服务",
                "通信及网络设备", "电信运营及增值服务", "互联网及电子商务", "网络游戏", "贸易及进出口",
                "批发零售业", "机械制造", "制药及生物工程", "医疗器械设备", "医疗护理行业", "广告",
                "公关推广及会展", "影视媒体文化传播", "房地产", "家居及装潢", "建筑工程", "教育培训",
                "外包租赁服务", "服务业", "物流运输", "能源及原材料", "政府及非赢利机构", "其他" };
        for (int i = 0; i < wheelLabels.length; i++) {
            list.add(wheelItems[i]);
        }
        TextView pickerTitleView = (TextView) view.findViewById(R.id.picker_title);
        final AbWheelView wheelView = (AbWheelView) view.findViewById(R.id.wheelView1);
        // 设置数字适配器
        AbStringWheelAdapter numericWheelAdapter = new AbStringWheelAdapter(list);
        wheelView.setAdapter(numericWheelAdapter);
        // 可循环滚动
        wheelView.setCyclic(true);
        // 添加文字
        wheelView.setLabel("");
        // Preselects the stored industry when isHave finds it past index 0. Otherwise the wheel
        // starts at the first entry.
        if (isHave(wheelItems, text) > 0) {
            wheelView.setCurrentItem(isHave(wheelItems, text));
        } else {
            wheelView.setCurrentItem(0);
        }
        pickerTitleView.setText("请选择行业");

        // 设置样式
        wheelView.setValueTextSize(35);
        wheelView.setLabelTextSize(35);
        wheelView.setLabelTextColor(0x80000000);
        Button selectBtn = (Button) view.findViewById(R.id.btn_picker_select);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_picker_cancel);
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbDialogUtil.removeDialog(view.getContext());
                int itemIndex = wheelView.getCurrentItem();
                String clickedItem = wheelView.getAdapter().getItem(itemIndex);
                textView.setText(clickedItem);
                // 保存用户信息到服务器
                pickerType = "I";
                // Saving sets the shared pickerType and pickerValue, so a later confirm on the
                // scroll picker would resend this same industry.
                pickerValue = clickedItem;
                updateMemberInfo(pickerType, pickerValue);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbDialogUtil.removeDialog(view.getContext());
            }
        });
    }

    /**
     * 选择头像来源对话框
     */
    public void selectAvatarSourceDialog(DialogInterface.OnClickListener selectItem) {
        // The item order here fixes the which values read in onClick. A "拍照" tap gives 0 and a
        // "手机相册" tap gives 1. The negative button closes the dialog with no listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("选择头像来源");
        builder.setItems(new String[]{"拍照", "手机相册"}, selectItem);
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 上传头像文件
     */
    private void uploadAvatar() {
        // A non-cancelable progress dialog blocks the screen until the callback turns it into an
        // error alert or dismisses it on success.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(R.color.processBarColor);
        progressDialog.setTitleText("上传图片");
        progressDialog.setTitleText("正在上传头像...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // cropResultUri is a file URI from UCrop, so its path is a local file. The upload sends it
        // under form field "file" with a fixed file name.
        File file = new File(cropResultUri.getPath());
        // OkHttpUtils delivers these callbacks on the main thread, which lets them change dialogs
        // directly.
        OkHttpUtils.post().url(MyConstant.UPLOAD_URL)
                .addFile("file", "faceImage.jpg", file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure, the progress dialog becomes an error alert and the
                        // file at cropPhotoPath is deleted.
                        progressDialog.setTitleText("错误")
                                .setContentText("头像上传失败，请确保连接网络。")
                                .setConfirmText("确定")
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        // 删除剪切生成的文件
                        ImageUtil.delImage(cropPhotoPath);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    public void handleResponse(String response, int id) {
                        // An empty body, a JSON parse failure and a "succ" value other than the
                        // string "true" each end in an error alert. In every case the file at
                        // cropPhotoPath is deleted afterwards.
                        if (AbStrUtil.isEmpty(response)) {
                            progressDialog.setTitleText("错误")
                                    .setContentText("头像上传失败，请确稍后再试。")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        } else {
                            try {
                                JSONObject obj = JSON.parseObject(response);
                                // "succ" is read as a string, so both a JSON boolean true and the
                                // text "true" pass.
                                if ("true".equals(obj.getString("succ"))) {
                                    // Uploading only stores the image. The member record changes
                                    // only once updateMemberInfo saves this name as type "A".
                                    avatarFileName = obj.getString("fileNameNew");
                                    updateMemberInfo("A", avatarFileName);
                                    progressDialog.dismiss();
                                } else {
                                    // A rejection shows a message asking for a photo of the user,
                                    // since the server checks the face.
                                    progressDialog.setTitleText("错误")
                                            .setContentText("请上传本人照片，系统将通过人脸识别进行身份验证。")
                                            .setConfirmText("确定")
                                            .setConfirmClickListener(null)
                                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                }
                            } catch (Exception e) {
                                progressDialog.setTitleText("错误")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(null)
                                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            }
                        }
                        // 删除剪切生成的文件
                        ImageUtil.delImage(cropPhotoPath);
                    }
                });
    }

    /**
     * Builds one update request that carries the token and only the field named by type: "A"
     * avatar, "B" birthday, "I" industry, "D" duties. Any other type returns before any network
     * call. The encoded request goes to the server, and on retCode 0 the returned member values
     * are copied into user.
     */
    private void updateMemberInfo(final String type, String value) {
        final MUpdateMemberInfoReq messageReq = new MUpdateMemberInfoReq();
        // Requires that refreshUserInfo has already set user, because the token comes from it.
        messageReq.setToken(user.getToken());
        if ("A".equals(type)) {
            messageReq.setAvatar(value);
        } else if ("B".equals(type)) {
            messageReq.setBirthday(MyDateUtil.strToDate(value));
        } else if ("I".equals(type)) {
            messageReq.setIndustry(value);
        } else if ("D".equals(type)) {
            messageReq.setDuties(value);
        } else {
            return;
        }
        // The whole request object is encoded by MsgEncodeUtil into the single "data" form field.
        // The response is decoded the same way.
        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(messageReq))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("错误")
                                .setContentText("网络可能不稳定，请确稍后再试。")
                                .show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    public void handleResponse(String response, int id) {
                        if (AbStrUtil.isEmpty(response)) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("错误")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .show();
                        } else {
                            try {
                                MUpdateMemberInfoRes messageRes = MsgEncodeUtil.msgObjDecode(
                                        response, MUpdateMemberInfoRes.class);
                                // If UserTokenCheck rejects the return code, nothing more happens
                                // here. Otherwise a non-zero retCode shows the server's message,
                                // and 0 applies the result.
                                if (UserTokenCheck.check(activity, messageRes.getRetCode())) {
                                    if (messageRes.getRetCode() != 0) {
                                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText("保存失败")
                                                .setContentText(messageRes.getRetMsg())
                                                .show();
                                    } else {
                                        // The avatar is copied from the server member on every
                                        // success. The other fields are copied only for the type
                                        // that was saved, so a stale value in the response cannot
                                        // overwrite a field that was not edited.
                                        FrtMember frtMember = messageRes.getMember();
                                        user.setAvatar(frtMember.getAvatar());
                                        if ("I".equals(type)) {
                                            user.setIndustry(frtMember.getIndustry());
                                        }
                                        if ("B".equals(type)) {
                                            user.setBirthday(frtMember.getBirthday());
                                        }
                                        if ("D".equals(type)) {
                                            user.setDuties(frtMember.getDuties());
                                        }
                                        application.setUser(user);
                                        // For an avatar save, the portrait is reloaded from the
                                        // new URL. This load uses a different error image than
                                        // refreshUserInfo.
                                        if("A".equals(type)) {
                                            PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(user.getAvatar()))
                                                    .placeholder(R.mipmap.default_avatar_set)
                                                    .error(R.mipmap.default_avatar)
                                                    .into(portraitView);
                                        }
                                        AbToastUtil.showToast(activity, "修改成功");
                                        // Redraws every row from the application's user after the
                                        // save, replacing any text that was set before the server
                                        // answered.
                                        refreshUserInfo();
                                    }
                                }
                            } catch (Exception e) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("错误")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .show();
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = this.activity;
        // Only successful results are handled, so a cancelled camera, gallery or crop does
        // nothing. The request code then picks the step: a gallery or camera result starts a crop,
        // and a crop result starts the upload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
                case UCrop.RESULT_ERROR:
                    handleCropError(data);
                    break;
                case 0:// 相册
                    // The gallery returns the chosen image as the result's data URI.
                    startCrop(data.getData());
                    break;
                case 1:// 照相机
                    // The camera result is not read from data. The photo was written to
                    // cropPhotoPath through EXTRA_OUTPUT, so the crop starts from that file.
                    startCrop(Uri.fromFile(new File(cropPhotoPath)));
                    break;
                default:
                    break;
            }
        }
        // The superclass is called after handling, for every result including unsuccessful ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The grant result leads back to the action that was blocked, so the user does not need to
        // tap again. A denial or an empty result array does nothing.
        switch (requestCode) {
            case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                }
                break;
            case REQUEST_STORAGE_WRITE_ACCESS_PERMISSION:
                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Starts the camera to take a photo into the crop file, asking for the storage permission first if needed.
     */
    private void takePhoto() {
        // The storage permission is checked only from API 16. Without it, the camera is not
        // started, and a grant later calls this method again through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    "拍照时需要存储权限",
                    REQUEST_STORAGE_WRITE_ACCESS_PERMISSION);
        } else {
            // determine Uri of camera image to save.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Below API 24, a plain file URI is passed to the camera app as the output
                // location.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPhotoPath)));
                startActivityForResult(intent, 1);
            } else {
                // file:// URIs can no longer be shared from Android 7.0 on, so use a FileProvider
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Images.Media.DATA, cropPhotoPath);
                // FileProvider.getUriForFile needs this authority to match a provider declared in
                // the manifest, with a path that covers the crop directory. Otherwise it throws.
                String authority = "com.selrano.paizhuli.FileProvider";
                Uri outputUri = FileProvider.getUriForFile(activity, authority, new File(cropPhotoPath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                startActivityForResult(intent, 1);
            }
        }
    }

    private void pickFromGallery() {
        // The read permission is checked from API 16. A denial leaves the gallery unopened until a
        // later grant calls this method again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    "选择图片时需要读取权限",
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            // Create an intent for picking a photo from the gallery.
            Intent intent = new Intent();
            // Sets the type as image/*. This ensures only components of type image are selected
            intent.setType("image/*");
            // GET_CONTENT with CATEGORY_OPENABLE asks for an image that can be opened as a stream.
            // The chooser result comes back with request code 0.
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // Trigger the intent to open the app chooser.
            startActivityForResult(Intent.createChooser(intent, "选择照片"), 0);
        }
    }

    /**
     * Starts a square crop of the image, limited to 320x320.
     *
     * @param sourceUri Uri for image to crop
     */
    private void startCrop(@NonNull Uri sourceUri) {
        // The crop is written to a fixed file in the app cache, so each new crop replaces the last
        // one. The 1:1 ratio and the 320x320 cap keep the uploaded avatar square and small.
        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), "MyCropImage.jpg"))).withAspectRatio(1, 1)
                .withMaxResultSize(320, 320);
        configureCrop(uCrop).start(activity);
    }

    /**
     * Sets the further crop options via {@link UCrop.Options}.
     *
     * @param uCrop - ucrop builder instance
     * @return - ucrop builder instance
     */
    private UCrop configureCrop(@NonNull UCrop uCrop) {
        // JPEG at quality 90 sets the format and size of the file that is uploaded.
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);

        options.setHideBottomControls(false);
        // With free-style cropping off, the user cannot leave the 1:1 ratio set in startCrop.
        options.setFreeStyleCropEnabled(false);

        return uCrop.withOptions(options);
    }

    private void handleCropResult(@NonNull Intent result) {
        // A null output URI means there is nothing to upload, so only a toast is shown.
        cropResultUri = UCrop.getOutput(result);
        if (cropResultUri != null) {
            uploadAvatar();
        } else {
            Toast.makeText(activity, "无法读取裁剪后的图像", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCropError(@NonNull Intent result) {
        // UCrop may carry no Throwable, in which case a generic failure message is shown instead.
        Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(activity, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "剪切操作失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Requests the provided permission.
     * If a rationale should be shown, a dialog explains it first and requests the permission on confirmation.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // When Android says a rationale is due, the request is made only after the user confirms
        // the dialog. Cancelling it leaves the permission unrequested. Otherwise the system prompt
        // is shown straight away.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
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
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * 获取保存图片的目录
     *
     * @param context
     * @return
     */
    private static String getCropFilePath(Context context) {
        String filePath;
        // The external cache is used when storage is mounted or not removable, and the internal
        // cache otherwise. Either way the result ends in crop/crop_photo.jpg under that cache
        // directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            //sd卡存在，外存空间
            filePath = context.getExternalCacheDir().getPath() + File.separator + "crop" + File.separator + "crop_photo.jpg";
        } else {
            //否则使用缓存空间
            filePath = context.getCacheDir().getPath() + File.separator + "crop" + File.separator + "crop_photo.jpg";
        }
        File file = new File(filePath);
        // Creates the "crop" directory if it is missing, so the camera and FileProvider get a path
        // whose parent exists.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return filePath;
    }
}
