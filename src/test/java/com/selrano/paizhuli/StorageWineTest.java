/*
 * Walks stored-wine records from the member's Me tab through the list, the record screen and the
 * fetch form, against the StandInServer's store, which all tests share. wine() inserts each record
 * straight into "storageWines" and returns its id in quotes. After each action the tests check the
 * list tabs, the record's status label and the stored row. Every test logs in first. Server
 * answers arrive in the background, so dialogs and rows are polled with Screens.idleUntil instead
 * of being read right after a click.
 */
package com.selrano.paizhuli;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andbase.library.util.AbDateUtil;
import com.selrano.paizhuli.activity.BsSelectTableActivity;
import com.selrano.paizhuli.activity.BusiFetchSelectTableActivity;
import com.selrano.paizhuli.activity.BusiStorageSaveWineDetailsActivity;
import com.selrano.paizhuli.activity.BusiStorageWineListActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.model.FrtStorageWine;
import com.selrano.paizhuli.server.StandInServer;
import com.selrano.paizhuli.server.Store;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selrano.paizhuli.BusiInfoTest.row;
import static com.selrano.paizhuli.BusiInfoTest.shown;
import static com.selrano.paizhuli.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stored wine — the tabs by status, confirming a saving, fetching to a table. */
@RunWith(RobolectricTestRunner.class)
public class StorageWineTest {

    /**
     * The store the server reads, used to seed records and to read statuses back after each
     * request.
     */
    private static Store db;

    @BeforeClass
    public static void startServer() {
        db = StandInServer.start().store;
    }

    @Before
    public void login() throws Exception {
        Member.login();
    }

    @Test
    public void confirmsASavingAndFetchesAStoredWineToATable() throws Exception {
        // One record at status "1" and one at status "3", each with an item valid until 2030, so
        // neither counts as expired.
        String saving = wine("1", "2030-01-01"), stored = wine("3", "2030-01-01");
        // Index "3" opens the main screen on the Me tab, where ll_storage_wine opens the
        // stored-wine list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", "3")).setup().get();
        main.findViewById(R.id.ll_storage_wine).performClick();
        BusiStorageWineListActivity list = Robolectric.buildActivity(BusiStorageWineListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = list.findViewById(R.id.tabPagerView);
        // Page 0 of the pager is the fetch tab and page 1 the all tab, and each page has its own
        // rv_list.
        RecyclerView fetchTab = pager.getChildAt(0).findViewById(R.id.rv_list), allTab = pager.getChildAt(1).findViewById(R.id.rv_list);
        // "我要取酒" asks for status 3 only; "全部" for every status
        Screens.idleUntil(() -> shown(fetchTab).contains(stored) && shown(allTab).contains(saving), 20000);
        // The wait's result is not asserted itself, so this line fails instead and prints both ids
        // and the pager's text when the rows never show.
        assertTrue(stored + saving + shown(pager), shown(fetchTab).contains(stored) && shown(allTab).contains(saving));
        // The status-1 saving must be missing from the fetch tab, which shows that tab's filter
        // works.
        assertFalse(shown(fetchTab).contains(saving));

        pager.setCurrentItem(1);
        tap(allTab, row(allTab, saving));
        BusiStorageSaveWineDetailsActivity details = Robolectric.buildActivity(BusiStorageSaveWineDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // A status-1 record shows the awaiting label, and its button offers to confirm the saving.
        assertEquals("吧生待确认", text(details, R.id.tv_storage_status));
        Button submit = details.findViewById(R.id.btn_submit);
        assertEquals("确认存酒", submit.getText().toString());
        submit.performClick();
        assertTrue(Screens.idleUntil(() -> ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE, 10000));
        // Once the success dialog shows, the confirm request has moved the stored status from "1"
        // to "2".
        assertEquals("2", db.get("storageWines", saving.replace("\"", "")).getString("status"));
        // Pressing the dialog's confirm button closes the record screen, and the list then
        // refreshes that row to the confirmed label.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(details.isFinishing());
        assertTrue(Screens.idleUntil(() -> shown(row(allTab, saving)).contains("会员已确认"), 20000));

        pager.setCurrentItem(0);
        tap(fetchTab, row(fetchTab, stored));
        details = Robolectric.buildActivity(BusiStorageSaveWineDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // A status-3 record shows "已存", and its button starts the fetch form rather than sending a
        // request.
        assertEquals("已存", text(details, R.id.tv_storage_status));
        details.findViewById(R.id.btn_submit).performClick();
        Intent toFetch = shadowOf(details).getNextStartedActivity();
        BusiFetchSelectTableActivity fetch = Robolectric.buildActivity(BusiFetchSelectTableActivity.class, toFetch).setup().get();
        fetch.findViewById(R.id.tv_selected_table_date).performClick();
        Intent pick = shadowOf(fetch).getNextStartedActivity();
        assertEquals(BsSelectTableActivity.class.getName(), pick.getComponent().getClassName());
        // The table picker is told it serves a fetch through the sourceFrom extra "FetchWine".
        assertEquals("FetchWine", pick.getStringExtra("sourceFrom"));
        // the tables of the wine's shop (bar 1) in service today, whatever shop was opened last
        JSONObject booked = JSONObject.parseObject("{\"memberId\":1,\"busiId\":1,\"tableId\":2,\"status\":\"2\",\"items\":[]}");
        // bookDay is today's date in yyyy-MM-dd, so the booked table 2 counts as in service today.
        booked.put("bookDay", AbDateUtil.getCurrentDate("yyyy-MM-dd"));
        db.insert("busiOrders", booked);
        BsSelectTableActivity select = Robolectric.buildActivity(BsSelectTableActivity.class, pick).setup().get();
        select.findViewById(R.id.btn_select_table).performClick();
        BarBookingTest.pickTable(select, 2);
        select.findViewById(R.id.btn_submit).performClick();
        // The picker's result is handed to the form by hand, using the intent the form started,
        // because separately built activities pass no results.
        shadowOf(fetch).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // The form then names table 2 by its label "卡座-A2".
        assertEquals("卡座-A2", text(fetch, R.id.tv_selected_table_date));
        fetch.findViewById(R.id.btn_fetch_submit).performClick();
        assertTrue(Screens.idleUntil(() -> ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE, 10000));
        JSONObject w = db.get("storageWines", stored.replace("\"", ""));
        // The fetch moves the record from status "3" to "4" and stores the chosen table id 2.
        assertEquals("4", w.getString("status"));
        assertEquals(2, w.getIntValue("fetchTableId"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(fetch.isFinishing());
        assertTrue(details.isFinishing()); // the "Fetch" event closes the record
        // A fetched record must drop out of the fetch tab once the list refreshes.
        assertTrue(Screens.idleUntil(() -> !shown(fetchTab).contains(stored), 20000));
    }

    @Test
    public void fetchFormChecksAndRefusals() throws Exception {
        // every item expired: the record refuses to go on to fetching
        BusiStorageSaveWineDetailsActivity expired = details(wine("3", "2020-01-01"));
        // The only item expires in 2020, so the record counts as wholly expired.
        expired.findViewById(R.id.btn_submit).performClick();
        assertEquals("存酒已全部失效，无法提取！", ShadowToast.getTextOfLatestToast());
        // The refusal is a toast only; no fetch form is started.
        assertEquals(null, shadowOf(expired).getNextStartedActivity());

        // no table chosen; then a table of another shop, refused by the server
        String id = wine("3", "2030-01-01").replace("\"", "");
        // The form is built directly, with the record's id as an int extra, without going through
        // a record screen.
        BusiFetchSelectTableActivity fetch = Robolectric.buildActivity(BusiFetchSelectTableActivity.class,
                new Intent().putExtra("storageId", Integer.parseInt(id))).setup().get();
        fetch.findViewById(R.id.btn_fetch_submit).performClick();
        // Submitting with no table chosen gives a toast and sends nothing.
        assertEquals("请选择送酒桌台。", ShadowToast.getTextOfLatestToast());
        fetch.findViewById(R.id.tv_selected_table_date).performClick();
        // A result naming table 5 is handed in without running the picker.
        shadowOf(fetch).receiveResult(shadowOf(fetch).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("tableId", "5").putExtra("tableName", "大厅 1 号"));
        fetch.findViewById(R.id.btn_fetch_submit).performClick();
        assertTrue(Screens.idleUntil(() -> "请选择本店的送酒桌台".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()), 10000));
        // After the server's refusal the record keeps status "3".
        assertEquals("3", db.get("storageWines", id).getString("status"));

        // a saving confirmed elsewhere meanwhile: the server's refusal reaches the record's dialog
        String saving = wine("1", "2030-01-01");
        BusiStorageSaveWineDetailsActivity stale = details(saving);
        // The status changes in the store after the screen has loaded status "1", so the screen
        // still offers to confirm and the server refuses.
        db.get("storageWines", saving.replace("\"", "")).put("status", "2");
        stale.findViewById(R.id.btn_submit).performClick();
        assertTrue(Screens.idleUntil(() -> "该存酒不在待确认状态".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()), 10000));
        // A refusal leaves the record screen open.
        assertFalse(stale.isFinishing());
    }

    /** A new record of the member's at 夜色酒吧, with one item expiring on that day; answers its id. */
    private static String wine(String status, String expiry) {
        // Every record belongs to member 1 at bar 1, the shop the fetch test books a table in.
        JSONObject w = JSONObject.parseObject("{\"memberId\":1,\"busiId\":1,\"busiName\":\"夜色酒吧\",\"wineLocation\":\"酒柜\"}");
        w.put("status", status);
        w.put("storageWineItemList", JSONArray.parseArray("[{\"name\":\"芝华士 12 年\",\"num\":1,\"expiryDate\":\"" + expiry + "\"}]"));
        int id = db.insert("storageWines", w).getIntValue("id");
        // The time is derived from the new id: id 75 gives "2030-01-01 01:15:00", so a record
        // inserted later gets a later time.
        w.put("createDate", String.format("2030-01-01 %02d:%02d:00", id / 60, id % 60)); // the newest first
        // The quotes make contains match only the whole id: "7" with quotes is not found in "17"
        // with quotes.
        return "\"" + id + "\""; // as the row shows it
    }

    private static BusiStorageSaveWineDetailsActivity details(String id) {
        // Reads the stored row as an FrtStorageWine and passes it as "storeWine", opening the
        // record screen without the list.
        FrtStorageWine wine = db.get("storageWines", id.replace("\"", "")).toJavaObject(FrtStorageWine.class);
        return Robolectric.buildActivity(BusiStorageSaveWineDetailsActivity.class, new Intent().putExtra("storeWine", wine)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
