/*
 * Exercises booking orders from the member's side. Orders are seeded straight into the server's
 * store with BarBookingTest helpers, and the checks run through the detail, refund budget, refund
 * record, complaint and appraisal screens. startServer puts the server in BarBookingTest.server,
 * which those shared helpers and the checks here read. Detail screens open with an orderId extra
 * and are polled until their status text shows. Actions are judged by the toasts and dialogs they
 * leave and by the order, money, service call and complaint rows they change.
 */
package com.selrano.paizhuli;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selrano.paizhuli.activity.BusiBackMoneyParticulars;
import com.selrano.paizhuli.activity.BusiBackMoneyXQ;
import com.selrano.paizhuli.activity.BusiComplaint;
import com.selrano.paizhuli.activity.BusiMyBookingDetailsActivity;
import com.selrano.paizhuli.activity.BusiMyBookingTableActivity;
import com.selrano.paizhuli.activity.BusiOrderAppraiseActivity;
import com.selrano.paizhuli.activity.BusiOrderRefundBudgetActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.fragment.BusiBookAllFragment;
import com.selrano.paizhuli.fragment.BusiBookCompleteFragment;
import com.selrano.paizhuli.fragment.BusiBookNotPayFragment;
import com.selrano.paizhuli.fragment.BusiBookOngoingFragment;
import com.selrano.paizhuli.fragment.BusiBookPaymentFragment;
import com.selrano.paizhuli.model.FrtBusiOrder;
import com.selrano.paizhuli.net.msg.GetBsCommentListReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.selrano.paizhuli.BarBookingTest.dialogText;
import static com.selrano.paizhuli.BarBookingTest.list;
import static com.selrano.paizhuli.BarBookingTest.newMember;
import static com.selrano.paizhuli.BarBookingTest.next;
import static com.selrano.paizhuli.BarBookingTest.order;
import static com.selrano.paizhuli.BarBookingTest.page;
import static com.selrano.paizhuli.BarBookingTest.row;
import static com.selrano.paizhuli.Screens.tap;
import static com.selrano.paizhuli.BarBookingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My bookings — tabs by state, detail, cancel, service call, refunds, complaint, appraisal. */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest {

    /**
     * One package and one goods entry, each with quantity 1. Row 1 of a detail's line list is the
     * goods entry, whose refund link the first test follows.
     */
    private static final String BAR_ITEMS = "[{\"type\":\"0\",\"packageId\":1,\"num\":1},{\"type\":\"1\",\"goodsId\":2,\"num\":1}]";

    @BeforeClass
    public static void startServer() {
        // Shared with the BarBookingTest helpers, which read the server from this static field.
        BarBookingTest.server = StandInServer.start();
    }

    private static String inHours(int hours) {
        // Local time the given number of hours from now. For example, inHours(1) at 20:00 gives
        // 21:00 the same day. The 3600000L literal keeps the product in long arithmetic.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    private static List<Integer> ids(View tab) {
        List<Integer> ids = new ArrayList<>();
        // Reads the orders straight from the tab list's adapter, not from the drawn rows.
        for (Object o : ((BaseQuickAdapter) list(tab).getAdapter()).getData()) {
            ids.add(((FrtBusiOrder) o).getId());
        }
        return ids;
    }

    /** The order's detail screen, once its state is shown. */
    private static BusiMyBookingDetailsActivity details(Intent intent, String state) throws Exception {
        BusiMyBookingDetailsActivity d = Robolectric.buildActivity(BusiMyBookingDetailsActivity.class, intent).setup().get();
        // The detail loads asynchronously, so this waits for the expected status text before
        // returning.
        assertTrue(Screens.idleUntil(() -> state.equals(text(d.getWindow().getDecorView(), R.id.tv_book_status)), 10000));
        return d;
    }

    private static BusiMyBookingDetailsActivity details(JSONObject o, String state) throws Exception {
        return details(new Intent().putExtra("orderId", o.getIntValue("id")), state);
    }

    private static boolean shown(android.app.Activity a, int id) {
        // isShown is false if the view or any ancestor is not visible.
        return a.findViewById(id).isShown();
    }

    @Test
    public void tabsDetailRefundAndTheRefundRecords() throws Exception {
        JSONObject m = newMember(0);
        // Status "2" shows as 已付款, "1" as 待付款 and "4" lands in the complete tab, as the checks
        // below confirm.
        JSONObject paid = order(m, 1, 1, "2", "2031-03-01 21:00:00", BAR_ITEMS);
        JSONObject unpaid = order(m, 1, 2, "1", "2031-03-02 21:00:00", BAR_ITEMS);
        JSONObject done = order(m, 1, 3, "4", "2024-03-03 21:00:00", BAR_ITEMS);

        // Opens MainActivity with the index extra "3", which shows the bookings entry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", "3")).setup().get();
        main.findViewById(R.id.ll_busi_order).performClick();
        BusiMyBookingTableActivity bookings = next(main, BusiMyBookingTableActivity.class);
        View all = page(bookings, BusiBookAllFragment.class);
        View payTab = page(bookings, BusiBookPaymentFragment.class);
        View notPayTab = page(bookings, BusiBookNotPayFragment.class);
        View completeTab = page(bookings, BusiBookCompleteFragment.class);
        // All four tabs load separately, so the wait covers all of them together: three orders in
        // all, one in each state tab.
        assertTrue(Screens.idleUntil(() -> ids(all).size() == 3 && ids(payTab).size() == 1
                && ids(notPayTab).size() == 1 && ids(completeTab).size() == 1, 10000));
        assertEquals(Arrays.asList(unpaid.getInteger("id")), ids(notPayTab));
        assertEquals(Arrays.asList(paid.getInteger("id")), ids(payTab));
        // No order has the status listed under the ongoing tab.
        assertEquals(Arrays.asList(), ids(page(bookings, BusiBookOngoingFragment.class)));
        assertEquals(Arrays.asList(done.getInteger("id")), ids(completeTab));

        // the paid order: refund it
        RecyclerView rows = list(payTab);
        tap(rows, row(rows, 0));
        Intent detail = shadowOf(bookings).getNextStartedActivity();
        BusiMyBookingDetailsActivity d = details(detail, "已付款");
        assertEquals("取消预订", text(d.getWindow().getDecorView(), R.id.btn_cancel_booking));
        d.findViewById(R.id.btn_cancel_booking).performClick();
        BusiOrderRefundBudgetActivity budget = next(d, BusiOrderRefundBudgetActivity.class);
        View b = budget.getWindow().getDecorView();
        // A paid order booked far ahead is free to cancel.
        assertTrue(Screens.idleUntil(() -> "免费取消".equals(text(b, R.id.tv_budget_prompt)), 10000));
        assertEquals("当次取消免费", text(b, R.id.tv_budget_num));
        budget.findViewById(R.id.btn_submit).performClick();
        assertTrue(Screens.idleUntil(budget::isFinishing, 10000));
        assertEquals("退单成功", ShadowToast.getTextOfLatestToast());
        // Submitting refunds the order: its status becomes "9", and the member, who started with
        // money 0, is credited 918.
        assertEquals("9", paid.getString("status"));
        assertEquals(918.0, m.getDoubleValue("money"), 0.001);

        // the refunded order, its refund records and one record's detail
        d = details(detail, "已退款");
        RecyclerView lines = list(d.getWindow().getDecorView());
        View whisky = row(lines, 1).findViewById(R.id.ll_back_money);
        assertTrue(whisky.isShown());
        whisky.performClick();
        BusiBackMoneyParticulars refunds = next(d, BusiBackMoneyParticulars.class);
        RecyclerView refundRows = list(refunds.getWindow().getDecorView());
        assertTrue(Screens.idleUntil(() -> refundRows.getAdapter().getItemCount() > 0, 10000));
        tap(refundRows, row(refundRows, 0));
        BusiBackMoneyXQ one = next(refunds, BusiBackMoneyXQ.class);
        View x = one.getWindow().getDecorView();
        // The refund record shows the 918 credited.
        assertTrue(Screens.idleUntil(() -> text(x, R.id.tv_back_qian).contains("918"), 10000));
        assertEquals("订单号:" + paid.get("id"), text(x, R.id.tv_book_date));
        assertEquals("桌台:卡座-A1", text(x, R.id.tv_shop_name));
    }

    /** The refund the screen shows comes from the budget answer: served drinks are kept; a restaurant within two hours keeps 20%. */
    @Test
    public void refundAmountsFromTheBudget() throws Exception {
        JSONObject m = newMember(0);
        JSONObject served = order(m, 1, 1, "2", "2031-04-01 21:00:00",
                "[{\"packageId\":1,\"num\":1},{\"goodsId\":2,\"num\":1,\"status\":\"2\"}]");
        JSONObject soon = order(m, 3, 6, "2", inHours(1), "[{\"goodsId\":6,\"num\":1}]");
        JSONObject later = order(m, 3, 6, "2", inHours(72), "[{\"goodsId\":6,\"num\":1}]");

        // Each row holds the busiType extra, the prompt and the amount line. The restaurant order
        // one hour away keeps 17.60, its 20%; the one 72 hours away is free.
        String[][] expected = {{"1", "有责取消", "当次取消扣款680.00元"}, {"3", "有责取消", "当次取消扣款17.60元"}, {"3", "免费取消", "当次取消免费"}};
        JSONObject[] orders = {served, soon, later};
        for (int i = 0; i < orders.length; i++) {
            // The busiType extra selects the rules the budget answer is read with.
            Intent intent = new Intent().putExtra("orderId", orders[i].getIntValue("id")).putExtra("busiType", expected[i][0]);
            BusiOrderRefundBudgetActivity budget = Robolectric.buildActivity(BusiOrderRefundBudgetActivity.class, intent).setup().get();
            View b = budget.getWindow().getDecorView();
            String prompt = expected[i][1];
            assertTrue(Screens.idleUntil(() -> prompt.equals(text(b, R.id.tv_budget_prompt)), 10000));
            assertEquals(expected[i][2], text(b, R.id.tv_budget_num));
            // Only the served order is submitted. Its refund is 918 less the 680 kept, leaving the
            // member 238.
            if (i == 0) {
                budget.findViewById(R.id.btn_submit).performClick();
                assertTrue(Screens.idleUntil(budget::isFinishing, 10000));
                assertEquals(238.0, m.getDoubleValue("money"), 0.001);
            }
        }
        // a refunded order has no further refund: the budget's refusal is shown
        BusiOrderRefundBudgetActivity again = Robolectric.buildActivity(BusiOrderRefundBudgetActivity.class,
                new Intent().putExtra("orderId", served.getIntValue("id")).putExtra("busiType", "1")).setup().get();
        // dialogText reads the text of the latest dialog the screen showed.
        assertTrue(Screens.idleUntil(() -> "该订单当前状态不能退款".equals(dialogText(ShadowDialog.getLatestDialog())), 10000));
    }

    /** Each state offers its own actions: pay/cancel while unpaid, refund and complaint once paid, service and appraisal later. */
    @Test
    public void theActionsEachStateShows() throws Exception {
        JSONObject m = newMember(0);
        BusiMyBookingDetailsActivity d = details(order(m, 1, 2, "1", "2031-05-01 21:00:00", BAR_ITEMS), "待付款");
        // Unpaid orders offer pay and pay-cancel, but no refund.
        assertTrue(shown(d, R.id.btn_pay_submit) && shown(d, R.id.btn_pay_cancel) && !shown(d, R.id.btn_cancel_booking));
        d = details(order(m, 1, 2, "2", "2031-05-02 21:00:00", BAR_ITEMS), "已付款");
        // Paid orders offer refund and complaint, but no service call yet.
        assertTrue(!shown(d, R.id.btn_pay_submit) && shown(d, R.id.btn_cancel_booking) && shown(d, R.id.btn_cancel_ts) && !shown(d, R.id.btn_call_service));
        d = details(order(m, 1, 2, "3", "2031-05-03 21:00:00", BAR_ITEMS), "进行中");
        // When ongoing, the same button reads 评价 and leads to the appraisal.
        assertEquals("评价", text(d.getWindow().getDecorView(), R.id.btn_cancel_booking));
        assertTrue(shown(d, R.id.btn_call_service) && shown(d, R.id.btn_cancel_ts));
        // An ongoing order of the other business type offers no service call.
        d = details(order(m, 3, 6, "3", "2031-05-03 18:00:00", "[{\"goodsId\":6,\"num\":1}]"), "进行中");
        assertTrue(!shown(d, R.id.btn_call_service));
        // A cancelled order offers neither pay nor refund.
        d = details(order(m, 1, 2, "8", "2031-05-04 21:00:00", BAR_ITEMS), "已取消");
        assertTrue(!shown(d, R.id.btn_pay_submit) && !shown(d, R.id.btn_cancel_booking));
    }

    /** Service call, complaint and appraisal of an ongoing order; cancelling an unpaid one. */
    @Test
    public void serviceCallComplaintAppraisalAndCancel() throws Exception {
        JSONObject m = newMember(0);
        JSONObject ongoing = order(m, 1, 1, "3", "2031-06-01 21:00:00", BAR_ITEMS);
        BusiMyBookingDetailsActivity d = details(ongoing, "进行中");
        // A service call leaves a serviceCalls row for the order in the store.
        d.findViewById(R.id.btn_call_service).performClick();
        assertTrue(Screens.idleUntil(() -> "呼叫成功，请等待服务员...".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNotNull(BarBookingTest.server.store.find("serviceCalls", "orderId", ongoing.get("id")));

        d.findViewById(R.id.btn_cancel_ts).performClick();
        BusiComplaint complaint = next(d, BusiComplaint.class);
        // Submitting an empty complaint is refused with a dialog.
        complaint.findViewById(R.id.tv_ok).performClick();
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && "请选择或填写投诉内容".equals(dialogText(ShadowDialog.getLatestDialog())), 10000));
        // bt1 picks a preset complaint, and its text is what the store records.
        complaint.findViewById(R.id.bt1).performClick();
        complaint.findViewById(R.id.tv_ok).performClick();
        assertTrue(Screens.idleUntil(complaint::isFinishing, 10000));
        assertEquals("酒水口感不佳", BarBookingTest.server.store.find("busiComplaints", "orderId", ongoing.get("id")).getString("content"));

        // In the ongoing state, this button opens the appraisal screen.
        d.findViewById(R.id.btn_cancel_booking).performClick();
        BusiOrderAppraiseActivity appraise = next(d, BusiOrderAppraiseActivity.class);
        // An empty appraisal is refused with a toast.
        appraise.findViewById(R.id.btn_submit_appraise).performClick();
        assertEquals("请输入评论内容。", ShadowToast.getTextOfLatestToast());
        ((EditText) appraise.findViewById(R.id.et_appraise_content)).setText("乐队很棒");
        appraise.findViewById(R.id.btn_submit_appraise).performClick();
        assertTrue(Screens.idleUntil(() -> "发表评论成功".equals(dialogText(ShadowDialog.getLatestDialog())), 10000));
        // The comments are read by sending a request to the server directly rather than through a
        // screen.
        GetBsCommentListReq comments = new GetBsCommentListReq();
        comments.setBusiId(1);
        assertTrue(BarBookingTest.server.message(MsgEncodeUtil.msgObjEncode(comments)).contains("乐队很棒"));

        JSONObject unpaid = order(m, 1, 2, "1", "2031-06-02 21:00:00", BAR_ITEMS);
        d = details(unpaid, "待付款");
        // Cancelling payment finishes the detail screen and sets the order's status to "8", shown
        // as 已取消.
        d.findViewById(R.id.btn_pay_cancel).performClick();
        assertTrue(Screens.idleUntil(d::isFinishing, 10000));
        assertEquals("付款取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("8", unpaid.getString("status"));
    }
}
