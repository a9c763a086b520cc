/*
 * Drives a member's own screens through Robolectric against the test server. Each test inserts a
 * fresh member with newMember, opens a screen (often through fromMeTab) and works it with click,
 * tap or edit. It then waits with Screens.idleUntil for the reply before checking both the widgets
 * and the member's JSONObject in the server store. The assertions rely on the store keeping the
 * very object that was inserted, since m itself shows the edits. Gallery and crop results are fed
 * back by hand through pick and then crop, in that order, and bills are seeded with bill and read
 * back with billRows.
 */
package com.selrano.paizhuli;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andbase.library.view.wheel.AbWheelView;
import com.selrano.paizhuli.activity.AuthRealNameActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.activity.MemberBillListActivity;
import com.selrano.paizhuli.activity.MyWalletActivity;
import com.selrano.paizhuli.activity.MyWalletTopUpActivity;
import com.selrano.paizhuli.activity.PersonalDataActivity;
import com.selrano.paizhuli.activity.PersonalDataEditActivity;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.server.StandInServer;
import com.yalantis.ucrop.UCrop;
import com.zhy.http.okhttp.OkHttpUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Personal data (edits, avatar upload, real-name check) and the wallet (balance, bills, top-up) for a
 * member of their own, from the Me tab, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataWalletTest {

    /**
     * Shared by every test in the class; startServer sets it once before any test runs, and the
     * tests use it both to seed rows and to read them back.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    /** A member of this test alone (the server keeps its state across test classes), logged in. */
    private static JSONObject newMember(double money) throws Exception {
        JSONObject m = new JSONObject();
        // Builds an 11-digit mobile from the last eight decimal digits of the clock: a nanoTime of
        // 123456789012 leaves 56789012, giving 13756789012. The 137 prefix keeps these apart from
        // the 139 numbers that RegisterLoginTest makes.
        m.put("mobile", String.format("137%08d", System.nanoTime() % 100000000L));
        m.put("pwd", "pw1234");
        m.put("nickname", "新会员");
        m.put("authFlag", "0");
        m.put("level", 1);
        m.put("money", money);
        m.put("gold", 0.0);
        // Inserts while holding the store's monitor, the same lock that the other helpers here
        // take when they write to the store.
        synchronized (server.store) {
            server.store.insert("members", m);
        }
        Member.login(m.getString("mobile"), "pw1234");
        // The returned object is the stored row itself, so later reads of m see whatever the app
        // changed on the server.
        return m;
    }

    /** Opens the Me tab and clicks one of its entries; answers the screen it starts. */
    private static Intent fromMeTab(int entryId) {
        // The index extra "3" opens the Me tab, and setup runs the whole create-start-resume
        // cycle, so the entries exist before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", "3")).setup().get();
        main.findViewById(entryId).performClick();
        // Takes the intent that the click queued; the caller builds the next screen from it with
        // buildActivity.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks a view that the user sees (a view of no size is not seen). */
    private static void tap(Activity a, int id) {
        // The failure message is the view's resource entry name, so the report names a hidden
        // entry.
        assertTrue(a.getResources().getResourceEntryName(id), Screens.shown(a.findViewById(id)));
        click(a, id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the edit screen for one row and saves it. A non-null newText is typed into the text
     * field and radioId is ignored (callers pass 0); a null newText clicks radioId instead.
     */
    private static void edit(PersonalDataActivity data, int rowId, String newText, int radioId) throws Exception {
        click(data, rowId);
        PersonalDataEditActivity edit = Robolectric.buildActivity(PersonalDataEditActivity.class,
                shadowOf(data).getNextStartedActivity()).setup().get();
        if (newText != null) {
            ((EditText) edit.findViewById(R.id.et_content)).setText(newText);
        } else {
            click(edit, radioId);
        }
        // btn_menu is the save action. Finishing the edit screen is taken as the sign that the
        // save went through, so on return the callers read the store.
        click(edit, R.id.btn_menu);
        assertTrue(Screens.idleUntil(edit::isFinishing, 10000));
    }

    /** Picks a picture from the gallery; answers the uCrop screen that PersonalDataActivity starts on it. */
    private static Intent pick(PersonalDataActivity data, byte[] picture) throws Exception {
        click(data, R.id.iv_details_portrait);
        // The click shows a plain AlertDialog chooser; item 1 is the gallery entry, so the next
        // started activity is the gallery request.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1); // 手机相册
        Intent gallery = shadowOf(data).getNextStartedActivity();
        // The picked picture is a real temp file. The screen is handed its file Uri as the
        // gallery's answer, reads the bytes and starts uCrop on them.
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), picture);
        shadowOf(data).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return shadowOf(data).getNextStartedActivity();
    }

    /** Ends uCrop as it would: the crop written to its output file (when given), RESULT_OK with that Uri. */
    private static void crop(PersonalDataActivity data, Intent crop, byte[] cropped) throws Exception {
        // PersonalDataActivity chose this output Uri when it started uCrop. Passing null for
        // cropped leaves that path as it is, which is how the failure test makes the upload find
        // no file.
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (cropped != null) {
            Files.write(new File(out.getPath()).toPath(), cropped);
        }
        shadowOf(data).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    @Test
    public void personalDataEditsAvatarAndRealName() throws Exception {
        JSONObject m = newMember(0);
        // Granted before the avatar steps below, which read a picked file from storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ActivityController<PersonalDataActivity> pc = Robolectric.buildActivity(PersonalDataActivity.class,
                fromMeTab(R.id.iv_me_portrait)).setup();
        PersonalDataActivity data = pc.get();
        assertEquals("新会员", text(data, R.id.tv_details_nickname));
        // A member whose authFlag is 0 shows 未验证 in the id-card row.
        assertEquals("未验证", text(data, R.id.tv_details_idcard));

        edit(data, R.id.ll_details_nickname, "夜猫子", 0);
        edit(data, R.id.ll_details_sex, null, R.id.rbtn_female); // no sex yet: 女 is checked, saved untouched
        // The female save, with nothing changed on screen, still stores sex "2" on the server row.
        assertEquals("2", m.getString("sex"));
        edit(data, R.id.ll_details_sex, null, R.id.rbtn_male);
        // Pausing and resuming runs the screen's resume path again, so the rows are redrawn from
        // the saved data.
        pc.pause().resume();
        assertEquals("夜猫子", text(data, R.id.tv_details_nickname));
        assertEquals("男", text(data, R.id.tv_details_sex));
        assertEquals("夜猫子", m.getString("nickname"));
        assertEquals("1", m.getString("sex"));

        // the industry wheel on this screen
        click(data, R.id.ll_details_industry);
        android.app.Dialog wheel = ShadowDialog.getLatestDialog();
        ((AbWheelView) wheel.findViewById(R.id.wheelView1)).setCurrentItem(2);
        wheel.findViewById(R.id.btn_picker_select).performClick();
        assertTrue(Screens.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("银行", text(data, R.id.tv_details_industry));
        assertEquals("银行", m.getString("industry"));
        // Cleared so that the avatar step waits for its own 修改成功 toast and does not match this one
        // again.
        ShadowToast.reset();

        // avatar: gallery → uCrop → upload → MUpdateMemberInfo with the stored name
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4};
        // The same bytes serve as both the picked and the cropped picture, so the server's copy
        // can be compared with the exact upload.
        crop(data, pick(data, picture), picture);
        assertTrue(Screens.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A plain OkHttpClient fetches the stored avatar name under IMAGE_URL. The match shows
        // both that the upload reached the server byte for byte and that the name was saved on the
        // member.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(MyConstant.IMAGE_URL + m.getString("avatar")).build())
                .execute().body().bytes();
        assertArrayEquals(picture, served);

        // real name: the row asks, AuthRealNameActivity sends MCertification
        click(data, R.id.ll_details_name);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The confirm button of the row's dialog starts AuthRealNameActivity; its intent is taken
        // from the data screen's queue.
        AuthRealNameActivity auth = Robolectric.buildActivity(AuthRealNameActivity.class,
                shadowOf(data).getNextStartedActivity()).setup().get();
        ((EditText) auth.findViewById(R.id.et_auth_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.et_idcard_code)).setText("43010219900101123x");
        click(auth, R.id.btn_auth);
        assertTrue(Screens.idleUntil(auth::isFinishing, 10000));
        assertEquals("身份证认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", m.getString("authFlag"));
        // The server keeps the id number with its final letter upper-cased, while the screen below
        // shows it as typed.
        assertEquals("43010219900101123X", m.getString("idCard"));
        pc.pause().resume();
        assertEquals("张三", text(data, R.id.tv_details_name));
        // The masked form keeps the first six and the last four characters and stars the eight
        // between them: 430102, eight stars and 123x make up all 18.
        assertEquals("430102********123x", text(data, R.id.tv_details_idcard));
    }

    @Test
    public void walletShowsBalanceBillsAndTopUpStaysUnpaid() throws Exception {
        JSONObject m = newMember(88.5);
        // The two bills are seeded in time order, and the list below answers them newest first.
        bill(m, "11", 100.0, 0.0, "2024-06-01 10:00:00");
        bill(m, "21", -11.5, 5.0, "2024-06-02 10:00:00");
        m.put("money", 99.0); // changed on the server since the login: the wallet asks again

        ActivityController<MyWalletActivity> wc = Robolectric.buildActivity(MyWalletActivity.class,
                fromMeTab(R.id.ll_me_middle_wallet)).setup();
        MyWalletActivity wallet = wc.get();
        // The balance is shown with two decimals, so 99.0 reads as 99.00.
        assertTrue(Screens.idleUntil(() -> "99.00".equals(text(wallet, R.id.tv_wallet_amount)), 10000));

        // On the wallet screen, btn_menu opens the bill list.
        click(wallet, R.id.btn_menu);
        List<String> rows = billRows(Robolectric.buildActivity(MemberBillListActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get());
        // The gold part appears only for a bill with non-zero gold: 5.0 shows as +5.00, and 0.0 is
        // left off.
        assertEquals(Arrays.asList("助理订单 -11.50 +5.00", "充值 +100.00"), rows);

        // tap rather than click, so the payment entries must be visible and not merely present.
        tap(wallet, R.id.ll_wallet_alipay);
        MyWalletTopUpActivity ali = Robolectric.buildActivity(MyWalletTopUpActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        assertEquals("300元", ((TextView) ali.findViewById(R.id.layout_300).findViewById(R.id.tv_amount_300)).getText().toString());
        tap(ali, R.id.layout_300);
        // Waits up to twenty seconds. The Alipay attempt ends in 支付失败 here, which leaves its
        // recharge unpaid.
        assertTrue(Screens.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 20000));

        tap(wallet, R.id.ll_wallet_wechatpay);
        MyWalletTopUpActivity wx = Robolectric.buildActivity(MyWalletTopUpActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        assertEquals("500元", ((TextView) wx.findViewById(R.id.layout_500).findViewById(R.id.tv_amount_500)).getText().toString());
        tap(wx, R.id.layout_500);
        // With no WeChat client installed, the screen says so and then finishes by itself.
        assertTrue(Screens.idleUntil(() -> "您还没有安装微信，请先安装微信客户端".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Screens.idleUntil(wx::isFinishing, 5000));

        // Each top-up left one recharge row, in the order the top-ups were made.
        List<JSONObject> recharges = server.store.where("recharges", "memberId", m.get("id"));
        assertEquals(2, recharges.size());
        // Joins channel, amount and state; cashnum is a double, so 300 reads as 300.0, and state
        // stays 0 for both rows.
        assertEquals("ALI 300.0 0", recharges.get(0).get("channel") + " " + recharges.get(0).get("cashnum") + " " + recharges.get(0).get("state"));
        assertEquals("WX 500.0 0", recharges.get(1).get("channel") + " " + recharges.get(1).get("cashnum") + " " + recharges.get(1).get("state"));
        wc.pause().resume();
        // The condition never holds, so this runs the looper for a full second, giving any late
        // balance reply time to land before the check.
        Screens.idleUntil(() -> false, 1000);
        assertEquals("99.00", text(wallet, R.id.tv_wallet_amount));
        // The member's balance on the server also stays 99, so neither unpaid recharge was
        // credited.
        assertEquals(99.0, m.getDoubleValue("money"), 0);
    }

    @Test
    public void billRowsTellCreditFromSpend() throws Exception {
        JSONObject m = newMember(0);
        // Seeded newest first; the three bills cover a credit, a spend with negative gold, and a
        // type that the list shows as 其它.
        bill(m, "32", 50.0, 0.0, "2024-06-04 10:00:00");
        bill(m, "25", -20.0, -2.0, "2024-06-03 10:00:00");
        bill(m, "99", -1.0, 0.0, "2024-06-02 10:00:00");
        // Opened directly rather than from the wallet, with only the logged-in member behind it.
        MemberBillListActivity list = Robolectric.buildActivity(MemberBillListActivity.class).setup().get();
        assertEquals(Arrays.asList("商家订单退款 +50.00", "延时订单 -20.00 -2.00", "其它 -1.00"), billRows(list));
        RecyclerView rv = list.findViewById(R.id.rv_bill_list);
        // The expected amount colours row by row: the credit, the spend, then 其它 in grey.
        int[] colours = {R.color.bill_list_top_up, R.color.bill_list_consume, R.color.textColorGray};
        for (int i = 0; i < colours.length; i++) {
            // Compares resolved colour values, not resource ids, with the amount text of each
            // laid-out row.
            assertEquals(list.getResources().getColor(colours[i]),
                    ((TextView) rv.getChildAt(i).findViewById(R.id.tv_amount)).getCurrentTextColor());
        }
    }

    @Test
    public void topUpRefusesAnEmptyAmountAndSendsATypedOne() throws Exception {
        JSONObject m = newMember(10);
        // The type extra ALI picks Alipay, and the amount field starts empty.
        MyWalletTopUpActivity topUp = Robolectric.buildActivity(MyWalletTopUpActivity.class,
                new Intent().putExtra("type", "ALI")).setup().get();
        click(topUp, R.id.btn_top_up);
        // An empty amount is refused on the spot with a toast.
        assertEquals("充值金额必须大于0", ShadowToast.getTextOfLatestToast());
        // Idles half a second so that a request, had one gone out, would reach the store before
        // the check that it is empty.
        Screens.idleUntil(() -> false, 500);
        assertTrue(server.store.where("recharges", "memberId", m.get("id")).isEmpty());
        ((EditText) topUp.findViewById(R.id.et_top_up_amount)).setText("."); // a lone decimal point is refused too
        click(topUp, R.id.btn_top_up);
        // No toast text is checked here; only the absence of a recharge row shows the refusal.
        assertTrue(server.store.where("recharges", "memberId", m.get("id")).isEmpty());
        ((EditText) topUp.findViewById(R.id.et_top_up_amount)).setText("66");
        click(topUp, R.id.btn_top_up);
        assertTrue(Screens.idleUntil(() -> !server.store.where("recharges", "memberId", m.get("id")).isEmpty(), 10000));
        // The typed 66 arrives as cashnum 66.0.
        assertEquals(66.0, server.store.where("recharges", "memberId", m.get("id")).get(0).getDoubleValue("cashnum"), 0);
    }

    @Test
    public void avatarUploadFailureShowsTheErrorDialog() throws Exception {
        JSONObject m = newMember(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        // The picture's bytes do not matter here, since the crop output is never written.
        Intent crop = pick(data, new byte[]{1, 2, 3});
        // Deleting the output path makes sure that no file is there when the crop result arrives.
        new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath()).delete();
        crop(data, crop, null); // the crop left no file: the upload cannot be sent
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is already the latest one when it is taken; its title turns to 错误 once the
        // upload fails.
        assertTrue(Screens.idleUntil(() -> "错误".equals(dialog.getTitleText()), 10000));
        assertEquals("头像上传失败，请确保连接网络。", dialog.getContentText());
        // No avatar name reached the member.
        assertEquals(null, m.get("avatar"));
        // okhttp 3 pools the connection whose request body failed; the server's answer to that broken
        // request would reach the next call on it
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
    }

    @Test
    public void realNameNeedsBothFieldsAndAValidIdNumber() throws Exception {
        JSONObject m = newMember(0);
        AuthRealNameActivity auth = Robolectric.buildActivity(AuthRealNameActivity.class).setup().get();
        // Empty fields are checked in the form, the name before the id number, each with a toast.
        click(auth, R.id.btn_auth);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.et_auth_name)).setText("李四");
        click(auth, R.id.btn_auth);
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.et_idcard_code)).setText("12345");
        click(auth, R.id.btn_auth);
        // The bad id number is refused with a SweetAlertDialog rather than a toast, and not at
        // once, hence the wait.
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "身份证号码不正确".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()), 10000));
        // The member stays unverified, and the screen stays open for another try.
        assertEquals("0", m.getString("authFlag"));
        assertTrue(!auth.isFinishing());
    }

    /**
     * Inserts one bill row for m under the store lock. linkId is always 0, and createDate orders
     * the list.
     */
    private static void bill(JSONObject m, String type, double money, double gold, String date) {
        JSONObject b = new JSONObject();
        b.put("memberId", m.get("id"));
        b.put("type", type);
        b.put("money", money);
        b.put("gold", gold);
        b.put("linkId", 0);
        b.put("createDate", date);
        synchronized (server.store) {
            server.store.insert("memberBills", b);
        }
    }

    /** Each bill row as "type amount [gold]" once the list has come from the server. */
    private static List<String> billRows(MemberBillListActivity list) throws Exception {
        RecyclerView rv = list.findViewById(R.id.rv_bill_list);
        // Waits for the refresh spinner to stop, taken as the sign that the server's list is
        // bound. The result is not asserted, so a timeout only shows up as wrong rows.
        Screens.idleUntil(() -> !((android.support.v4.widget.SwipeRefreshLayout) list.findViewById(R.id.swipeLayout)).isRefreshing(), 10000);
        // RecyclerView adds its row views during layout, so the list is measured and laid out by
        // hand; 5000 pixels of height leave room for every seeded bill.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // ll_layout2 holds the gold amount; when it is hidden, the row string has no third
            // part.
            String gold = row.findViewById(R.id.ll_layout2).getVisibility() == View.VISIBLE
                    ? " " + ((TextView) row.findViewById(R.id.tv_amount_pb)).getText() : "";
            rows.add(((TextView) row.findViewById(R.id.tv_bill_type)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_amount)).getText() + gold);
        }
        return rows;
    }
}
