/*
 * Robolectric tests of the bar booking flow: choosing a table, adding drinks, settling the cart,
 * booking and paying, plus list paging, cart edits, deletion and failed payments. Helpers insert
 * members and orders straight into the server's store. next() chains screens by building the
 * activity named in the last started intent. row() forces a RecyclerView layout so that row views
 * exist. BusiFuncWineActivity.cartMap is static and outlives each screen, so tests clear it before
 * adding drinks. The member and order objects are the store's own, so assertions after a payment
 * read the server's updated values.
 */
package com.selrano.paizhuli;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andbase.library.util.AbSharedUtil;
import com.selrano.paizhuli.activity.BsSelectTableActivity;
import com.selrano.paizhuli.activity.BusiFuncWineActivity;
import com.selrano.paizhuli.activity.BusiInfoActivity;
import com.selrano.paizhuli.activity.BusiMyBookingDetailsActivity;
import com.selrano.paizhuli.activity.BusiPaymentSuccess;
import com.selrano.paizhuli.activity.BusiSelectPayActivity;
import com.selrano.paizhuli.activity.BusiSelectTableListActivity;
import com.selrano.paizhuli.activity.BusiShoppingCartActivity;
import com.selrano.paizhuli.activity.MyWalletTopUpActivity;
import com.selrano.paizhuli.fragment.BusiWineDrinksFragment;
import com.selrano.paizhuli.fragment.BusiWineItemFragment;
import com.selrano.paizhuli.fragment.BusiWinePackageFragment;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.model.SelectTableItem;
import com.selrano.paizhuli.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.selrano.paizhuli.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book a bar table with drinks and pay. */
@RunWith(RobolectricTestRunner.class)
public class BarBookingTest {

    /**
     * Set once before any test and shared by every helper that touches the store.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    /** A member of this test alone, logged in. */
    static JSONObject newMember(double money) throws Exception {
        JSONObject m = new JSONObject();
        // Eight digits taken from nanoTime, with the double modulo keeping the value in
        // 0..99999999 even for a negative time. For example, 1234567890123 gives "13667890123".
        // Values below 10^7 give a shorter number.
        m.put("mobile", "136" + (System.nanoTime() % 100000000L + 100000000L) % 100000000L);
        m.put("pwd", "pw1234");
        m.put("nickname", "订台会员");
        m.put("money", money);
        synchronized (server.store) {
            server.store.insert("members", m);
        }
        // Logs in with the inserted credentials, so the screens' requests run as this member.
        Member.login(m.getString("mobile"), "pw1234");
        return m;
    }

    /** An order of the member put straight into the server's state. */
    static JSONObject order(JSONObject m, int busiId, int tableId, String status, String arrival, String items) {
        JSONObject o = new JSONObject();
        o.put("memberId", m.get("id"));
        o.put("busiId", busiId);
        o.put("tableId", tableId);
        // bookDay is the date part, the first ten characters of the arrival time.
        o.put("bookDay", arrival.substring(0, 10));
        o.put("arrivalTime", arrival);
        o.put("cateringType", "2");
        o.put("status", status);
        // Only the final seconds digit varies, 0 to 9.
        o.put("createDate", "2024-06-01 10:00:0" + (int) (Math.random() * 10));
        // items is JSON array text, such as one goods id with a count.
        o.put("items", JSONArray.parseArray(items));
        synchronized (server.store) {
            return server.store.insert("busiOrders", o);
        }
    }

    /**
     * Reading the next started intent consumes it, so each call needs its own start. The
     * assertions fail when nothing was started or when a different screen was.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the view of the first fragment of that type in the activity, and fails if there is
     * none.
     */
    static View page(FragmentActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.rv_list);
    }

    /**
     * Idles the main looper so pending adapter updates land, then lays the list out 480 px wide
     * and up to 4000 px tall. findViewHolderForAdapterPosition only finds rows that are laid out,
     * which is why the paging test scrolls before asking for far rows.
     */
    static View row(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getLeft() + 480, rv.getTop() + rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String dialogText(Dialog d) {
        return ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    static JSONObject serverOrder(int id) {
        return server.store.get("busiOrders", id);
    }

    /** BusiFuncWineActivity's screen for the wine list of bar 1 and a table, as BsSelectTableActivity opens it. */
    static BusiFuncWineActivity wineScreen(String tableId) throws Exception {
        AbSharedUtil.putInt(RuntimeEnvironment.getApplication(), "bs_current_shop_id", 1);
        BusiFuncWineActivity.cartMap.clear();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BusiFuncWineActivity.class)
                .putExtra("tableId", tableId).putExtra("tableName", "B1").putExtra("tableType", "吧台")
                .putExtra("bookDay", "2031-01-0" + tableId).putExtra("minChange", 200.0).putExtra("spinnerTableType", "");
        BusiFuncWineActivity wine = Robolectric.buildActivity(BusiFuncWineActivity.class, i).setup().get();
        // Waits until the drinks list holds more than one row.
        assertTrue(Screens.idleUntil(() -> list(page(wine, BusiWineItemFragment.class)).getAdapter().getItemCount() > 1, 10000));
        return wine;
    }

    /** Picks table tableId in the table list that from has just opened, and hands it back; returns the list's intent. */
    static Intent pickTable(Activity from, int tableId) throws Exception {
        // Peeked before next() consumes it, because receiveResult needs the same intent to hand
        // the result back.
        Intent toList = shadowOf(from).peekNextStartedActivity();
        BusiSelectTableListActivity tables = next(from, BusiSelectTableListActivity.class);
        RecyclerView grid = list(tables.getWindow().getDecorView());
        assertTrue(Screens.idleUntil(() -> grid.getAdapter().getItemCount() > 1, 10000));
        List<SelectTableItem> items = ((com.chad.library.adapter.base.BaseQuickAdapter) grid.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            // Only rows of item type 2 whose id matches are tapped.
            if (items.get(i).getItemType() == 2 && items.get(i).getId() == tableId) {
                tap(grid, row(grid, i));
            }
        }
        tables.findViewById(R.id.btn_ok).performClick();
        // Delivers the list's result to the opener as if the list activity had finished.
        shadowOf(from).receiveResult(toList, Activity.RESULT_OK, shadowOf(tables).getResultIntent());
        return toList;
    }

    @Test
    public void bookATableWithAPackageAndBeersThenPayFromTheBalance() throws Exception {
        JSONObject m = newMember(2000);
        BusiInfoActivity info = Robolectric.buildActivity(BusiInfoActivity.class, new Intent().putExtra("busiId", 1)).setup().get();
        // Waits until the info screen has stored shop id 1.
        assertTrue(Screens.idleUntil(() -> AbSharedUtil.getInt(info, "bs_current_shop_id", 0) == 1, 10000));
        info.findViewById(R.id.btn_func_book).performClick();

        // the day's free tables, by type; pick one
        BsSelectTableActivity select = next(info, BsSelectTableActivity.class);
        select.findViewById(R.id.btn_select_table).performClick();
        Intent toList = shadowOf(select).peekNextStartedActivity();
        BusiSelectTableListActivity tables = next(select, BusiSelectTableListActivity.class);
        RecyclerView grid = list(tables.getWindow().getDecorView());
        assertTrue(Screens.idleUntil(() -> grid.getAdapter().getItemCount() > 2, 10000));
        List<SelectTableItem> items = ((com.chad.library.adapter.base.BaseQuickAdapter) grid.getAdapter()).getData();
        int pick = -1;
        for (int i = 0; i < items.size(); i++) {
            // Every table listed for the day must be unbooked.
            assertEquals("0", items.get(i).getTableInfo().getBookStatus());
            // The first type-2 row whose table type is "卡座" is the one picked.
            if (pick < 0 && items.get(i).getItemType() == 2 && "卡座".equals(items.get(i).getTableInfo().getTableType().getName())) {
                pick = i;
            }
        }
        SelectTableItem table = items.get(pick);
        tap(grid, row(grid, pick));
        assertEquals("已选 " + table.getName() + " 台", text(tables.getWindow().getDecorView(), R.id.tv_selected_table));
        tables.findViewById(R.id.btn_ok).performClick();
        shadowOf(select).receiveResult(toList, Activity.RESULT_OK, shadowOf(tables).getResultIntent());
        assertEquals("卡座-" + table.getName(), text(select.getWindow().getDecorView(), R.id.tv_table_no));
        // That table type carries a minimum charge of 800.
        assertTrue(text(select.getWindow().getDecorView(), R.id.tv_minChange).contains("800"));
        select.findViewById(R.id.btn_submit).performClick();

        // drinks: one package and two beers
        BusiFuncWineActivity wine = next(select, BusiFuncWineActivity.class);
        assertEquals("预定桌台", text(wine.getWindow().getDecorView(), R.id.tv_current_select_type));
        // Cleared after the screen opens, so this test's cart starts empty.
        BusiFuncWineActivity.cartMap.clear();
        RecyclerView packages = list(page(wine, BusiWinePackageFragment.class));
        RecyclerView drinks = list(page(wine, BusiWineItemFragment.class));
        assertTrue(Screens.idleUntil(() -> packages.getAdapter().getItemCount() > 0 && drinks.getAdapter().getItemCount() > 1, 10000));
        tap(packages, row(packages, 0).findViewById(R.id.layout_cart));
        View beer = row(drinks, 0);
        assertEquals("百威啤酒", text(beer, R.id.tv_goods_name));
        // Plus raises the beer row to 2 before it goes into the cart, so the cart holds 3 items in
        // all. With the beer at 15 each, the package accounts for 238 of the 268.00.
        tap(drinks, beer.findViewById(R.id.ibtn_add));
        tap(drinks, row(drinks, 0).findViewById(R.id.layout_cart));
        assertEquals("3", text(wine.getWindow().getDecorView(), R.id.tv_wine_num));
        assertEquals("268.00", text(wine.getWindow().getDecorView(), R.id.tv_wine_amount));
        // The bar page's cart reads the same static cart, so it shows the same 3 items.
        info.findViewById(R.id.ll_cart).performClick(); // the bar page's cart holds the package and the beers
        BusiShoppingCartActivity fromBar = next(info, BusiShoppingCartActivity.class);
        fromBar.findViewById(R.id.ck_choose).performClick();
        assertEquals("3", text(fromBar.getWindow().getDecorView(), R.id.tv_wine_num));
        wine.findViewById(R.id.btn_settlement).performClick();

        // the cart: choose all, pick the arrival time, the minimum-charge hint, then book
        BusiShoppingCartActivity cart = next(wine, BusiShoppingCartActivity.class);
        cart.findViewById(R.id.ck_choose).performClick();
        assertEquals("3", text(cart.getWindow().getDecorView(), R.id.tv_wine_num));
        assertEquals("268.00", text(cart.getWindow().getDecorView(), R.id.tv_wine_amount));
        cart.findViewById(R.id.btn_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // After the time dialog, the minimum-charge prompt names the shortfall, 800 − 268 =
        // 532.00.
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button) != null
                && dialogText(ShadowDialog.getLatestDialog()).contains("532.00"), 10000));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick(); // 提交确认
        // Waits for the details screen's intent, which carries the new order's id.
        Intent detail = Screens.waitForStart(cart, 10000);
        int orderId = detail.getIntExtra("orderId", 0);
        JSONObject o = serverOrder(orderId);
        assertEquals(m.get("id"), o.get("memberId"));
        assertEquals("1", o.getString("status"));
        assertEquals(table.getId(), o.getInteger("tableId"));
        // The stored order holds only the goods total, 268, not the 800 minimum.
        assertEquals(268.0, o.getDoubleValue("orderMoney"), 0.001);

        // the order, then pay it from the balance
        BusiMyBookingDetailsActivity details = Robolectric.buildActivity(BusiMyBookingDetailsActivity.class, detail).setup().get();
        View d = details.getWindow().getDecorView();
        assertTrue(Screens.idleUntil(() -> "待付款".equals(text(d, R.id.tv_book_status)), 10000));
        RecyclerView lines = list(d);
        View footer = row(lines, lines.getAdapter().getItemCount() - 1);
        assertEquals("¥268.00", text(footer, R.id.tv_book_table_goods_amount));
        assertEquals("15", text(footer, R.id.tv_book_table_goods_num));
        details.findViewById(R.id.btn_pay_submit).performClick();
        BusiSelectPayActivity pay = next(details, BusiSelectPayActivity.class);
        assertEquals("¥268.00", text(pay.getWindow().getDecorView(), R.id.tv_order_pay_amount));
        pay.findViewById(R.id.btn_pay_submit).performClick();
        Intent success = Screens.waitForStart(pay, 10000);
        assertEquals(BusiPaymentSuccess.class.getName(), success.getComponent().getClassName());
        assertEquals("2", o.getString("status"));
        // 2000 − 268 = 1732, both in the store and on the app's logged-in user.
        assertEquals(1732.0, m.getDoubleValue("money"), 0.001);
        assertEquals(1732.0, ((MyApplication) RuntimeEnvironment.getApplication()).getLoginUser().getMoney(), 0.001);
        // The member bill linked to the order records the payment as −268.
        assertEquals(-268.0, server.store.find("memberBills", "linkId", orderId).getDoubleValue("money"), 0.001);
        // The details screen closes once payment succeeds.
        assertTrue(details.isFinishing());

        // the bar's assistants
        BusiPaymentSuccess done = Robolectric.buildActivity(BusiPaymentSuccess.class, success).setup().get();
        assertTrue(Screens.idleUntil(() -> list(done.getWindow().getDecorView()).getAdapter().getItemCount() >= 3, 10000));
    }

    /** More drinks than one page: at the end of the list the next page comes, and plus on a row of it counts that row. */
    @Test
    public void theDrinksListLoadsItsNextPageAndItsRowsCount() throws Exception {
        newMember(0);
        // A shop id used only here, so the drinks list holds just these 21 goods.
        int shopId = 9001;
        synchronized (server.store) {
            for (int i = 1; i <= 21; i++) {
                JSONObject g = new JSONObject();
                g.put("busiId", shopId);
                g.put("type", 3);
                g.put("name", "饮料" + i);
                g.put("price", 10);
                g.put("sellPrice", 10);
                server.store.insert("goods", g);
            }
        }
        AbSharedUtil.putInt(RuntimeEnvironment.getApplication(), "bs_current_shop_id", shopId);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BusiFuncWineActivity.class)
                .putExtra("tableId", "3").putExtra("tableName", "B1").putExtra("tableType", "吧台")
                .putExtra("bookDay", "2031-01-03").putExtra("minChange", 200.0).putExtra("spinnerTableType", "");
        BusiFuncWineActivity wine = Robolectric.buildActivity(BusiFuncWineActivity.class, i).setup().get();
        RecyclerView drinks = list(page(wine, BusiWineDrinksFragment.class));
        com.chad.library.adapter.base.BaseQuickAdapter adapter = (com.chad.library.adapter.base.BaseQuickAdapter) drinks.getAdapter();
        // The first page holds 20 rows, leaving the 21st for the next page.
        assertTrue(Screens.idleUntil(() -> adapter.getData().size() == 20, 10000));
        drinks.scrollToPosition(adapter.getItemCount() - 1);
        // Laying out the end of the list is what triggers the next-page load.
        row(drinks, 19);
        assertTrue("the second page comes", Screens.idleUntil(() -> adapter.getData().size() == 21, 10000));
        drinks.scrollToPosition(20);
        View last = row(drinks, 20);
        assertEquals("饮料21", text(last, R.id.tv_goods_name));
        tap(drinks, last.findViewById(R.id.ibtn_add));
        // One tap on plus gives a count of 2, both on the data item and in the row's text.
        assertEquals(Integer.valueOf(2), ((FrtGoodsInfo) adapter.getData().get(20)).getNum());
        assertEquals("2", text(row(drinks, 20), R.id.tv_current_num));
    }

    /** Tables changed on the drinks screen and in the cart; the cart's totals follow the chosen rows; nothing chosen is refused; at the minimum the order goes straight through, at 00:00 the next day. */
    @Test
    public void cartTotalsAndTheMinimumCharge() throws Exception {
        JSONObject m = newMember(0);
        BusiFuncWineActivity wine = wineScreen("3");
        wine.findViewById(R.id.btn_select_table).performClick();
        // The picked table changes, but the book day passed in stays.
        assertEquals("2031-01-03", pickTable(wine, 1).getStringExtra("bookDay"));
        assertEquals("卡座-A1", text(wine.getWindow().getDecorView(), R.id.tv_selected_table_1));
        RecyclerView drinks = list(page(wine, BusiWineItemFragment.class));
        tap(drinks, row(drinks, 0).findViewById(R.id.layout_cart)); // 1 × 15
        tap(drinks, row(drinks, 1).findViewById(R.id.layout_cart)); // 1 × 680
        wine.findViewById(R.id.btn_settlement).performClick();
        BusiShoppingCartActivity cart = next(wine, BusiShoppingCartActivity.class);
        View c = cart.getWindow().getDecorView();
        // The cart inherits table 1 from the drinks screen before the cart itself changes it to 3.
        assertEquals("1", cart.getIntent().getStringExtra("tableId"));
        cart.findViewById(R.id.btn_select_table).performClick();
        assertEquals("2031-01-03", pickTable(cart, 3).getStringExtra("bookDay"));

        cart.findViewById(R.id.btn_submit).performClick();
        // Nothing is chosen yet, so the submit is refused with the empty-cart dialog.
        assertEquals("您的购物车还没有任何商品。", dialogText(ShadowDialog.getLatestDialog()));

        RecyclerView rows = list(c);
        tap(rows, row(rows, 0).findViewById(R.id.ck_item_chose));
        tap(rows, row(rows, 1).findViewById(R.id.ck_item_chose));
        tap(rows, row(rows, 1).findViewById(R.id.ibtn_add));
        assertEquals("3", text(c, R.id.tv_wine_num));
        String first = text(row(rows, 0), R.id.tv_goods_name);
        // Row order decides the total. If the 15 beer is first, the rows give 15 + 2×680 = 1375.
        // Otherwise they give 680 + 2×15 = 710.
        assertEquals(first.equals("百威啤酒") ? "1375.00" : "710.00", text(c, R.id.tv_wine_amount));

        cart.findViewById(R.id.btn_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_6).performClick(); // 00:00
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        Intent detail = Screens.waitForStart(cart, 10000);
        // Both possible totals reach the 200 minimum, so the order is booked without the shortfall
        // prompt.
        assertNotNull("at or over the minimum the order is booked without a prompt", detail);
        JSONObject o = serverOrder(detail.getIntExtra("orderId", 0));
        assertEquals(m.get("id"), o.get("memberId"));
        assertEquals(3, o.getInteger("tableId").intValue());
        assertEquals("2031-01-03", o.getString("bookDay"));
        // The chosen arrival time falls on the day after the book day.
        assertEquals("2031-01-04 00:00:00", o.getString("arrivalTime"));
        assertTrue(o.getDoubleValue("orderMoney") >= 200);
    }

    /** Each chosen row deleted from the cart leaves its totals. */
    @Test
    public void aDeletedRowLeavesTheCartTotals() throws Exception {
        newMember(0);
        BusiFuncWineActivity wine = wineScreen("5");
        RecyclerView drinks = list(page(wine, BusiWineItemFragment.class));
        tap(drinks, row(drinks, 0).findViewById(R.id.layout_cart)); // 1 × 15
        tap(drinks, row(drinks, 1).findViewById(R.id.layout_cart)); // 1 × 680
        wine.findViewById(R.id.btn_settlement).performClick();
        BusiShoppingCartActivity cart = next(wine, BusiShoppingCartActivity.class);
        View c = cart.getWindow().getDecorView();
        cart.findViewById(R.id.ck_choose).performClick();
        // 15 + 680 = 695.
        assertEquals("695.00", text(c, R.id.tv_wine_amount));

        cart.findViewById(R.id.btn_cart_edit).performClick();
        RecyclerView rows = list(c);
        String first = text(row(rows, 0), R.id.tv_goods_name);
        tap(rows, row(rows, 0).findViewById(R.id.btn_delete));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("1", text(c, R.id.tv_wine_num));
        // Deleting the first row removes its amount: 680 remains if the beer went, and 15
        // otherwise.
        assertEquals(first.equals("百威啤酒") ? "680.00" : "15.00", text(c, R.id.tv_wine_amount));
        tap(rows, row(rows, 0).findViewById(R.id.btn_delete));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("0.00", text(c, R.id.tv_wine_amount));
    }

    /** Too small a balance: the screen says so and offers a top-up; a stale balance is refused by the server; WeChat and Alipay leave it unpaid. */
    @Test
    public void aBalanceTooSmallForTheOrder() throws Exception {
        JSONObject m = newMember(100);
        JSONObject o = order(m, 1, 3, "1", "2031-02-01 21:00:00", "[{\"goodsId\":2,\"num\":1}]");
        // The payable amount is 680 against a balance of 100.
        Intent i = new Intent().putExtra("orderId", o.getIntValue("id")).putExtra("payAmount", 680.0);
        BusiSelectPayActivity pay = Robolectric.buildActivity(BusiSelectPayActivity.class, i).setup().get();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layout_lack_of_balance_prompt).getVisibility());
        pay.findViewById(R.id.btn_pay_submit).performClick();
        Dialog warn = ShadowDialog.getLatestDialog();
        assertEquals("您账户余额不足,是否前往充值？", dialogText(warn));
        warn.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(MyWalletTopUpActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        ((MyApplication) RuntimeEnvironment.getApplication()).getLoginUser().setMoney(5000.0);
        pay = Robolectric.buildActivity(BusiSelectPayActivity.class, i).setup().get();
        pay.findViewById(R.id.btn_pay_submit).performClick();
        assertTrue(Screens.idleUntil(() -> "余额不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));

        // Each of the two other payment choices fails, and the last one gets up to 20 s.
        pay.findViewById(R.id.cb_wechat_chose).performClick();
        pay.findViewById(R.id.btn_pay_submit).performClick();
        assertTrue(Screens.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("微信"), 10000));
        pay.findViewById(R.id.cb_alipay_chose).performClick();
        pay.findViewById(R.id.btn_pay_submit).performClick();
        assertTrue(Screens.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("1", o.getString("status"));
        // After all three attempts the order is still unpaid and the stored balance is unchanged.
        assertEquals(100.0, m.getDoubleValue("money"), 0.001);
    }
}
