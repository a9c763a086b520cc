/*
 * Robolectric tests of the assistant order screens: the list, details, cancel with refund preview,
 * ending service, delay and appraisal. Each test creates its own member and inserts orders
 * straight into the server's store through order(). It then drives activities by performing clicks
 * and following started intents. Because the screens load asynchronously, the checks poll with
 * Screens.idleUntil. The objects returned by the store are the ones the server updates, so
 * assertions afterwards read status and balance from them directly.
 */
package com.selrano.paizhuli;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selrano.paizhuli.activity.AssistantOrderAppraiseActivity;
import com.selrano.paizhuli.activity.AssistantOrderDelayActivity;
import com.selrano.paizhuli.activity.AssistantOrderDetailsActivity;
import com.selrano.paizhuli.activity.AssistantOrderListActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.net.msg.MDelayOrderApplyReq;
import com.selrano.paizhuli.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import static com.selrano.paizhuli.RequirementTest.TIME_FORMAT;
import static com.selrano.paizhuli.RequirementTest.dialogText;
import static com.selrano.paizhuli.RequirementTest.freshMember;
import static com.selrano.paizhuli.RequirementTest.items;
import static com.selrano.paizhuli.RequirementTest.row;
import static com.selrano.paizhuli.RequirementTest.rows;
import static com.selrano.paizhuli.RequirementTest.store;
import static com.selrano.paizhuli.RequirementTest.tap;
import static com.selrano.paizhuli.RequirementTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 助理订单：列表、详情、取消（先看退款）、确认服务、延时、评价。
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantOrderTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; every test's requests and inserted rows go to this server.
        StandInServer.start();
    }

    @Test
    public void listsTheOrdersByStateAndCancelsOneWithTheRefundShown() throws Exception {
        JSONObject m = freshMember(100);
        LocalDateTime now = LocalDateTime.now().withNano(0);
        // Creation times of one, two and three hours ago. The list is expected newest first, and
        // the asserted states follow that order.
        JSONObject waiting = order(m, 1, "1", now.plusDays(2), now.minusHours(1));
        order(m, 2, "2", now.minusHours(1), now.minusHours(2));
        order(m, 1, "5", now.plusDays(3), now.minusHours(3));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_me_middle_assistant).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        AssistantOrderListActivity listScreen = Robolectric.buildActivity(AssistantOrderListActivity.class, next).setup().get();
        RecyclerView list = listScreen.findViewById(R.id.rv_assistant_order_list);
        // Polls for up to 10 s, because the list fills after its request returns.
        assertTrue(Screens.idleUntil(() -> items(list) == 3, 10000));
        String[] states = {"待处理", "进行中", "已取消"};
        for (int i = 0; i < 3; i++) {
            assertEquals(states[i], ((TextView) row(list, i).findViewById(R.id.tv_order_status)).getText().toString());
        }

        tap(list, 0, null);
        AssistantOrderDetailsActivity details = Robolectric.buildActivity(AssistantOrderDetailsActivity.class,
                shadowOf(listScreen).getNextStartedActivity()).setup().get();
        // This order starts two days ahead, and its refund preview shows the full 300.00. The next
        // test shows an already-started order refunding half.
        assertTrue(Screens.idleUntil(() -> "取消订单".equals(text(details, R.id.btn_do_comments)), 10000));
        assertEquals("小雅", text(details, R.id.tv_assis_name));
        // The first press only loads the refund preview and relabels the buttons. A second press
        // is needed to open the confirm dialog.
        details.findViewById(R.id.btn_do_comments).performClick();
        assertTrue(Screens.idleUntil(() -> "确认取消".equals(text(details, R.id.btn_do_comments)), 10000));
        assertEquals("金额：300.00", text(details, R.id.tv_order_refund_amount_money));
        assertEquals("暂不取消", text(details, R.id.btn_customer_service));
        details.findViewById(R.id.btn_do_comments).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(Screens.idleUntil(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(details.isFinishing());
        assertEquals("5", waiting.getString("status"));
        // A balance of 100 plus the 300 refund gives 400.
        assertEquals(400.0, m.getDoubleValue("money"), 0.001);

        // a new order on top, the list pulled again: the row that showed the cancelled order now shows
        // the one in progress, without the cancelled grey
        order(m, 2, "1", now.plusDays(1), now);
        // The new order is created now, so it sorts first and pushes every row down one. Row 2 is
        // then bound to the in-progress order.
        listScreen.onRefresh();
        assertTrue(Screens.idleUntil(() -> items(list) == 4, 10000));
        assertEquals("进行中", ((TextView) row(list, 2).findViewById(R.id.tv_order_status)).getText().toString());
        // Comparing colours catches a reused row that keeps the cancelled colour from its earlier
        // bind.
        assertNotEquals(listScreen.getResources().getColor(R.color.bill_cancel_title),
                ((TextView) row(list, 2).findViewById(R.id.tv_order_no)).getCurrentTextColor());
    }

    @Test
    public void eachStateOffersItsOwnActionAndAStartedOrderRefundsHalf() throws Exception {
        JSONObject m = freshMember(100);
        LocalDateTime now = LocalDateTime.now().withNano(0);
        // Status "1" with a start one hour in the past: the refund preview is 150.00, half of the
        // 300 order.
        JSONObject started = order(m, 1, "1", now.minusHours(1), now);
        AssistantOrderDetailsActivity details = details(started);
        details.findViewById(R.id.btn_do_comments).performClick();
        assertTrue(Screens.idleUntil(() -> "金额：150.00".equals(text(details, R.id.tv_order_refund_amount_money)), 10000));

        // Status "2": the details offer ending the service and show the delay button.
        JSONObject serving = order(m, 2, "2", now.minusHours(1), now);
        AssistantOrderDetailsActivity service = details(serving);
        assertEquals("结束服务", text(service, R.id.btn_do_comments));
        assertEquals(View.VISIBLE, service.findViewById(R.id.btn_do_delay).getVisibility());
        service.findViewById(R.id.btn_do_comments).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(Screens.idleUntil(() -> "评价".equals(text(service, R.id.btn_do_comments)), 10000));
        assertEquals("已完成", text(service, R.id.tv_order_type));
        // Ending the service writes status "3" to the stored order and hides the delay button.
        assertEquals("3", serving.getString("status"));
        assertEquals(View.GONE, service.findViewById(R.id.btn_do_delay).getVisibility());

        service.findViewById(R.id.btn_do_comments).performClick();
        Intent next = shadowOf(service).getNextStartedActivity();
        // The same intent opens the appraisal screen twice: the first submit posts the comment,
        // and the second gets the already-appraised dialog.
        for (int round = 0; round < 2; round++) {
            AssistantOrderAppraiseActivity appraise = Robolectric.buildActivity(AssistantOrderAppraiseActivity.class, next).setup().get();
            appraise.findViewById(R.id.btn_do_comments).performClick();
            // An empty comment is refused before any request is sent.
            assertEquals("请输入服务评论内容。", ShadowToast.getTextOfLatestToast());
            ((RatingBar) appraise.findViewById(R.id.ratingBar)).setRating(4);
            ((EditText) appraise.findViewById(R.id.et_appraise_content)).setText("很专业");
            appraise.findViewById(R.id.btn_do_comments).performClick();
            if (round == 0) {
                assertTrue(Screens.idleUntil(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
            } else {
                assertTrue(Screens.idleUntil(() -> dialogText().equals("该订单已评价"), 10000));
            }
        }
        // Only one comment row exists for the order, with the rating of 4 that was set.
        List<JSONObject> comments = rows("assistantComments", "orderId", serving.get("id"));
        assertEquals(1, comments.size());
        assertEquals(4, comments.get(0).getIntValue("score"));

        // Reopened after appraisal, the details show the comment and hide the action button.
        AssistantOrderDetailsActivity done = details(serving);
        assertEquals("很专业", text(done, R.id.tv_order_comments));
        assertEquals(View.GONE, done.findViewById(R.id.btn_do_comments).getVisibility());
    }

    @Test
    public void aDelayStaysWithinTheAssistantsFreeHours() throws Exception {
        // A balance of 1000; three delay hours at 50 each should leave 850.
        JSONObject m = freshMember(1000);
        JSONObject a = new JSONObject();
        a.put("cityId", 99);
        a.put("nickname", "延时测试助理");
        a.put("serviceIds", "13");
        JSONObject price = new JSONObject();
        price.put("serviceId", 13);
        price.put("price", 100);
        price.put("delayPrice", 50);
        // Writes to the shared store are locked here as in every helper, and the assistant's id
        // assigned on insert links the price row.
        synchronized (store()) {
            store().insert("assistants", a);
            price.put("assistantId", a.get("id"));
            store().insert("assistantPrices", price);
        }
        // 测试自建的助理用完即删，免得出现在别的用例的助理列表里
        try {
            // end is the next whole hour. The serving order starts at end−3 and lasts three hours,
            // so it ends at end. The same assistant's later order starts at end+4, leaving 3 free
            // hours. That is where the warning's limit and the cap on the taps come from.
            LocalDateTime end = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(1);
            JSONObject serving = order(m, a.getIntValue("id"), "2", end.minusHours(3), end.minusHours(4));
            JSONObject later = order(m, a.getIntValue("id"), "4", end.plusHours(4), end.minusHours(5));
            assertEquals(TIME_FORMAT.format(end.plusHours(4)), later.getString("startDate"));

            AssistantOrderDetailsActivity details = details(serving);
            details.findViewById(R.id.btn_do_delay).performClick();
            Intent next = shadowOf(details).getNextStartedActivity();
            AssistantOrderDelayActivity delay = Robolectric.buildActivity(AssistantOrderDelayActivity.class, next).setup().get();
            assertTrue(Screens.idleUntil(() -> text(delay, R.id.tv_order_warning).contains("该助理最多能延时3小时"), 10000));
            // Five taps on plus stop at the 3 free hours.
            for (int i = 0; i < 5; i++) {
                delay.findViewById(R.id.ibtn_hour_add).performClick();
            }
            assertEquals("3", text(delay, R.id.tv_selected_time_num));
            // 3 hours × 50 delayPrice = 150.
            assertEquals("¥150.0", text(delay, R.id.tv_total_money));
            delay.findViewById(R.id.btn_do_delay).performClick();
            assertTrue(Screens.idleUntil(() -> dialogText().contains("您的延时订单申请已提交"), 10000));
            JSONObject applied = rows("orderDelays", "orderId", serving.get("id")).get(0);
            assertEquals(3, applied.getIntValue("hourLength"));
            // The delay moves the end from end to end+3.
            assertEquals(TIME_FORMAT.format(end.plusHours(3)), applied.getString("endDate"));
            assertEquals(850.0, m.getDoubleValue("money"), 0.001);

            // A direct request for 5 hours, beyond the 3 free ones, must get a nonzero return code
            // and add no second delay row.
            MDelayOrderApplyReq req = new MDelayOrderApplyReq();
            req.setOrderId(serving.getInteger("id"));
            req.setHourLength(5);
            assertNotEquals(0, (int) RequirementTest.send(req).getRetCode());
            assertEquals(1, rows("orderDelays", "orderId", serving.get("id")).size());
        } finally {
            synchronized (store()) {
                store().table("assistants").remove(a);
                store().table("assistantPrices").remove(price);
            }
        }
    }

    private static JSONObject order(JSONObject m, int assistantId, String status, LocalDateTime start, LocalDateTime created) {
        JSONObject o = new JSONObject();
        o.put("memberId", m.get("id"));
        o.put("assistantId", assistantId);
        // The service id is picked from the assistant id: 2 gives 19, 1 gives 3, and any other
        // gives 13, which matches the price row inserted in the delay test.
        o.put("serviceId", assistantId == 2 ? 19 : assistantId == 1 ? 3 : 13);
        o.put("title", "逛街");
        o.put("addr", "长沙市五一广场");
        o.put("startDate", TIME_FORMAT.format(start));
        // Every order lasts three hours and costs 300.
        o.put("endDate", TIME_FORMAT.format(start.plusHours(3)));
        o.put("hourLength", 3);
        o.put("orderMoney", 300.0);
        o.put("status", status);
        o.put("createDate", TIME_FORMAT.format(created));
        synchronized (store()) {
            // insert returns the stored object itself, which later assertions read to see what the
            // server changed.
            return store().insert("assistantOrders", o);
        }
    }

    private static AssistantOrderDetailsActivity details(JSONObject order) throws Exception {
        Intent intent = new Intent().putExtra("orderId", order.getIntValue("id"));
        AssistantOrderDetailsActivity details = Robolectric.buildActivity(AssistantOrderDetailsActivity.class, intent).setup().get();
        // Returns only once the details show this order's id, which means the load has finished.
        assertTrue(Screens.idleUntil(() -> String.valueOf(order.get("id")).equals(text(details, R.id.tv_order_no)), 10000));
        return details;
    }
}
