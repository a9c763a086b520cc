package com.selrano.paizhuli;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selrano.paizhuli.activity.AppointmentActivity;
import com.selrano.paizhuli.activity.AssistantInfoActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.activity.MyWalletTopUpActivity;
import com.selrano.paizhuli.activity.RewardGiftActivity;
import com.selrano.paizhuli.activity.SelectDateTime2Activity;
import com.selrano.paizhuli.activity.ShareLocActivity;
import com.selrano.paizhuli.global.GiftMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.model.BroadcastAppointment;
import com.selrano.paizhuli.model.FrtAssistantPrice;
import com.selrano.paizhuli.model.TimeItemBean;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MAppointmentReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.server.StandInServer;
import com.selrano.paizhuli.server.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking an assistant (profile → day and hours → appointment) and rewarding an assistant with a gift,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookRewardTest {

    private static Store db;
    /**
     * The Robolectric application of the running test, used as the Context for intents and cast to
     * MyApplication to read the logged-in user.
     */
    private Application app;

    /**
     * Runs once for the whole class, so all tests share one server and one store.
     */
    @BeforeClass
    public static void startServer() {
        db = StandInServer.start().store;
    }

    @Before
    public void loadCachedData() {
        app = RuntimeEnvironment.getApplication();
        // the splash loads these at the start
        ServiceMgr.getInstance().loadDataFromNet(app, true);
        GiftMgr.getInstance().loadDataFromNet(app, true);
    }

    @Test
    public void bookAnAssistantFromTheProfile() throws Exception {
        // Logs in the shared default member; the balance is snapshotted so the charge is checked
        // as a difference, because the reward test also spends from this account.
        User user = Member.login();
        JSONObject member = db.get("members", user.getId());
        double moneyBefore = member.getDoubleValue("money");

        // Assistant 3's price is what the final assertions assume: 90 for the first three hours
        // and 70 for each further hour.
        Intent it = new Intent(app, AssistantInfoActivity.class).putExtra("assistantId", 3).putExtra("nickname", "琪琪");
        AssistantInfoActivity info = Robolectric.buildActivity(AssistantInfoActivity.class, it).setup().get();
        assertTrue(Screens.idleUntil(() -> info.findViewById(R.id.btn_appoint).hasOnClickListeners(), 10000)); // the profile is shown
        info.findViewById(R.id.btn_appoint).performClick();
        // In Robolectric the click only records the started intent; the next screen is built by
        // hand from it.
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(SelectDateTime2Activity.class.getName(), pick.getComponent().getClassName());

        SelectDateTime2Activity select = Robolectric.buildActivity(SelectDateTime2Activity.class, pick).setup().get();
        RecyclerView rv = select.findViewById(R.id.rv_time);
        // The latest dialog closing is taken as the sign that the hour list has arrived.
        assertTrue(Screens.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        // the first start on the day after tomorrow with four free hours
        int start = freeStart(rv, 2, 4);
        // freeStart gives a start known to be free, so the test does not depend on the clock or on
        // earlier bookings; the default length is three hours, and btn_hour_add then raises it to
        // four.
        tapRow(rv, start);
        select.findViewById(R.id.btn_hour_add).performClick();
        assertEquals("4", ((TextView) select.findViewById(R.id.tv_hour_length)).getText().toString());
        select.findViewById(R.id.btn_confirm).performClick();
        Intent book = shadowOf(select).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), book.getComponent().getClassName());
        // The length travels to the booking form as an int extra, not as an end time.
        assertEquals(4, book.getIntExtra("selectHourLength", 0));

        AppointmentActivity appointment = Robolectric.buildActivity(AppointmentActivity.class, book).setup().get();
        ViewGroup services = appointment.findViewById(R.id.fl_service);
        assertEquals(3, services.getChildCount());
        services.getChildAt(0).findViewById(R.id.tv_service_name).performClick();
        // the address comes back from the map search
        appointment.findViewById(R.id.ibtn_search_map).performClick();
        Intent map = shadowOf(appointment).getNextStartedActivity();
        assertEquals(ShareLocActivity.class.getName(), map.getComponent().getClassName());
        // Delivers the map screen's result by hand with only a title extra; the form copies that
        // title into the address field.
        shadowOf(appointment).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("title", "万达广场"));
        assertEquals("万达广场", ((EditText) appointment.findViewById(R.id.et_release_address)).getText().toString());
        // Dress-code taps append text to the remark field, as the 100-character check in the next
        // test shows.
        appointment.findViewById(R.id.tv_dress_code_1).performClick();

        appointment.findViewById(R.id.layout_release).performClick();
        // The first confirm accepts the booking prompt; the poll then waits for a success-type
        // alert before the second confirm closes it and opens the home screen.
        confirm();
        assertTrue(Screens.idleUntil(() -> ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE, 10000));
        confirm();
        Intent main = shadowOf(appointment).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Index "1" is the tab the home screen opens on, which the next step reads as the
        // requirement list.
        assertEquals("1", main.getStringExtra("index"));
        // the Requirement tab lists the new appointment
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView requirements = home.findViewById(R.id.rv_requirement_list);
        // Polls because the list loads asynchronously; it matches flag A, nickname and address so
        // that older entries in the list are not mistaken for this booking.
        assertTrue(Screens.idleUntil(() -> {
            for (Object o : ((BaseQuickAdapter) requirements.getAdapter()).getData()) {
                BroadcastAppointment b = (BroadcastAppointment) o;
                if ("A".equals(b.getFlagType()) && "琪琪".equals(b.getAssistant().getNickname()) && "万达广场".equals(b.getAddress())) {
                    return true;
                }
            }
            return false;
        }, 10000));

        List<JSONObject> mine = db.where("appointments", "memberId", user.getId());
        // The member may already hold appointments, so the last one in the list is taken as the
        // one just made.
        JSONObject made = mine.get(mine.size() - 1);
        assertEquals(3, made.getIntValue("assistantId"));
        // The store spells this key adress, so the assertion uses that spelling.
        assertEquals("万达广场", made.getString("adress"));
        assertEquals("看电影", made.getString("title"));
        // 3 hours at the assistant's price (90) and one more at the delay price (70)
        assertEquals(160.0, made.getDoubleValue("applyPrice"), 0.001);
        assertEquals(moneyBefore - 160.0, member.getDoubleValue("money"), 0.001);
    }

    @Test
    public void busyAndPastHoursCannotBeChosenAndTheBookingChecksServicesAndBalance() throws Exception {
        // A fresh member with 10 keeps the balance check exact and keeps the inserted order away
        // from the shared member.
        User poor = poorMember(10.0);
        // the member's running order with Lily tomorrow 20:00-22:00 makes those hours busy
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Uses the real clock, so this date string matches the picker's day 1.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        JSONObject order = new JSONObject();
        order.put("memberId", poor.getId());
        order.put("assistantId", 4);
        order.put("startDate", day + " 20:00:00");
        order.put("endDate", day + " 22:00:00");
        order.put("hourLength", 2);
        order.put("status", "1");
        // Inserted straight into the store so that the picker's busy hours include 20:00 and 21:00
        // without going through a booking.
        db.insert("assistantOrders", order);

        // as Lily's profile passes it: 260 for 3 hours
        FrtAssistantPrice price = new FrtAssistantPrice();
        price.setPrice(260.0);
        price.setDelayPrice(200.0);
        // Sets the extras the profile screen would pass, so the picker opens without the profile.
        Intent pick = new Intent(app, SelectDateTime2Activity.class).putExtra("from", "one").putExtra("assistantId", 4)
                .putExtra("mAssistantPrice", price);
        SelectDateTime2Activity select = Robolectric.buildActivity(SelectDateTime2Activity.class, pick).setup().get();
        RecyclerView rv = select.findViewById(R.id.rv_time);
        assertTrue(Screens.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        List<TimeItemBean> items = ((BaseQuickAdapter) rv.getAdapter()).getData();
        // Position is day × 25 + 1 + hour, one leading row and then 24 hours per day, so tomorrow
        // 20:00 is 25 + 1 + 20 = 46; status 2 marks the order's two hours.
        assertEquals(2, items.get(25 + 1 + 20).getStatus());
        assertEquals(2, items.get(25 + 1 + 21).getStatus());
        select.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        // today's first hour is past; three hours from 19:00 tomorrow run into the order
        for (int position : new int[]{1, 25 + 1 + 19, 25 + 1 + 21}) {
            // Cleared so each assertion reads the toast from this tap, not one left by the tap
            // before.
            ShadowToast.reset();
            // Position 1 is 00:00 today, already past; 19:00 tomorrow needs 19, 20 and 21, and 20
            // is busy; 21:00 is busy itself. Each one stays unselected.
            tapRow(rv, position);
            assertEquals("没有连续的3小时时间。", ShadowToast.getTextOfLatestToast());
            assertEquals(0, items.get(position).getSelected());
        }
        // one hour from 19:00 fits
        select.findViewById(R.id.btn_hour_subtract).performClick();
        select.findViewById(R.id.btn_hour_subtract).performClick();
        tapRow(rv, 25 + 1 + 19);
        assertEquals(1, items.get(25 + 1 + 19).getSelected());
        select.findViewById(R.id.btn_confirm).performClick();
        Intent book = shadowOf(select).getNextStartedActivity();
        assertEquals(19, book.getIntExtra("selectHourStart", 0));
        assertEquals(day, book.getStringExtra("selectDay"));

        // Lily's price (260 for 3 hours) is more than the balance: no service chosen first, then the top-up
        AppointmentActivity appointment = Robolectric.buildActivity(AppointmentActivity.class, book).setup().get();
        // End shown is start 19 plus 1 hour, which gives 20:00 on the same day.
        assertEquals(day + " 20:00", ((TextView) appointment.findViewById(R.id.tv_end_date)).getText().toString());
        // Release is tried before any service is chosen, so the first refusal is the missing
        // service, not the balance.
        appointment.findViewById(R.id.layout_release).performClick();
        assertEquals("请选择服务", ShadowToast.getTextOfLatestToast());
        // the remark keeps to 100 characters, however many dress codes are tapped
        for (int i = 0; i < 30; i++) {
            // Thirty taps would overflow the remark; the field stops at 100 characters and shows a
            // toast.
            appointment.findViewById(R.id.tv_dress_code_2).performClick();
        }
        assertEquals(100, ((EditText) appointment.findViewById(R.id.et_release_explain)).length());
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) appointment.findViewById(R.id.fl_service)).getChildAt(0).findViewById(R.id.tv_service_name).performClick();
        appointment.findViewById(R.id.layout_release).performClick();
        // With a service chosen, the price of 260 exceeds the balance of 10, so release offers a
        // top-up instead of booking.
        assertEquals("您账户余额不足,是否立即充值？", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        confirm();
        assertEquals(MyWalletTopUpActivity.class.getName(), shadowOf(appointment).getNextStartedActivity().getComponent().getClassName());
        // Neither an appointment nor a charge reached the store.
        assertTrue(db.where("appointments", "memberId", poor.getId()).isEmpty());
        assertEquals(10.0, db.get("members", poor.getId()).getDoubleValue("money"), 0.001);
    }

    @Test
    public void theAppointmentPriceComesFromThePriceAndTheLengthAndBusyHoursAreRefused() throws Exception {
        // Any balance works through poorMember; 1000 covers both bookings below.
        User rich = poorMember(1000.0);
        Calendar c = Calendar.getInstance();
        // Three days ahead keeps the times in the future and off day 2, where the UI test books
        // this same assistant.
        c.add(Calendar.DATE, 3);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        // Qiqi: 90 for up to 3 hours, 70 for each further hour
        assertEquals(0, appoint(rich, day + " 08:00:00", 2).getIntValue("retCode"));
        // 10:00 for 5 hours costs 90 + 2 × 70 = 230; it starts exactly where the first booking
        // ends and is accepted, so touching end to start is not an overlap.
        assertEquals(0, appoint(rich, day + " 10:00:00", 5).getIntValue("retCode"));
        List<JSONObject> made = db.where("appointments", "memberId", rich.getId());
        assertEquals(90.0, made.get(0).getDoubleValue("applyPrice"), 0.001);
        assertEquals(230.0, made.get(1).getDoubleValue("applyPrice"), 0.001);
        assertEquals(1000.0 - 90 - 230, db.get("members", rich.getId()).getDoubleValue("money"), 0.001);
        // overlapping the first, and in the past, are refused and take nothing
        assertEquals("该时段助理已被预约", appoint(rich, day + " 09:00:00", 3).getString("retMsg"));
        assertEquals("预约时间不正确", appoint(rich, "2020-01-01 09:00:00", 3).getString("retMsg"));
        assertEquals(2, db.where("appointments", "memberId", rich.getId()).size());
        // 680 = 1000 − 90 − 230, so the refused requests charged nothing.
        assertEquals(680.0, db.get("members", rich.getId()).getDoubleValue("money"), 0.001);
    }

    @Test
    public void rewardAnAssistantFromTheProfile() throws Exception {
        User user = Member.login();
        JSONObject member = db.get("members", user.getId());
        double moneyBefore = member.getDoubleValue("money");
        // The counter is compared as a difference because the shared store keeps it across tests.
        int rewardsBefore = db.get("assistants", 1).getIntValue("rewardNum");

        Intent it = new Intent(app, AssistantInfoActivity.class).putExtra("assistantId", 1).putExtra("nickname", "小雅");
        AssistantInfoActivity info = Robolectric.buildActivity(AssistantInfoActivity.class, it).setup().get();
        assertTrue(Screens.idleUntil(() -> info.findViewById(R.id.btn_appoint).hasOnClickListeners(), 10000)); // the profile is shown
        info.findViewById(R.id.rlayout_reward).performClick();
        Intent rewardIntent = shadowOf(info).getNextStartedActivity();
        assertEquals(RewardGiftActivity.class.getName(), rewardIntent.getComponent().getClassName());

        RewardGiftActivity reward = Robolectric.buildActivity(RewardGiftActivity.class, rewardIntent).setup().get();
        // The assistant's name appearing is taken as the sign that the gift screen has loaded.
        assertTrue(Screens.idleUntil(() -> "小雅".contentEquals(((TextView) reward.findViewById(R.id.tv_assis_name)).getText()), 10000));
        RecyclerView gifts = reward.findViewById(R.id.rv_gift_list);
        assertEquals(3, gifts.getAdapter().getItemCount());
        // Position 1 is the gift whose prompt states 18, as the next assertion checks.
        tapRow(gifts, 1);
        assertEquals("打赏金额为18元,系统将从您账户中扣除对应的金额。", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        confirm();
        // The success toast comes after the server replies, and the screen then finishes itself.
        assertTrue(Screens.idleUntil(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(reward.isFinishing());

        assertEquals(moneyBefore - 18, member.getDoubleValue("money"), 0.001);
        // The client's cached login user is charged as well as the store.
        assertEquals(moneyBefore - 18, ((MyApplication) app).getLoginUser().getMoney(), 0.001);
        assertEquals(rewardsBefore + 1, db.get("assistants", 1).getIntValue("rewardNum"));
        List<JSONObject> rewards = db.where("rewards", "memberId", user.getId());
        JSONObject last = rewards.get(rewards.size() - 1);
        // A profile reward is stored with fromType "1" and linked to the assistant's id; the
        // dynamic test gets "2".
        assertEquals("1", last.getString("fromType"));
        assertEquals(1, last.getIntValue("linkId"));
    }

    @Test
    public void aDynamicRewardWithinTheBalanceIsTakenAndOneBeyondItSendsToTopUp() throws Exception {
        User poor = poorMember(10.0);
        // Dynamic 3's counter is snapshotted because other tests share the store.
        int timesBefore = db.get("assistantDynamics", 3).getIntValue("rewardTimes");
        // Opens the gift screen directly with fromType "2" and a dynamicId, which makes this a
        // reward on a dynamic rather than on the profile.
        Intent it = new Intent(app, RewardGiftActivity.class).putExtra("assistantId", 1).putExtra("fromType", "2").putExtra("dynamicId", 3);
        RewardGiftActivity reward = Robolectric.buildActivity(RewardGiftActivity.class, it).setup().get();
        RecyclerView gifts = reward.findViewById(R.id.rv_gift_list);
        assertTrue(Screens.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        // the champagne (18) is more than the balance
        tapRow(gifts, 1);
        assertEquals("您账户余额不足,是否前往充值？", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        confirm();
        assertEquals(MyWalletTopUpActivity.class.getName(), shadowOf(reward).getNextStartedActivity().getComponent().getClassName());
        // Choosing the top-up leaves the balance untouched.
        assertEquals(10.0, db.get("members", poor.getId()).getDoubleValue("money"), 0.001);
        // the rose (1) is not
        tapRow(gifts, 0);
        // The rose costs 1, within the balance of 10, so confirming charges it and leaves 9.
        confirm();
        assertTrue(Screens.idleUntil(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(9.0, db.get("members", poor.getId()).getDoubleValue("money"), 0.001);
        assertEquals(timesBefore + 1, db.get("assistantDynamics", 3).getIntValue("rewardTimes"));
        // The member is new and has made only this one reward, so a lookup by memberId identifies
        // it.
        assertEquals("2", db.find("rewards", "memberId", poor.getId()).getString("fromType"));
    }

    /** A new member with the given balance, logged in. */
    static User poorMember(double money) throws Exception {
        JSONObject m = new JSONObject();
        // The remainder is taken twice so the eight digits stay non-negative even when nanoTime is
        // negative: −5 % 100000000 is −5, plus 100000000 is 99999995, and % 100000000 leaves
        // 99999995.
        String mobile = "139" + (System.nanoTime() % 100000000L + 100000000L) % 100000000L;
        m.put("mobile", mobile);
        m.put("pwd", "pw");
        m.put("nickname", "新会员" + mobile.substring(7));
        m.put("money", money);
        m.put("gold", 0.0);
        // Inserts while holding the shared store's monitor.
        synchronized (db) {
            db.insert("members", m);
        }
        // Logs in with the new credentials so the returned User carries the token that requests
        // need.
        return Member.login(mobile, "pw");
    }

    /**
     * Books assistant 3 through the server's message handler with no UI, using a fixed apply type
     * and title, so the price and overlap rules can be checked directly.
     */
    private static JSONObject appoint(User user, String start, int hours) {
        MAppointmentReq req = new MAppointmentReq();
        req.setToken(user.getToken());
        req.setAssistantId(3);
        req.setStartDate(start);
        req.setHourLength(hours);
        req.setApplyType("1");
        req.setTitle("看电影");
        // The reply is parsed into JSON so callers can read retCode and retMsg.
        return JSONObject.parseObject(StandInServer.start().message(MsgEncodeUtil.msgObjEncode(req)));
    }

    /** Taps a row of a RecyclerView the way a finger does (the list's item touch listener sees it). */
    static void tapRow(RecyclerView rv, int position) throws Exception {
        // Scrolls first because a RecyclerView lays out only rows near the viewport, then waits up
        // to 2 seconds for the row's view before tapping it.
        rv.scrollToPosition(position);
        Screens.idleUntil(() -> rv.getLayoutManager().findViewByPosition(position) != null, 2000);
        Screens.tap(rv, rv.getLayoutManager().findViewByPosition(position));
    }

    /** Clicks the confirm button of the dialog on top. */
    static void confirm() {
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
    }

    /** The position of the first hour of the given day (0 today) that starts `hours` free hours. */
    private static int freeStart(RecyclerView rv, int day, int hours) {
        List<TimeItemBean> items = ((BaseQuickAdapter) rv.getAdapter()).getData();
        // Scans the given day's hour positions, stopping where a run would pass the day's last
        // hour: for day 2 and 4 hours, p runs from 51 to 71, and 71 covers positions 71 to 74,
        // which are hours 20 to 23.
        for (int p = day * 25 + 1; p + hours <= (day + 1) * 25; p++) {
            boolean free = true;
            for (int i = 0; i < hours; i++) {
                // Only status 0 counts as free; any other status breaks the run.
                free &= items.get(p + i).getStatus() == 0;
            }
            if (free) {
                return p;
            }
        }
        // Failing here stops a day with no free run from yielding a wrong position.
        throw new AssertionError("no free hours");
    }
}
