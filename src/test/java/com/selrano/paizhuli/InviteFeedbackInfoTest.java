/*
 * Robolectric tests of the invite, feedback and information screens reached from the Me tab, run
 * against an in-process server. Each test calls newMember, which inserts its own member into the
 * server's store and logs in, so rows keyed by that member's id are kept apart from other tests'
 * rows. Screens are reached through fromMeTab, which opens MainActivity on the Me tab, clicks an
 * entry and returns the intent it started. Assertions check both what the screen shows and what
 * the server kept, through the store and through plain HTTP GET requests.
 */
package com.selrano.paizhuli;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selrano.paizhuli.activity.FeedbackActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.activity.MemberInviteListActivity;
import com.selrano.paizhuli.activity.PersonalCenterInviteActivity;
import com.selrano.paizhuli.activity.PersonalCenterInviteAssisActivity;
import com.selrano.paizhuli.activity.PersonalCenterInviteBossActivity;
import com.selrano.paizhuli.activity.ShowWebActivity;
import com.selrano.paizhuli.activity.UserAboutActivity;
import com.selrano.paizhuli.activity.UserAgreementActivity;
import com.selrano.paizhuli.activity.UserHelpActivity;
import com.selrano.paizhuli.activity.UserLevelExplainActivity;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.onekeyshare.OnekeyShare;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Invites, feedback and information pages, from the Me tab, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFeedbackInfoTest {

    /**
     * The whole server is kept, because tests read its store and fetch addresses it serves.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    /** A row of its own in a server table. */
    private static JSONObject insert(String table, Object... fields) {
        // new JSONObject(true) keeps fields in insertion order. Fields come in name/value pairs,
        // so insert("t", "a", 1, "b", 2) stores {a:1, b:2}. An odd count throws
        // ArrayIndexOutOfBoundsException at fields[i + 1].
        JSONObject row = new JSONObject(true);
        for (int i = 0; i < fields.length; i += 2) {
            row.put((String) fields[i], fields[i + 1]);
        }
        // The insert holds the store's monitor, so it cannot interleave with other code that locks
        // the same object.
        synchronized (server.store) {
            return server.store.insert(table, row);
        }
    }

    private static String mobile() {
        // "136" plus the last eight decimal digits of System.nanoTime(), zero-padded to eleven
        // digits in total. For example, …123456789 gives "13623456789".
        return String.format("136%08d", System.nanoTime() % 100000000L);
    }

    /** A member of this test alone, logged in. */
    private static JSONObject newMember() throws Exception {
        // The password stored here is the one passed to Member.login on the next line. The member
        // starts with zero money and zero gold.
        JSONObject m = insert("members", "mobile", mobile(), "pwd", "pw1234", "nickname", "邀请人", "authFlag", "0",
                "level", 1, "money", 0.0, "gold", 0.0);
        // Logs in as this member, which the invite screens and feedback need. It must run before
        // any of those screens is built.
        Member.login(m.getString("mobile"), "pw1234");
        return m;
    }

    /**
     * The "index" extra "3" opens MainActivity on the Me tab. The returned intent is null if the
     * click started nothing.
     */
    private static Intent fromMeTab(int entryId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", "3")).setup().get();
        main.findViewById(entryId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Each row's nickname and masked mobile, once the list shows the expected number of rows. */
    private static List<String> inviteRows(MemberInviteListActivity list, int expected) throws Exception {
        // On each poll the list is measured and laid out at 1080 by 5000, so its rows get bound
        // even without a real window.
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        Screens.idleUntil(() -> {
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 5000);
            // The rows are cleared on every poll, so a partial read from an earlier poll is never
            // mixed into the result.
            rows.clear();
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView name = rv.getChildAt(i).findViewById(R.id.tv_nick_name);
                // Children without a nickname view are skipped.
                if (name != null) {
                    rows.add(name.getText() + " " + ((TextView) rv.getChildAt(i).findViewById(R.id.tv_mobile)).getText());
                }
            }
            return rows.size() == expected;
        }, 10000);
        // This returns the last poll's rows even if the wait timed out, so the caller's
        // assertEquals reports what was actually shown.
        return rows;
    }

    @Test
    public void invitesShowCountsShareAndListInvitees() throws Exception {
        // Two invited members, and three assistant applicants of whom two have qualification "1".
        JSONObject me = newMember();
        Object id = me.get("id");
        insert("members", "mobile", "13511112222", "nickname", "阿强", "invitedBy", id, "createDate", "2024-06-01 10:00:00");
        insert("members", "mobile", "13533334444", "nickname", "阿珍", "invitedBy", id, "createDate", "2024-06-02 10:00:00");
        insert("assistantApplicants", "invitedBy", id, "nickname", "小月", "mobile", "13955556666", "qualification", "1");
        insert("assistantApplicants", "invitedBy", id, "nickname", "小云", "mobile", "13977778888", "qualification", "0");
        insert("assistantApplicants", "invitedBy", id, "nickname", "小雨", "mobile", "13999990000", "qualification", "1");

        PersonalCenterInviteBossActivity boss = Robolectric.buildActivity(PersonalCenterInviteBossActivity.class,
                fromMeTab(R.id.ll_share_boss)).setup().get();
        // The boss screen counts the two invited members.
        assertTrue(Screens.idleUntil(() -> "2".equals(text(boss, R.id.tv_invite_member_num)), 10000));
        boss.findViewById(R.id.tv_invite_member_info).performClick();
        MemberInviteListActivity members = Robolectric.buildActivity(MemberInviteListActivity.class,
                shadowOf(boss).getNextStartedActivity()).setup().get();
        // The middle four digits are masked: 13511112222 shows as 135****2222.
        assertEquals(Arrays.asList("阿强 135****2222", "阿珍 135****4444"), inviteRows(members, 2));

        PersonalCenterInviteAssisActivity assis = Robolectric.buildActivity(PersonalCenterInviteAssisActivity.class,
                fromMeTab(R.id.ll_share_assis)).setup().get();
        // There are 3 applicants in total, and 2 count as validated, which matches the two with
        // qualification "1".
        assertTrue(Screens.idleUntil(() -> "3".equals(text(assis, R.id.tv_invite_assistant_num)), 10000));
        assertEquals("2", text(assis, R.id.tv_invite_assistant_validate_num));
        assis.findViewById(R.id.tv_invite_assistant_info).performClick();
        MemberInviteListActivity assistants = Robolectric.buildActivity(MemberInviteListActivity.class,
                shadowOf(assis).getNextStartedActivity()).setup().get();
        assertEquals(3, inviteRows(assistants, 3).size());
        // the filter: 审核未通过
        assistants.findViewById(R.id.btn_menu).performClick();
        // The filter menu opens as a popup window, found through the application's shadow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btn_type_two).performClick();
        // The second filter leaves only 小云, the one applicant with qualification "0".
        assertEquals(Arrays.asList("小云 139****8888"), inviteRows(assistants, 1));
    }

    @Test
    public void inviteCodeAndAddressCarryTheMemberPrefix() throws Exception {
        JSONObject me = newMember();
        // The invite code is "8" followed by the member id, so member 42 would get "842".
        String code = "8" + me.get("id");
        // Built without an intent, the screen reads the code from the logged-in member.
        PersonalCenterInviteBossActivity boss = Robolectric.buildActivity(PersonalCenterInviteBossActivity.class).setup().get();
        assertEquals(code, text(boss, R.id.tv_invite_code));
        boss.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clip = (ClipboardManager) boss.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the code on the system clipboard.
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        boss.findViewById(R.id.layout_boss_app).performClick();
        // OnekeyShare.SHOWN keeps one map per share shown, so the last entry belongs to this
        // click.
        Map<String, String> shared = OnekeyShare.SHOWN.get(OnekeyShare.SHOWN.size() - 1);
        assertEquals(MyConstant.urlShareAppToBoss + "?ic=" + code, shared.get("url"));
        assertTrue(shared.get("text").endsWith("邀请码 " + code));

        PersonalCenterInviteAssisActivity assis = Robolectric.buildActivity(PersonalCenterInviteAssisActivity.class).setup().get();
        assis.findViewById(R.id.layout_assis_app).performClick();
        shared = OnekeyShare.SHOWN.get(OnekeyShare.SHOWN.size() - 1);
        // The assistant share carries the invite address under "titleUrl". Its "url" and
        // "imageUrl" must both be served with status 200.
        assertEquals(MyConstant.urlShareAppToAssis + "?ic=" + code, shared.get("titleUrl"));
        assertEquals(200, get(shared.get("url")).code());
        assertEquals(200, get(shared.get("imageUrl")).code()); // IMAGE_URL + "/app_assistant_icon.png": a doubled slash

        PersonalCenterInviteActivity both = Robolectric.buildActivity(PersonalCenterInviteActivity.class).setup().get();
        // The combined invite screen must append "?ic=" and the code to the url of both share
        // entries.
        for (int app : new int[]{R.id.layout_boss_app, R.id.layout_assis_app}) {
            both.findViewById(app).performClick();
            assertTrue(OnekeyShare.SHOWN.get(OnekeyShare.SHOWN.size() - 1).get("url").endsWith("?ic=" + code));
        }
    }

    /**
     * A synchronous GET with a fresh OkHttpClient. The caller reads the status or the body.
     */
    private static Response get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    }

    @Test
    public void feedbackUploadsItsPictureAndSendsTheText() throws Exception {
        JSONObject me = newMember();
        // Read permission is granted before the screen opens, ahead of the image picking below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, fromMeTab(R.id.ll_feedback)).setup().get();

        ((EditText) feedback.findViewById(R.id.et_desc)).setText("希望多些酒吧");
        // backing out of the chooser keeps the screen and its text
        feedback.findViewById(R.id.iv_image0).performClick();
        // Returning RESULT_CANCELED with no data stands for backing out of the gallery. The screen
        // must stay open.
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(feedback.isFinishing());
        feedback.findViewById(R.id.iv_image0).performClick();
        Intent gallery = shadowOf(feedback).getNextStartedActivity();
        // A five-byte file is written to a temp .jpg and returned as the gallery's pick. It is
        // later compared byte for byte with what the server stored.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 9, 8, 7};
        File picked = File.createTempFile("feedback", ".jpg");
        Files.write(picked.toPath(), picture);
        shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        feedback.findViewById(R.id.btn_ok).performClick();

        // Waits until the dialog's title reads "提交成功", which means the upload and the send have
        // both finished.
        assertTrue(Screens.idleUntil(() -> "提交成功".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()), 10000));
        // The feedback row is found by the member's id. Its "images" field is a path that,
        // appended to MyConstant.IMAGE_URL, must serve the same bytes that were picked.
        JSONObject kept = server.store.find("feedbacks", "memberId", me.get("id"));
        assertEquals("希望多些酒吧", kept.getString("content"));
        assertArrayEquals(picture, get(MyConstant.IMAGE_URL + kept.getString("images")).body().bytes());
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(feedback.isFinishing());
    }

    /**
     * Checks that empty and whitespace-only text are both refused, and that nothing reaches the
     * server.
     */
    @Test
    public void feedbackWithoutTextIsRefusedByTheScreen() throws Exception {
        JSONObject me = newMember();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        for (String text : new String[]{"", "   "}) {
            ((EditText) feedback.findViewById(R.id.et_desc)).setText(text);
            feedback.findViewById(R.id.btn_ok).performClick();
            // Each refusal shows a dialog with "请填写意见或建议". It is dismissed so that the next pass
            // reads its own dialog.
            SweetAlertDialog shown = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("请填写意见或建议", shown.getContentText());
            shown.dismiss();
        }
        // Idles 500 ms with a condition that never holds, so any request that was wrongly sent
        // would have time to land before the store is checked.
        Screens.idleUntil(() -> false, 500);
        assertEquals(null, server.store.find("feedbacks", "memberId", me.get("id")));
    }

    @Test
    public void informationPagesOpenTheirAddressesOnTheServer() throws Exception {
        newMember();
        // Each entry holds the Me-tab entry id, the expected activity class, its WebView id and
        // the address it must load.
        Object[][] pages = {
                {R.id.ll_help, UserHelpActivity.class, R.id.help_webView, MyConstant.urlHelp},
                {R.id.ll_agreement, UserAgreementActivity.class, R.id.agreement_webView, MyConstant.urlAgreement},
                {R.id.ll_level_explain, UserLevelExplainActivity.class, R.id.level_explain_webView, MyConstant.urlLevelExplain},
        };
        for (Object[] p : pages) {
            Intent next = fromMeTab((Integer) p[0]);
            assertEquals(((Class<?>) p[1]).getName(), next.getComponent().getClassName());
            // The unchecked cast is needed because the class comes out of an Object array.
            @SuppressWarnings("unchecked")
            Activity page = Robolectric.buildActivity((Class<? extends Activity>) p[1], next).setup().get();
            // The shadow WebView records the last address loaded. That address must equal the
            // constant and serve a page containing "派助理".
            String url = shadowOf((WebView) page.findViewById((Integer) p[2])).getLastLoadedUrl();
            assertEquals(p[3], url);
            assertTrue(get(url).body().string().contains("派助理"));
        }

        UserAboutActivity about = Robolectric.buildActivity(UserAboutActivity.class, fromMeTab(R.id.ll_about)).setup().get();
        assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_app_name));

        // ShowWebActivity takes its title and address from the "title" and "webUrl" extras.
        String advert = MyConstant.WEB_URL + "advert/1.html";
        ShowWebActivity web = Robolectric.buildActivity(ShowWebActivity.class,
                new Intent().putExtra("title", "活动").putExtra("webUrl", advert)).setup().get();
        assertEquals("活动", text(web, R.id.tv_top_title));
        assertEquals(advert, shadowOf((WebView) web.findViewById(R.id.show_webView)).getLastLoadedUrl());
        assertEquals(200, get(advert).code());
    }
}
