/*
 * Walks the restaurant flow in Robolectric: a shop page stores its goods types, the dishes screen
 * fills a cart across tabs, and the table and arrival-time screens return their choices as
 * activity results. Settling then creates an order, which is read back from the server's store by
 * id. Result screens are built from the started Intent, and their result Intent is fed back to the
 * caller through receiveResult, so the steps must run in that order. The cart and chosen table are
 * static on CyBusiOrderDishesActivity, so tests clear them before opening the dishes screen. Small
 * helpers build the dishes screen for shop 3, build the time dialog and read labels.
 */
package com.selrano.paizhuli;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbSharedUtil;
import com.selrano.paizhuli.activity.BusiMyBookingDetailsActivity;
import com.selrano.paizhuli.activity.BusiOrderRefundBudgetActivity;
import com.selrano.paizhuli.activity.BusiSelectPayActivity;
import com.selrano.paizhuli.activity.BusiSelectTableListActivity;
import com.selrano.paizhuli.activity.CyBookingExpectedTimeDialog;
import com.selrano.paizhuli.activity.CyBusiBookingSettleAccountActivity;
import com.selrano.paizhuli.activity.CyBusiInfoActivity;
import com.selrano.paizhuli.activity.CyBusiOrderDishesActivity;
import com.selrano.paizhuli.activity.CyCustomerSelectBookingTableListActivity;
import com.selrano.paizhuli.activity.CySelectTableActivity;
import com.selrano.paizhuli.server.StandInServer;
import com.selrano.paizhuli.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selrano.paizhuli.BusiInfoTest.row;
import static com.selrano.paizhuli.BusiInfoTest.shown;
import static com.selrano.paizhuli.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering dishes at a restaurant, picking a table and arrival time, settling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CyOrderTest {

    /**
     * Store of the server started once for the class. Orders created by the screens are read back
     * from it by id.
     */
    private static Store db;

    @BeforeClass
    public static void startServer() {
        db = StandInServer.start().store;
    }

    @Test
    public void ordersDishesPicksATableAndTimeAndSettles() throws Exception {
        Member.login();
        // Shop 3's page is awaited until its title shows and bs_goods_type_data holds a non-empty
        // value in shared preferences. The dishes screen builds its tabs from that stored string.
        CyBusiInfoActivity info = Robolectric.buildActivity(CyBusiInfoActivity.class, new Intent().putExtra("busiId", 3)).setup().get();
        assertTrue(Screens.idleUntil(() -> "湘味小馆".equals(((TextView) info.findViewById(R.id.tv_top_title)).getText().toString())
                && !AbSharedUtil.getString(info, "bs_goods_type_data", "").isEmpty(), 20000)); // the shop and its goods types
        // Clears the static table choice and cart so picks from earlier tests don't leak into this
        // order's count and total.
        CyBusiOrderDishesActivity.removeLocationTable();
        CyBusiOrderDishesActivity.cartMap.clear();
        info.findViewById(R.id.btn_func_wine).performClick();
        CyBusiOrderDishesActivity dishes = Robolectric.buildActivity(CyBusiOrderDishesActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ViewPager pager = dishes.findViewById(R.id.tabPagerView);
        // Each tab's page is a ViewPager child holding an rv_list. Page 0 lists the hot dishes.
        RecyclerView hot = pager.getChildAt(0).findViewById(R.id.rv_list);
        assertTrue(Screens.idleUntil(() -> shown(hot).contains("剁椒鱼头") && shown(hot).contains("小炒黄牛肉"), 20000));
        // two fish heads, then one cucumber from the second tab: 2 × 88 + 18
        tap(hot, row(hot, "剁椒鱼头").findViewById(R.id.ibtn_add));
        tap(hot, row(hot, "剁椒鱼头").findViewById(R.id.layout_cart));
        ((TabLayout) dishes.findViewById(R.id.tabs)).getTabAt(1).select();
        // Page 1's list is read only after its tab is selected, then awaited because it loads on
        // its own.
        RecyclerView cold = pager.getChildAt(1).findViewById(R.id.rv_list);
        assertTrue(Screens.idleUntil(() -> shown(cold).contains("凉拌黄瓜"), 20000));
        tap(cold, row(cold, "凉拌黄瓜").findViewById(R.id.layout_cart));
        // and the 双人餐 package (138) from the package tab
        TabLayout.Tab packages = ((TabLayout) dishes.findViewById(R.id.tabs)).getTabAt(3);
        // The title of tab 3 is checked so the index really points at the package tab.
        assertEquals("套餐", ((TextView) packages.getCustomView().findViewById(R.id.tv_title)).getText().toString());
        packages.select();
        RecyclerView pkg = pager.getChildAt(3).findViewById(R.id.rv_list);
        assertTrue(Screens.idleUntil(() -> shown(pkg).contains("双人餐"), 20000));
        tap(pkg, row(pkg, "双人餐").findViewById(R.id.layout_cart));
        // Worked total: two fish heads at 88, one cucumber at 18 and one package at 138 make four
        // items and 176 + 18 + 138 = 332.
        assertEquals("4", text(dishes, R.id.tv_wine_num));
        assertEquals("332.00", text(dishes, R.id.tv_wine_amount));

        // the table: dinner, 大厅 1 号 from the table list, today
        dishes.findViewById(R.id.btn_select_reserve_table).performClick();
        // The Intent for the table screen is kept because the table screen's result must later be
        // delivered against it.
        Intent toSelect = shadowOf(dishes).getNextStartedActivity();
        CySelectTableActivity select = Robolectric.buildActivity(CySelectTableActivity.class, toSelect).setup().get();
        // Choosing dinner sets the category the table list is asked for, "2" as asserted below.
        select.findViewById(R.id.rbtn_dinner).performClick();
        select.findViewById(R.id.btn_select_table).performClick();
        Intent toList = shadowOf(select).getNextStartedActivity();
        assertEquals(BusiSelectTableListActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals("2", toList.getStringExtra("mCurrentCategory"));
        // The table list screen is never run. Its result is handed straight back with table 5 and
        // the extras CySelectTableActivity reads.
        shadowOf(select).receiveResult(toList, Activity.RESULT_OK, new Intent().putExtra("tableId", "5").putExtra("tableName", "大厅 1 号")
                .putExtra("tableType", "大厅").putExtra("minChange", 0.0).putExtra("tableRemark", "").putExtra("tableCategory", "2"));
        // The label joins tableType and tableName with a dash.
        assertEquals("大厅-大厅 1 号", text(select, R.id.tv_table_no));
        select.findViewById(R.id.btn_submit).performClick();
        // Submitting sets the select screen's result, which is then passed to the dishes screen as
        // if that screen had returned.
        shadowOf(dishes).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // No date was picked, so the table date shown is today, formatted the same way for
        // comparison.
        String today = AbDateUtil.getCurrentDate("yyyy-MM-dd");
        assertEquals(today, text(dishes, R.id.tv_selected_table_date));
        assertEquals("预定桌台", text(dishes, R.id.tv_top_title)); // a new table, not 桌台添菜

        dishes.findViewById(R.id.btn_settlement).performClick();
        Intent toSettle = shadowOf(dishes).getNextStartedActivity();
        // A new table booking reaches settlement with bookStatus "0".
        assertEquals("0", toSettle.getStringExtra("bookStatus"));
        CyBusiBookingSettleAccountActivity settle = Robolectric.buildActivity(CyBusiBookingSettleAccountActivity.class, toSettle).setup().get();
        // ck_choose ticks the cart lines. Submitting then starts the arrival-time dialog.
        settle.findViewById(R.id.ck_choose).performClick();
        settle.findViewById(R.id.btn_submit).performClick();
        Intent toTime = shadowOf(settle).getNextStartedActivity();
        assertEquals(CyBookingExpectedTimeDialog.class.getName(), toTime.getComponent().getClassName());
        CyBookingExpectedTimeDialog time = Robolectric.buildActivity(CyBookingExpectedTimeDialog.class, toTime).setup().get();
        ((TextView) time.findViewById(R.id.et_customer_name)).setText("王");
        time.findViewById(R.id.btn_submit).performClick();
        // The dialog's result carries expectedDate, which is later compared with the order's
        // arrivalTime.
        Intent chosen = shadowOf(time).getResultIntent();
        shadowOf(settle).receiveResult(toTime, Activity.RESULT_OK, chosen);
        // Settling calls the server and then starts the booking details. The wait allows up to 20
        // s.
        Intent toOrder = Screens.waitForStart(settle, 20000);
        assertEquals(BusiMyBookingDetailsActivity.class.getName(), toOrder.getComponent().getClassName());
        // The orderId handed to the details screen locates the created order in the store.
        JSONObject order = db.get("busiOrders", toOrder.getIntExtra("orderId", 0));
        assertEquals(332.0, order.getDoubleValue("orderMoney"), 1e-9);
        // Exactly one item is package 2 with quantity 1. With the fish and cucumber lines that
        // makes three items.
        assertEquals(1, order.getJSONArray("items").stream().filter(it -> Integer.valueOf(2).equals(((JSONObject) it).getInteger("packageId"))
                && ((JSONObject) it).getIntValue("num") == 1).count());
        assertEquals(3, order.getJSONArray("items").size());
        assertEquals("1", order.getString("status"));
        assertEquals("2", order.getString("cateringType"));
        assertEquals(5, order.getIntValue("tableId"));
        // The name 王 entered in the dialog is stored as 王先生.
        assertEquals("王先生", order.getString("appellation"));
        assertEquals(chosen.getStringExtra("expectedDate"), order.getString("arrivalTime"));
        // Arrival is today at the chosen time, so the string starts with today's date followed by
        // a space.
        assertTrue(order.getString("arrivalTime").startsWith(today + " "));
    }

    /** Dishes added to a booked, paid table are an order of their own to pay; cancelling the booking gives back what was paid for it. */
    @Test
    public void addsDishesToAPaidTableAndPaysForThemApart() throws Exception {
        // Assigns a newly started server to BarBookingTest.server before its helpers create the
        // member and booking.
        BarBookingTest.server = StandInServer.start();
        JSONObject m = BarBookingTest.newMember(100);
        JSONObject booking = BarBookingTest.order(m, 3, 5, "2", "2031-07-01 18:00:00", "[{\"goodsId\":6,\"num\":3},{\"goodsId\":8,\"num\":1}]"); // 282
        // dishesOfShop3 clears the cart and table first, so the only new dish is the cucumber.
        CyBusiOrderDishesActivity dishes = dishesOfShop3();
        // my booked table, then one cucumber
        dishes.findViewById(R.id.btn_select_table).performClick();
        // Here the table button lists the member's own bookings, and exactly one exists.
        Intent toMine = shadowOf(dishes).getNextStartedActivity();
        CyCustomerSelectBookingTableListActivity mine = Robolectric.buildActivity(CyCustomerSelectBookingTableListActivity.class, toMine).setup().get();
        RecyclerView tables = mine.findViewById(R.id.rv_list);
        assertTrue(Screens.idleUntil(() -> tables.getAdapter().getItemCount() == 1, 10000));
        tap(tables, BarBookingTest.row(tables, 0));
        mine.findViewById(R.id.btn_ok).performClick();
        // The chosen booking comes back as a result, which attaches the new dishes to that booked
        // table.
        shadowOf(dishes).receiveResult(toMine, Activity.RESULT_OK, shadowOf(mine).getResultIntent());
        ((TabLayout) dishes.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView cold = ((ViewPager) dishes.findViewById(R.id.tabPagerView)).getChildAt(1).findViewById(R.id.rv_list);
        assertTrue(Screens.idleUntil(() -> shown(cold).contains("凉拌黄瓜"), 20000));
        tap(cold, row(cold, "凉拌黄瓜").findViewById(R.id.layout_cart));
        // Settling from a booked table creates a separate order rather than adding lines to the
        // booking.
        dishes.findViewById(R.id.btn_settlement).performClick();
        CyBusiBookingSettleAccountActivity settle = Robolectric.buildActivity(CyBusiBookingSettleAccountActivity.class,
                shadowOf(dishes).getNextStartedActivity()).setup().get();
        settle.findViewById(R.id.ck_choose).performClick();
        settle.findViewById(R.id.btn_submit).performClick();

        // the added dish is an order of its own, unpaid; the booking keeps its 282, paid
        Intent toOrder = Screens.waitForStart(settle, 20000);
        JSONObject added = db.get("busiOrders", toOrder.getIntExtra("orderId", 0));
        // The new order holds only the cucumber's 18. The booking keeps its two item lines and
        // status "2".
        assertEquals(18.0, added.getDoubleValue("orderMoney"), 1e-9);
        assertEquals(2, booking.getJSONArray("items").size());
        assertEquals("2", booking.getString("status"));
        BusiMyBookingDetailsActivity details = Robolectric.buildActivity(BusiMyBookingDetailsActivity.class, toOrder).setup().get();
        // The details screen shows the new order as unpaid and labelled as added dishes, with a
        // pay button.
        assertTrue(Screens.idleUntil(() -> "待付款".equals(text(details, R.id.tv_book_status)), 10000));
        assertEquals("添菜", text(details, R.id.tv_send_to_table_category));
        assertTrue(details.findViewById(R.id.btn_pay_submit).isShown());
        details.findViewById(R.id.btn_pay_submit).performClick();
        BusiSelectPayActivity pay = Robolectric.buildActivity(BusiSelectPayActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        pay.findViewById(R.id.btn_pay_submit).performClick();
        // Waits for the added order's status to change before the balance is checked.
        assertTrue(Screens.idleUntil(() -> "2".equals(added.getString("status")), 10000));
        // The member starts with 100, so paying the 18 leaves 82.
        assertEquals(82.0, m.getDoubleValue("money"), 1e-9);

        // cancelling the booking refunds the 282 paid for it
        BusiOrderRefundBudgetActivity budget = Robolectric.buildActivity(BusiOrderRefundBudgetActivity.class,
                new Intent().putExtra("orderId", booking.getIntValue("id")).putExtra("busiType", "3")).setup().get();
        // Waiting for the free-cancel prompt means the budget has loaded before the submit.
        assertTrue(Screens.idleUntil(() -> "免费取消".equals(text(budget, R.id.tv_budget_prompt)), 10000));
        budget.findViewById(R.id.btn_submit).performClick();
        assertTrue(Screens.idleUntil(budget::isFinishing, 10000));
        // 82 + 282 = 364: the whole booking payment comes back.
        assertEquals(364.0, m.getDoubleValue("money"), 1e-9);
    }

    /** A line deleted from the cart leaves the ticked count and total. */
    @Test
    public void aDeletedCartLineLeavesTheTotal() throws Exception {
        Member.login();
        CyBusiOrderDishesActivity dishes = dishesOfShop3();
        ViewPager pager = dishes.findViewById(R.id.tabPagerView);
        RecyclerView hot = pager.getChildAt(0).findViewById(R.id.rv_list);
        assertTrue(Screens.idleUntil(() -> shown(hot).contains("剁椒鱼头"), 20000));
        // One fish head (88) and one cucumber (18) give 106 once ticked.
        tap(hot, row(hot, "剁椒鱼头").findViewById(R.id.layout_cart));
        ((TabLayout) dishes.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView cold = pager.getChildAt(1).findViewById(R.id.rv_list);
        assertTrue(Screens.idleUntil(() -> shown(cold).contains("凉拌黄瓜"), 20000));
        tap(cold, row(cold, "凉拌黄瓜").findViewById(R.id.layout_cart));
        // The cart button opens the same settle screen without any table choice.
        dishes.findViewById(R.id.tv_shopping_cart).performClick();
        CyBusiBookingSettleAccountActivity settle = Robolectric.buildActivity(CyBusiBookingSettleAccountActivity.class,
                shadowOf(dishes).getNextStartedActivity()).setup().get();
        settle.findViewById(R.id.ck_choose).performClick();
        assertEquals("106.00", text(settle, R.id.tv_wine_amount));
        // 编辑, then delete the cucumber (18)
        settle.findViewById(R.id.btn_cart_edit).performClick();
        RecyclerView lines = settle.findViewById(R.id.rv_list);
        // Delete buttons appear only in edit mode, so this waits for the cucumber's button to
        // show.
        assertTrue(Screens.idleUntil(() -> Screens.shown(row(lines, "凉拌黄瓜").findViewById(R.id.btn_delete)), 10000));
        tap(lines, row(lines, "凉拌黄瓜").findViewById(R.id.btn_delete));
        // Confirms the deletion in the dialog the delete button raises.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Only the fish head is left: one item and 88.00.
        assertEquals("1", text(settle, R.id.tv_wine_num));
        assertEquals("88.00", text(settle, R.id.tv_wine_amount));
    }

    /** A restaurant whose goods are in no type (海景餐厅) still opens its dishes screen, on the package page. */
    @Test
    public void aRestaurantWithoutGoodsTypesOpensOnItsPackages() throws Exception {
        Member.login();
        // Shop 4 stores exactly "[]" as its goods types, and the wait requires that value before
        // the dishes screen is opened.
        CyBusiInfoActivity info = Robolectric.buildActivity(CyBusiInfoActivity.class, new Intent().putExtra("busiId", 4)).setup().get();
        assertTrue(Screens.idleUntil(() -> "海景餐厅".equals(text(info, R.id.tv_top_title))
                && "[]".equals(AbSharedUtil.getString(info, "bs_goods_type_data", "")), 20000));
        info.findViewById(R.id.btn_func_wine).performClick();
        CyBusiOrderDishesActivity dishes = Robolectric.buildActivity(CyBusiOrderDishesActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        TabLayout tabs = dishes.findViewById(R.id.tabs);
        // With no goods types, the package tab is the only tab built.
        assertEquals(1, tabs.getTabCount());
        assertEquals("套餐", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void arrivalTimesFollowThePeriod() {
        // A fixed day keeps the expected dates predictable.
        String day = "2030-06-08";
        CyBookingExpectedTimeDialog lunch = dialog("1", day);
        // The lunch period hides the dinner choices.
        assertEquals(android.view.View.GONE, lunch.findViewById(R.id.layout_dinner).getVisibility());
        ((TextView) lunch.findViewById(R.id.et_customer_name)).setText("王");
        lunch.findViewById(R.id.rbtn_lunch_rb_3).performClick();
        lunch.findViewById(R.id.btn_submit).performClick();
        // The expected date is the day, then the chosen lunch button's label, then ":00" for
        // seconds.
        assertEquals(day + " " + text(lunch, R.id.rbtn_lunch_rb_3) + ":00", shadowOf(lunch).getResultIntent().getStringExtra("expectedDate"));

        CyBookingExpectedTimeDialog tea = dialog("3", day);
        ((TextView) tea.findViewById(R.id.et_customer_name)).setText("王");
        tea.findViewById(R.id.rbtn_tea_rb_2).performClick();
        tea.findViewById(R.id.btn_submit).performClick();
        // The tea period's second button gives 17:00:00.
        assertEquals(day + " 17:00:00", shadowOf(tea).getResultIntent().getStringExtra("expectedDate"));

        // a missing name is refused; an unknown period closes the dialog
        CyBookingExpectedTimeDialog dinner = dialog("2", day);
        // For dinner with no name, submit shows a toast and leaves the dialog open.
        dinner.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
        // Period "0" finishes the dialog as soon as it is set up.
        assertTrue(!dinner.isFinishing() && dialog("0", day).isFinishing());
    }

    /** Shop 3's dishes screen, opened from its page once its goods types are stored, with no table and an empty cart. */
    private static CyBusiOrderDishesActivity dishesOfShop3() throws Exception {
        // Only the stored goods types are awaited, because the dishes screen needs them for its
        // tabs.
        CyBusiInfoActivity info = Robolectric.buildActivity(CyBusiInfoActivity.class, new Intent().putExtra("busiId", 3)).setup().get();
        assertTrue(Screens.idleUntil(() -> !AbSharedUtil.getString(info, "bs_goods_type_data", "").isEmpty(), 20000));
        CyBusiOrderDishesActivity.removeLocationTable();
        CyBusiOrderDishesActivity.cartMap.clear();
        info.findViewById(R.id.btn_func_wine).performClick();
        return Robolectric.buildActivity(CyBusiOrderDishesActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
    }

    private static CyBookingExpectedTimeDialog dialog(String period, String day) {
        // The mobile field is filled so that the name alone decides whether submit is accepted.
        CyBookingExpectedTimeDialog d = Robolectric.buildActivity(CyBookingExpectedTimeDialog.class,
                new Intent().putExtra("mCurrentCategory", period).putExtra("bookDay", day)).setup().get();
        ((TextView) d.findViewById(R.id.et_customer_mobile)).setText("13800138000");
        return d;
    }

    private static String text(Activity a, int id) {
        // Reads a label's text as a String for comparison.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
