/*
 * Runs sign-up, password and face login, logout and password reset end to end under Robolectric
 * against the test server, checking both the screens and the server's stored members. Each flow
 * builds an activity from the intent its predecessor queued, fills it with type, and waits with
 * Screens.idleUntil or Screens.waitForStart for the server's reply. SMS codes are read straight
 * from the store with smsCode once sending is clicked, and members are seeded with newMember or
 * looked up with member. Dialog text is read through dialog and shown, which report the latest
 * SweetAlertDialog, so each check must follow the click that raised it.
 */
package com.selrano.paizhuli;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andbase.library.util.AbSharedUtil;
import com.selrano.paizhuli.activity.FaceLoginActivity;
import com.selrano.paizhuli.activity.LoginActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.activity.Register2Activity;
import com.selrano.paizhuli.activity.RegisterActivity;
import com.selrano.paizhuli.activity.ResetPasswordActivity;
import com.selrano.paizhuli.activity.SplashActivity;
import com.selrano.paizhuli.activity.UserAgreementActivity;
import com.selrano.paizhuli.global.AttentionMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MGetMemberInfoReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.server.StandInServer;
import com.selrano.paizhuli.util.camera.CameraPreview;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register, log in with a password or a face, log out, reset the password, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    /**
     * The application under test, read for the logged-in user and for its shared preferences.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void registerFromTheMeTabThenLogIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", "3")).setup().get();
        main.findViewById(R.id.btn_reg).performClick();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        reg.findViewById(R.id.btn_agreement).performClick();
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
        // The agreement screen loads MyConstant.urlAgreement into its WebView.
        assertEquals(MyConstant.urlAgreement, shadowOf((WebView) agreement.findViewById(R.id.agreement_webView)).getLastLoadedUrl());
        String mobile = freshMobile();
        type(reg, R.id.et_mobile, mobile);
        type(reg, R.id.et_pwd, "abc123");
        type(reg, R.id.et_invite_code, "81"); // the seeded member's code, as its invite screen shows it
        ((CheckBox) reg.findViewById(R.id.cb_agreement)).setChecked(true);
        // Sending stores a code on the server; the test waits for it to appear there and types it
        // back.
        reg.findViewById(R.id.btn_verfiy_code).performClick();
        assertTrue(Screens.idleUntil(() -> smsCode(mobile) != null, 10000));
        type(reg, R.id.et_verfiy_code, smsCode(mobile));
        reg.findViewById(R.id.btn_next).performClick();

        // The second step is started only after the server's reply, so the test waits for the
        // start instead of reading the queue at once.
        Intent step2 = Screens.waitForStart(reg, 10000);
        assertEquals(Register2Activity.class.getName(), step2.getComponent().getClassName());
        Register2Activity reg2 = Robolectric.buildActivity(Register2Activity.class, step2).setup().get();
        assertEquals(mobile, text(reg2, R.id.tv_mobile));
        reg2.findViewById(R.id.btn_regist).performClick();
        // Registration reports success in a dialog title once the server has created the member.
        assertTrue(Screens.idleUntil(() -> "注册成功".equals(dialog().getTitleText()), 10000));
        assertEquals("abc123", member(mobile).getString("pwd"));
        // The invite code links the new member to the member whose id is 1.
        assertEquals(1, member(mobile).getIntValue("invitedBy"));

        dialog().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(reg2).getNextStartedActivity().getComponent().getClassName());
        // null keeps the mobile that the login screen already shows, so a successful login also
        // shows that the new number was prefilled.
        LoginActivity login = logIn(null, "abc123");
        assertTrue(login.isFinishing());
        assertEquals(mobile, app.getLoginUser().getMobile());
    }

    @Test
    public void logInWithThePasswordThenLogOutFromTheMeTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", "3")).setup().get();
        // The guest layout comes first: only the login and register buttons.
        meTabShows(main, false);
        main.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        LoginActivity login = logIn(Member.MOBILE, Member.PASSWORD);
        assertTrue(login.isFinishing());
        User user = app.getLoginUser();
        // The IM client is connected under the member id with an 8 in front of it.
        assertEquals("8" + user.getId(), RongIMClient.getInstance().getCurrentUserId());
        // The followed list loaded into AttentionMgr has as many entries as the member's
        // attentions rows.
        assertEquals(server.store.where("attentions", "memberId", user.getId()).size(), AttentionMgr.getInstance().getAttentionList(app).size());
        assertEquals(Member.MOBILE, AbSharedUtil.getString(app, "sp_last_login_name", ""));
        // A password login records login type 2; a face login records 1, as logInWithTheFace
        // checks.
        assertEquals(2, AbSharedUtil.getInt(app, "sp_last_login_type", 0));

        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", "3")).setup().get();
        meTabShows(main, true);
        assertEquals(user.getNickname(), text(main, R.id.tv_nick_name));
        main.findViewById(R.id.btn_logout).performClick();
        dialog().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        // Logout asks for confirmation in a dialog, then starts SplashActivity once it is done.
        Intent next = Screens.waitForStart(main, 10000);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertNull(app.getLoginUser());
        // Logging out also tears down the IM client, so getInstance answers null.
        assertNull(RongIMClient.getInstance());
        MGetMemberInfoReq req = new MGetMemberInfoReq();
        req.setToken(user.getToken());
        // The old token is sent straight to the server in an encoded MGetMemberInfoReq. The
        // refusal shows that the session ended on the server too, not only in the app.
        assertTrue(server.message(MsgEncodeUtil.msgObjEncode(req)).contains("请先登录"));
    }

    /** A guest sees the login panel alone on the Me tab, a member their own panel alone. */
    private static void meTabShows(MainActivity main, boolean member) {
        for (int id : new int[]{R.id.swipeLayout, R.id.btn_logout, R.id.ibtn_menu, R.id.btn_login, R.id.btn_reg}) {
            // Every id except the two guest buttons belongs to the member panel. For a guest,
            // btn_login must be shown (false equals false) and btn_logout hidden; for a member,
            // the reverse.
            boolean memberView = id != R.id.btn_login && id != R.id.btn_reg;
            assertEquals(main.getResources().getResourceEntryName(id), member == memberView, Screens.shown(main.findViewById(id)));
        }
    }

    @Test
    public void logInWithTheFace() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front camera so that the face screen finds one.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh login screen opens in face mode, with its button reading 刷脸登录.
        assertEquals("刷脸登录", text(login, R.id.btn_login));
        type(login, R.id.et_mobile, Member.MOBILE);
        login.findViewById(R.id.btn_login).performClick();
        Intent next = Screens.waitForStart(login, 10000);
        // The face screen is started with the member's stored faceId as its faceToken extra.
        assertEquals(member(Member.MOBILE).getString("faceId"), next.getStringExtra("faceToken"));

        FaceLoginActivity face = Robolectric.buildActivity(FaceLoginActivity.class, next).setup().get();
        CameraPreview preview = face.findViewById(R.id.my_surfaceview);
        // The surface callbacks are called by hand, with a 480 by 640 size, before any picture is
        // taken.
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
        // another person in front of the camera (as bright as the member's photo): no match
        shoot(face, "/faces/stranger.jpg");
        // A face that does not match leaves the screen open with a retry message.
        assertTrue(Screens.idleUntil(() -> "人脸验证失败，请重试。".equals(shown()), 10000));
        assertFalse(face.isFinishing());
        // the member's face in front of the camera
        shoot(face, "/server/faces/member1.jpg");
        assertTrue(Screens.idleUntil(face::isFinishing, 10000));
        // A match finishes the screen with result code 1.
        assertEquals(1, shadowOf(face).getResultCode());

        // The face screen's result is handed back to the login screen by hand.
        shadowOf(login).receiveResult(next, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
        assertTrue(Screens.idleUntil(login::isFinishing, 10000));
        assertEquals(Member.MOBILE, app.getLoginUser().getMobile());
        assertEquals(1, AbSharedUtil.getInt(app, "sp_last_login_type", 0));
    }

    @Test
    public void resetThePasswordFromTheLoginScreen() throws Exception {
        // Seeded with a known old password, so that a failed login with it proves the reset.
        String mobile = newMember("oldpass1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_reset_pwd).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.et_mobile, mobile);
        reset.findViewById(R.id.btn_verfiy_code).performClick();
        assertTrue(Screens.idleUntil(() -> smsCode(mobile) != null, 10000));
        type(reset, R.id.et_verfiy_code, smsCode(mobile));
        type(reset, R.id.et_pwd, "newpass1");
        type(reset, R.id.et_confirm_pwd, "newpass1");
        reset.findViewById(R.id.btn_confirm).performClick();
        // Success is reported as dialog content; confirming it returns to LoginActivity.
        assertTrue(Screens.idleUntil(() -> "密码已经重置为新密码".equals(shown()), 10000));
        dialog().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // The old password now fails with a 登录失败 dialog, so logIn returns a screen that is not
        // finishing.
        assertFalse(logIn(mobile, "oldpass1").isFinishing());
        assertEquals("手机号或密码错误", dialog().getContentText());
        assertTrue(logIn(mobile, "newpass1").isFinishing());
        assertEquals(mobile, app.getLoginUser().getMobile());
    }

    /** The forms' own checks, and the server's refusals of a wrong code and a wrong password, reach the screens. */
    @Test
    public void formsCheckTheirFieldsAndShowTheRefusals() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // click answers the latest dialog's text, so each check here depends on that click raising
        // its own dialog straight away.
        assertEquals("请输入手机号。", click(reg, R.id.btn_verfiy_code));
        // Ten digits: a mobile is present but not a valid one.
        type(reg, R.id.et_mobile, "2380013800");
        assertEquals("请输入正确的手机号。", click(reg, R.id.btn_verfiy_code));
        // Without the agreement ticked, the next step is refused before any code check.
        assertEquals("请先阅读并同意《用户协议和使用条款》。", click(reg, R.id.btn_next));
        ((CheckBox) reg.findViewById(R.id.cb_agreement)).setChecked(true);
        assertEquals("请先获取验证码。", click(reg, R.id.btn_next));
        String mobile = freshMobile();
        type(reg, R.id.et_mobile, mobile);
        reg.findViewById(R.id.btn_verfiy_code).performClick();
        assertTrue(Screens.idleUntil(() -> smsCode(mobile) != null, 10000));
        assertEquals("请输入验证码。", click(reg, R.id.btn_next));
        // Types a code that is certainly wrong: the real one plus one, kept to six digits, so
        // 123456 becomes 123457 and 999999 wraps to 000000.
        type(reg, R.id.et_verfiy_code, String.format("%06d", (Integer.parseInt(smsCode(mobile)) + 1) % 1000000));
        assertEquals("请输入密码。", click(reg, R.id.btn_next));
        // Five characters, one short of the six-character minimum.
        type(reg, R.id.et_pwd, "12345");
        assertEquals("密码长度不少于6位。", click(reg, R.id.btn_next));
        type(reg, R.id.et_pwd, "123456");
        reg.findViewById(R.id.btn_next).performClick();
        assertTrue(Screens.idleUntil(() -> "验证码错误".equals(shown()), 10000));
        // The refused code starts nothing and creates no member.
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertNull(member(mobile));

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // Again ten digits, refused by the reset form.
        type(reset, R.id.et_mobile, "1380013800");
        assertEquals("请输入正确的手机号。", click(reset, R.id.btn_confirm));
        type(reset, R.id.et_mobile, newMember("abc123"));
        type(reset, R.id.et_pwd, "abcdef");
        type(reset, R.id.et_confirm_pwd, "abcdeg");
        reset.findViewById(R.id.btn_verfiy_code).performClick();
        // A placeholder code; the form's own mismatch check answers the click below.
        type(reset, R.id.et_verfiy_code, "000000");
        assertEquals("确认密码与新密码不相符", click(reset, R.id.btn_confirm));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches to password mode so that the mobile and password checks apply.
        login.findViewById(R.id.btn_switch).performClick();
        assertEquals("请输入手机号码。", click(login, R.id.btn_login));
        // Eleven digits but starting with 12, refused as not a legal mobile.
        type(login, R.id.et_mobile, "12800138000");
        assertEquals("请输入合法的手机号码。", click(login, R.id.btn_login));
        type(login, R.id.et_mobile, Member.MOBILE);
        assertEquals("请输入密码。", click(login, R.id.btn_login));
        // a member without a face id is told to use the password, and the screen switches to it
        String noFace = newMember("secret1");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_mobile, noFace);
        login.findViewById(R.id.btn_login).performClick();
        // The server's refusal arrives as a dialog, after which the screen shows the password
        // panel.
        assertTrue(Screens.idleUntil(() -> "没有设置刷脸密码，请用密码登录。".equals(shown()), 10000));
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_pwd).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(app.getLoginUser());
    }

    /** Takes a picture; the picture file then holds the given photo. */
    private void shoot(FaceLoginActivity face, String photo) throws Exception {
        face.findViewById(R.id.take_btn).performClick();
        // Lists the pictures the screen saved in its cache directory under names starting with
        // face_. The last one in name order is taken as the shot just made, and the photo's bytes
        // are written over it.
        File[] shots = face.getCacheDir().listFiles((d, n) -> n.startsWith("face_"));
        Arrays.sort(shots);
        // The photo is a test resource read from the classpath.
        try (InputStream in = getClass().getResourceAsStream(photo)) {
            Files.write(shots[shots.length - 1].toPath(), in.readAllBytes());
        }
    }

    /** Logs in on a new LoginActivity in password mode; mobile null keeps the prefilled last login name. */
    private static LoginActivity logIn(String mobile, String pwd) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicks btn_switch only when the password panel is hidden, so a screen already in
        // password mode stays in it.
        if (login.findViewById(R.id.ll_pwd).getVisibility() != View.VISIBLE) {
            login.findViewById(R.id.btn_switch).performClick();
        }
        if (mobile != null) {
            type(login, R.id.et_mobile, mobile);
        }
        type(login, R.id.et_pwd, pwd);
        login.findViewById(R.id.btn_login).performClick();
        // Waits for either outcome, finishing or a 登录失败 dialog, without asserting which one;
        // callers check that.
        Screens.idleUntil(() -> login.isFinishing() || dialog() != null && "登录失败".equals(dialog().getTitleText()), 10000);
        return login;
    }

    /** Clicks a view and answers the text of the dialog that the click shows. */
    private static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shown();
    }

    private static String shown() {
        // null when no dialog has been shown; otherwise the latest dialog's content, even if an
        // earlier click raised it.
        return dialog() == null ? null : dialog().getContentText();
    }

    private static SweetAlertDialog dialog() {
        // The cast is unchecked, so a latest dialog of another type throws here.
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String freshMobile() {
        // Uses microseconds: a nanoTime of 5123456789000 gives 5123456789, whose last eight digits
        // make 13923456789.
        return String.format("139%08d", System.nanoTime() / 1000 % 100000000L);
    }

    /** A member made on the stand-in server, as a registration would. */
    private static String newMember(String pwd) {
        JSONObject m = new JSONObject();
        m.put("mobile", freshMobile());
        m.put("pwd", pwd);
        m.put("nickname", "新会员");
        m.put("money", 0.0);
        m.put("gold", 0.0);
        synchronized (server.store) {
            server.store.insert("members", m);
        }
        return m.getString("mobile");
    }

    private static JSONObject member(String mobile) {
        // Answers null when no member has that mobile, which the refused registration relies on.
        return server.store.find("members", "mobile", mobile);
    }

    /** The SMS code that the stand-in "sent" (it keeps it and prints it on its console). */
    private static String smsCode(String mobile) {
        // Read under the store's lock; null until a code has been sent to that mobile.
        synchronized (server.store) {
            return server.store.smsCodes.get(mobile);
        }
    }
}
