/*
 * Robolectric tests for publishing a requirement, choosing an assistant from those who answer, and
 * following appointments and delay applications on the requirement tab, all against an in-process
 * server. Each test starts with freshMember, which inserts a member with a chosen balance into the
 * shared store and logs in. Other fixtures, such as assistants, appointments and delays, are
 * written straight into the store while holding its lock. Many assertions read fields of the
 * JSONObjects the test inserted after the app has acted, so they rely on the server updating those
 * same objects. The static helpers are package-visible so other test classes can use them.
 */
package com.selrano.paizhuli;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selrano.paizhuli.activity.BroadCastDemandActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.activity.ReleaseRequirementsActivity;
import com.selrano.paizhuli.activity.SelectDateTime2Activity;
import com.selrano.paizhuli.activity.SelectService2Activity;
import com.selrano.paizhuli.activity.SeparateBookingActivity;
import com.selrano.paizhuli.global.AreaMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseReq;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MCancelAppointmentReq;
import com.selrano.paizhuli.net.msg.MSendRequirementReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.server.StandInServer;
import com.selrano.paizhuli.server.Store;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 发布需求并从响应的助理中选定一位；在需求页跟进预约与延时申请，刷新或取消。
 */
@RunWith(RobolectricTestRunner.class)
public class RequirementTest {

    /**
     * Matches the "yyyy-MM-dd HH:mm:ss" strings the store holds for dates.
     */
    static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Added to the time in freshMember, so two members created within the same microsecond still
     * get different mobiles.
     */
    private static int members;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void publishesARequirementAndChoosesOneOfTheAssistantsWhoAnswer() throws Exception {
        // A balance of 1000 leaves room for the 300 order later in this test.
        JSONObject m = freshMember(1000);
        // Services and areas are loaded first so the release form and the server-side matching
        // have their lists.
        ServiceMgr.getInstance().loadDataFromNet(RuntimeEnvironment.getApplication(), true);
        AreaMgr.getInstance().loadDataFromNet(RuntimeEnvironment.getApplication(), true); // the city: 长沙, as the splash leaves it
        // an assistant in 深圳 (uncertified, so no list shows her) who offers 逛街 does not answer in 长沙
        synchronized (store()) {
            // An assistant inserted in city 2 with a price for service 3. The later count of 2
            // answers shows she is not among them.
            int far = store().insert("assistants", JSONObject.parseObject("{\"cityId\": 2, \"nickname\": \"阿美\", \"authFlag\": \"0\"}")).getIntValue("id");
            store().insert("assistantPrices", JSONObject.parseObject("{\"serviceId\": 3, \"price\": 100, \"assistantId\": " + far + "}"));
        }
        MainActivity main = requirementTab();
        main.findViewById(R.id.rl_blue).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ReleaseRequirementsActivity.class.getName(), next.getComponent().getClassName());
        ReleaseRequirementsActivity release = Robolectric.buildActivity(ReleaseRequirementsActivity.class, next).setup().get();

        // 服务：逛街、跳舞
        release.findViewById(R.id.tv_service).performClick();
        // Services are picked by tapping rows 1 and 5 of the picker. The result is handed back by
        // hand with receiveResult, because separately built activities do not pass results to each
        // other.
        Intent pick = shadowOf(release).getNextStartedActivity();
        SelectService2Activity services = Robolectric.buildActivity(SelectService2Activity.class, pick).setup().get();
        tap(services.findViewById(R.id.rv_list), 1, null);
        tap(services.findViewById(R.id.rv_list), 5, null);
        services.findViewById(R.id.btn_ok).performClick();
        shadowOf(release).receiveResult(pick, shadowOf(services).getResultCode(), shadowOf(services).getResultIntent());
        // 时间：明天 10 点起 3 小时
        release.findViewById(R.id.tv_release_date).performClick();
        pick = shadowOf(release).getNextStartedActivity();
        // The date picker is told it was opened from the broadcast form.
        assertEquals("broadcast", pick.getStringExtra("from"));
        SelectDateTime2Activity dates = Robolectric.buildActivity(SelectDateTime2Activity.class, pick).setup().get();
        // Taps position 25 + 1 + 10 = 36 of the time grid. The end time of 13:00 asserted below
        // and the stored start of 10:00:00 confirm what this tap selected.
        tap(dates.findViewById(R.id.rv_time), 25 + 1 + 10, null);
        dates.findViewById(R.id.btn_confirm).performClick();
        shadowOf(release).receiveResult(pick, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
        // Tomorrow's date in yyyy-MM-dd form, the same form the screen and the store use.
        String day = LocalDateTime.now().plusDays(1).toLocalDate().toString();
        assertEquals(day + " 13:00", ((TextView) release.findViewById(R.id.tv_end_date)).getText().toString());
        ((EditText) release.findViewById(R.id.et_release_address)).setText("长沙市五一广场");
        release.findViewById(R.id.layout_release).performClick();
        // dialogText is empty unless a dialog is showing, so this waits for the success dialog
        // itself.
        assertTrue(Screens.idleUntil(() -> dialogText().contains("需求发布成功"), 10000));
        // get(0) is this member's only requirement, and "num" is the count of assistants who
        // answered.
        JSONObject q = rows("requirements", "memberId", m.get("id")).get(0);
        assertEquals(day + " 10:00:00", q.getString("startDate"));
        int answered = q.getIntValue("num");
        assertEquals(2, answered); // 小雅 (逛街) and 琪琪 (跳舞)

        // 需求页轮询出这条广播需求，点开看响应的助理
        main = requirementTab();
        // A fresh MainActivity is used so that the tab loads the list again and includes the new
        // requirement.
        RecyclerView list = main.findViewById(R.id.rv_requirement_list);
        assertTrue(Screens.idleUntil(() -> items(list) == 1, 10000));
        assertEquals("长沙市五一广场", ((TextView) row(list, 0).findViewById(R.id.tv_requirement_addr)).getText().toString());
        tap(list, 0, null);
        next = shadowOf(main).getNextStartedActivity();
        // The Integer is unboxed so that assertEquals compares two ints.
        assertEquals((int) q.getInteger("id"), next.getIntExtra("reqId", 0));
        BroadCastDemandActivity demand = Robolectric.buildActivity(BroadCastDemandActivity.class, next).setup().get();
        RecyclerView answers = demand.findViewById(R.id.rv_response_list);
        // The answer list must match the count the server stored, and so must the count the screen
        // shows.
        assertTrue(Screens.idleUntil(() -> items(answers) == answered, 10000));
        assertEquals("" + answered, ((TextView) demand.findViewById(R.id.tv_response_num)).getText().toString());
        View row = row(answers, 0);
        assertEquals("小雅", ((TextView) row.findViewById(R.id.tv_assis_name)).getText().toString());
        // The price is shown with a ¥ sign and two decimals.
        assertEquals("¥300.00", ((TextView) row.findViewById(R.id.tv_assis_money)).getText().toString());
        // her services as tags: 逛街, 唱歌, 导游
        ViewGroup tags = row.findViewById(R.id.fl_service);
        // Her services are shown as tags, starting with 逛街.
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals("逛街", ((TextView) tags.getChildAt(0).findViewById(R.id.tv_service_name)).getText().toString());

        // Ticking row 0's checkbox asks for confirmation. Confirming places the order.
        tap(answers, 0, R.id.cbox_select);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(Screens.idleUntil(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The order goes to assistant 1 for 300 with status "1". The balance drops from 1000 to
        // 700, and the requirement moves to status "2".
        JSONObject order = rows("assistantOrders", "memberId", m.get("id")).get(0);
        assertEquals(1, order.getIntValue("assistantId"));
        assertEquals(300.0, order.getDoubleValue("orderMoney"), 0.001);
        assertEquals("1", order.getString("status"));
        assertEquals(700.0, m.getDoubleValue("money"), 0.001);
        assertEquals("2", q.getString("status"));
    }

    /**
     * Shows that each check stops the send before anything goes out. The balance is checked on the
     * tab, and then service, date and address are checked in that order on the form.
     */
    @Test
    public void theReleaseFormAndTheBalanceAreCheckedBeforeAnythingIsSent() throws Exception {
        // With a balance of 200, the publish button shows "余额不足" and starts no screen.
        freshMember(200);
        MainActivity main = requirementTab();
        main.findViewById(R.id.rl_blue).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(dialogText().contains("余额不足"));

        // A second member with 1000 logs in, replacing the first.
        JSONObject m = freshMember(1000);
        ServiceMgr.getInstance().loadDataFromNet(RuntimeEnvironment.getApplication(), true);
        ReleaseRequirementsActivity release = Robolectric.buildActivity(ReleaseRequirementsActivity.class).setup().get();
        View send = release.findViewById(R.id.layout_release);
        // The empty form is refused first for the missing service.
        send.performClick();
        assertEquals("请选择服务分类", ShadowToast.getTextOfLatestToast());
        release.findViewById(R.id.tv_service).performClick();
        // The extras imitate what the service picker returns.
        Intent services = new Intent().putExtra("serviceIds", "3").putExtra("serviceNames", " 逛街");
        shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivity(), Activity.RESULT_OK, services);
        send.performClick();
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        // Start hour 9 plus a length of 2 gives an end of 11:00 on the chosen day, which is what
        // tv_end_date must show. The result is delivered with result code 4.
        Intent date = new Intent().putExtra("selectDay", "2030-01-02").putExtra("selectHourStart", 9).putExtra("selectHourLength", 2);
        release.findViewById(R.id.tv_end_date).performClick();
        shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivity(), 4, date);
        assertEquals("2030-01-02 11:00", ((TextView) release.findViewById(R.id.tv_end_date)).getText().toString());
        send.performClick();
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        // None of the three refusals stored a requirement.
        assertTrue(rows("requirements", "memberId", m.get("id")).isEmpty());
    }

    @Test
    public void choosingBeyondTheBalanceAsksForTopUpAndClosingEndsTheRequirement() throws Exception {
        JSONObject m = freshMember(1000);
        // The requirement is sent straight to the server with send, bypassing the form. A retCode
        // of 0 means it was accepted.
        MSendRequirementReq req = new MSendRequirementReq();
        req.setStartDate("2030-01-02 09:00:00");
        req.setEndDate("2030-01-02 12:00:00");
        req.setHourLength(3);
        req.setServices("[{\"pid\":15,\"sid\":[]}]");
        req.setTitle(" 健身");
        assertEquals(0, (int) send(req).getRetCode());
        JSONObject q = rows("requirements", "memberId", m.get("id")).get(0);
        // a deadline a month away, more milliseconds than an int holds
        Intent intent = new Intent().putExtra("reqId", q.getIntValue("id"))
                .putExtra("reqEndDate", new Date(System.currentTimeMillis() + 30 * 24 * 3600000L));
        BroadCastDemandActivity demand = Robolectric.buildActivity(BroadCastDemandActivity.class, intent).setup().get();
        RecyclerView answers = demand.findViewById(R.id.rv_response_list);
        // One assistant answers, at ¥360.00.
        assertTrue(Screens.idleUntil(() -> items(answers) == 1, 10000));
        assertEquals("¥360.00", ((TextView) row(answers, 0).findViewById(R.id.tv_assis_money)).getText().toString());

        // 钱包在别处花掉了：服务器答 105，画面提示充值并刷新余额
        synchronized (store()) {
            // Lowering money on the member object, under the store's lock, changes the balance the
            // server sees.
            m.put("money", 100.0);
        }
        tap(answers, 0, R.id.cbox_select);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The app's copy of the balance must be refreshed to 100.0 after the refusal.
        assertTrue(Screens.idleUntil(() -> ((MyApplication) RuntimeEnvironment.getApplication()).getLoginUser().getMoney() == 100.0, 10000));
        assertTrue(dialogText().contains("余额不足"));
        // No order was stored.
        assertTrue(rows("assistantOrders", "memberId", m.get("id")).isEmpty());

        // The first close succeeds and sets the status to "3". A second close on the same screen
        // is answered with "该需求已关闭".
        demand.findViewById(R.id.layout_do_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(Screens.idleUntil(() -> dialogText().contains("该需求已成功关闭"), 10000));
        assertEquals("3", q.getString("status"));
        demand.findViewById(R.id.layout_do_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(Screens.idleUntil(() -> dialogText().contains("该需求已关闭"), 10000));
    }

    @Test
    public void followsAppointmentsAndDelaysAndCancelsThem() throws Exception {
        // Balance 500. The pending appointment is for assistant 1, not yet answered, with 3 hours
        // left. A second appointment for assistant 3 has already been answered.
        JSONObject m = freshMember(500);
        JSONObject pending = appointment(m, 1, "0", 3);
        appointment(m, 3, "1", 2);
        JSONObject delay = new JSONObject();
        // The delay application copies the pending appointment's fields, then sets its own money,
        // address, service times and a deadline one hour ahead.
        delay.putAll(pending);
        delay.put("money", 80.0);
        delay.put("addr", "长沙市五一广场");
        delay.put("startDate", pending.get("serviceStartDate"));
        delay.put("endDate", pending.get("serviceEndDate"));
        delay.put("applyEndDate", TIME_FORMAT.format(LocalDateTime.now().plusHours(1)));
        synchronized (store()) {
            store().insert("orderDelays", delay);
        }
        MainActivity main = requirementTab();
        RecyclerView list = main.findViewById(R.id.rv_requirement_list);
        // The tab lists the two appointments and the delay application, and the delay is in row 2.
        assertTrue(Screens.idleUntil(() -> items(list) == 3, 10000));
        assertEquals("延时订单申请", ((TextView) row(list, 2).findViewById(R.id.tv_assis_name)).getText().toString());

        tap(list, 0, null);
        SeparateBookingActivity booking = Robolectric.buildActivity(SeparateBookingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView button = booking.findViewById(R.id.tv_do_comments);
        // The title names the assistant of row 0. An unanswered appointment offers "取消预约".
        assertTrue(Screens.idleUntil(() -> "预约小雅".equals(text(booking, R.id.tv_top_title)), 10000));
        assertEquals("¥300.00", text(booking, R.id.tv_assis_money));
        assertEquals("取消预约", button.getText().toString());
        booking.findViewById(R.id.layout_do_comments).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(Screens.idleUntil(() -> dialogText().contains("该预约已成功关闭"), 10000));
        // Cancelling sets the status to "2" and refunds the 300: 500 + 300 = 800.
        assertEquals("2", pending.getString("status"));
        assertEquals(800.0, m.getDoubleValue("money"), 0.001);

        main = requirementTab();
        RecyclerView after = main.findViewById(R.id.rv_requirement_list);
        // After the cancellation two rows remain, and row 1 opens with flagType "D".
        assertTrue(Screens.idleUntil(() -> items(after) == 2, 10000));
        tap(after, 1, null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("D", next.getStringExtra("flagType"));
        SeparateBookingActivity delayScreen = Robolectric.buildActivity(SeparateBookingActivity.class, next).setup().get();
        assertTrue(Screens.idleUntil(() -> "¥80.00".equals(text(delayScreen, R.id.tv_assis_money)), 10000));
        delayScreen.findViewById(R.id.layout_do_comments).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(Screens.idleUntil(() -> dialogText().contains("该申请已成功取消"), 10000));
        // Cancelling the delay sets its status to "2" and refunds 80: 800 + 80 = 880.
        assertEquals("2", delay.getString("status"));
        assertEquals(880.0, m.getDoubleValue("money"), 0.001);
    }

    @Test
    public void anAnsweredAppointmentOnlyShowsItsAnswer() throws Exception {
        JSONObject m = freshMember(500);
        // The first appointment has respond "2" and 30 × 24 = 720 hours left. That is
        // 2,592,000,000 ms, beyond an int.
        appointment(m, 1, "2", 30 * 24);
        JSONObject accepted = appointment(m, 3, "1", 1);
        MainActivity main = requirementTab();
        RecyclerView list = main.findViewById(R.id.rv_requirement_list);
        assertTrue(Screens.idleUntil(() -> items(list) == 2, 10000));
        // a month left counts down in minutes, beyond an int of milliseconds
        String left = ((TextView) row(list, 0).findViewById(R.id.tv_count_down)).getText().toString();
        // 720 hours is 43200 minutes, so the minutes before the first ":" stay above 43000 after
        // the little time the test takes.
        assertTrue(left, Integer.parseInt(left.split(":")[0]) > 43000);
        // Row 0, the declined one, and row 1, the accepted one, each show their own prompt and a
        // "确定" button that only finishes the screen.
        for (int i = 0; i < 2; i++) {
            tap(list, i, null);
            ActivityController<SeparateBookingActivity> c = Robolectric.buildActivity(SeparateBookingActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            String prompt = i == 0 ? "很抱歉，对方没有接受您的邀请！" : "预约成功，对方已经接受您的邀请！";
            assertTrue(Screens.idleUntil(() -> prompt.equals(text(c.get(), R.id.tv_response_prompt)), 10000));
            assertEquals("确定", text(c.get(), R.id.tv_do_comments));
            c.get().findViewById(R.id.layout_do_comments).performClick();
            assertTrue(c.get().isFinishing());
        }
        // The server refuses to cancel an appointment that has been answered, and its status stays
        // "1".
        MCancelAppointmentReq cancel = new MCancelAppointmentReq();
        cancel.setAppointmentId(accepted.getInteger("id"));
        assertEquals("助理已响应，不能取消", send(cancel).getRetMsg());
        assertEquals("1", accepted.getString("status"));

        // answered while its screen is open: the next refresh turns 取消预约 into 确定
        JSONObject open = appointment(m, 2, "0", 3);
        // Opened directly with the extras the list would pass, for assistant 2 with 3 hours left.
        SeparateBookingActivity s = Robolectric.buildActivity(SeparateBookingActivity.class,
                new Intent().putExtra("id", open.getIntValue("id")).putExtra("respond", "0").putExtra("assistantId", 2)
                        .putExtra("reqEndDate", new java.util.Date(System.currentTimeMillis() + 3 * 3600000L))).setup().get();
        assertTrue(Screens.idleUntil(() -> "取消预约".equals(text(s, R.id.tv_do_comments)), 10000));
        // Marking it answered in the store must reach the open screen on a later refresh, within
        // 20000 ms.
        open.put("respond", "1");
        assertTrue(Screens.idleUntil(() -> "确定".equals(text(s, R.id.tv_do_comments)), 20000));
        s.findViewById(R.id.layout_do_comments).performClick();
        assertTrue(s.isFinishing());
    }

    // ---- helpers (AssistantOrderTest uses them too) ----

    static Store store() {
        // The synchronized blocks in this class lock whatever object this call returns.
        return StandInServer.start().store;
    }

    /** 新会员（余额 money）并登录 */
    static JSONObject freshMember(double money) throws Exception {
        JSONObject m = new JSONObject();
        // "139" plus eight zero-padded digits of (microseconds + counter) mod 100000000. For
        // example, 1234567890123 µs with the counter at 1 gives "13967890124".
        m.put("mobile", "139" + String.format("%08d", (System.nanoTime() / 1000 + ++members) % 100000000));
        m.put("pwd", "pw");
        m.put("nickname", "测试会员");
        m.put("money", money);
        m.put("gold", 0.0);
        synchronized (store()) {
            store().insert("members", m);
        }
        // Logs in as the new member, replacing any earlier login. send and the screens use this
        // login's token.
        Member.login(m.getString("mobile"), "pw");
        return m;
    }

    /**
     * Returns this table's rows whose field equals value. Tests use get(0) when they expect
     * exactly one.
     */
    static List<JSONObject> rows(String table, String field, Object value) {
        synchronized (store()) {
            return store().where(table, field, value);
        }
    }

    /**
     * Service starts two days from now with nanoseconds dropped and lasts 3 hours. The answer
     * deadline is hoursLeft hours from now, and the price is 300. The stored row is returned so
     * the test can watch its status.
     */
    private static JSONObject appointment(JSONObject m, int assistantId, String respond, int hoursLeft) {
        LocalDateTime start = LocalDateTime.now().plusDays(2).withNano(0);
        JSONObject a = new JSONObject();
        a.put("memberId", m.get("id"));
        a.put("assistantId", assistantId);
        a.put("title", "逛街");
        a.put("adress", "长沙市五一广场");
        a.put("serviceStartDate", TIME_FORMAT.format(start));
        a.put("serviceEndDate", TIME_FORMAT.format(start.plusHours(3)));
        a.put("applyEndDate", TIME_FORMAT.format(LocalDateTime.now().plusHours(hoursLeft)));
        a.put("applyPrice", 300.0);
        a.put("respond", respond);
        a.put("status", "1");
        synchronized (store()) {
            return store().insert("appointments", a);
        }
    }

    /** 登录会员的请求，如 App 所发 */
    static BaseRes send(BaseReq req) throws Exception {
        // Needs a logged-in user, because the request carries that user's token.
        req.setToken(((MyApplication) RuntimeEnvironment.getApplication()).getLoginUser().getToken());
        // The request is encoded into a single "data" form field, posted synchronously, and the
        // reply text is decoded into a BaseRes.
        String text = OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build().execute().body().string();
        return MsgEncodeUtil.msgObjDecode(text, BaseRes.class);
    }

    static MainActivity requirementTab() {
        // Opens the requirement tab and runs the main looper's pending work before returning, so
        // the tab's first load has begun.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_tab_requirement).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static int items(RecyclerView list) {
        // Counts data items only, not the adapter's extra views.
        return ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    static View row(RecyclerView list, int position) {
        // Scrolls, then measures and lays out at exactly 1080 by 1920 so that the position gets a
        // bound view holder. If the position is still not laid out,
        // findViewHolderForAdapterPosition returns null and the .itemView access throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** 点一行（childId 非空时点行中的该部件），如手指在 RecyclerView 上点下抬起 */
    static void tap(RecyclerView list, int position, Integer childId) {
        // When childId is null the whole row is tapped. Otherwise the tap lands on that view
        // inside the row.
        View target = row(list, position);
        Screens.tap(list, childId == null ? target : target.findViewById(childId));
    }

    /**
     * Reads a TextView's current text as a String.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns "" when there is no dialog, when it has no content_text view, or when it is no
     * longer showing. A dismissed dialog therefore never matches a wait.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(R.id.content_text);
        return t == null || !d.isShowing() ? "" : t.getText().toString();
    }
}
