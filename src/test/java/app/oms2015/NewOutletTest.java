/*
 * Runs the new-outlet screens end to end against the in-process server. It covers the editor's
 * proposed ID, route day and channel-driven type spinner, an upload with the server up, and a
 * failed upload with it stopped. It also covers a later resend and the list screen's refresh. The
 * last two tests use the table layer alone, through Helper and Adapter, with no screen.
 */
package app.oms2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import app.oms2015.pages.OutletsListActivity;
import app.oms2015.pages.OutletsMGReditorActivity;
import app.tables.GpsLogger;
import app.tables.OutletsInfo;
import app.tables.Route;

import java.util.Arrays;
import java.util.List;

import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J10 new outlets added and sent, J11 their list, and the boolean column they rest on. */
public class NewOutletTest extends AppCase {

    /**
     * Rows are ordered by ID, so index 0 is the outlet added first, for example 7001 before 7002.
     */
    private List<OutletsInfo> outlets() {
        return new Helper<OutletsInfo>(host.app, new OutletsInfo()).findRows("1", "ID");
    }

    /**
     * Both calls type the same contact, phone and subdistrict. The two row texts therefore differ
     * only in name and address, and 99001122 ends each address line.
     */
    private void addOutlet(String name, String address) throws Exception {
        host.type("CustName", name);
        host.type("CusAddr", address);
        host.type("ContactName", "Saraa");
        host.type("CusPhone", "99001122");
        host.type("subdistrict", "3");
        host.click("add_customer");
    }

    @Test
    public void withoutARouteTheNewOutletsScreenOnlyTellsAndCloses() throws Exception {
        // Without a sync no route is known, so the screen opens only the no-route dialog.
        register("bat", "1234");
        host.click("btnOutletsMgr");
        closeNoRouteDialog();
    }

    @Test
    public void newOutletsAreAddedSentAndListed() throws Exception {
        register("bat", "1234");
        sync();
        host.click("btnOutletsMgr");
        // The route has no new outlets yet, so the screen shows a toast instead of rows.
        assertTrue(ShadowToast.showedToast("Тухайн Маршрутанд шинээр бүртгэсэн харилцагч байхгүй байна."));
        host.click("addCustomer");
        assertTrue(host.top() instanceof OutletsMGReditorActivity);
        // 7001 is the proposed local ID. After each successful add the editor proposes the next
        // one, 7002 (checked on the next lines).
        assertEquals("7001", host.text("CustID"));
        assertEquals(String.valueOf(new Route().getDay()), host.text("RouteDay"));
        Spinner channels = (Spinner) host.view("custChannels");
        assertEquals(2, channels.getCount());
        assertEquals(2, ((Spinner) host.view("custoutlettype")).getCount());
        // Picking the second channel narrows the outlet type spinner from two entries to the
        // single OT3. That channel is stored as Wholesale.
        channels.setSelection(1);
        host.follow();
        assertEquals(1, ((Spinner) host.view("custoutlettype")).getCount());
        assertEquals("OT3", ((Spinner) host.view("custoutlettype")).getSelectedItem());
        addOutlet("Gobi Shop", "Ikh Toiruu 7");
        assertTrue(host.text("txtOutputCustomerinfo").contains("Харилцагч нэмэгдлээ . 7001->Gobi Shop"));
        assertEquals("7002", host.text("CustID"));
        host.waitFor(() -> ShadowToast.showedToast("Нийт 1 харилцагч амжилттай бүртгэгдлээ."));
        OutletsInfo first = outlets().get(0);
        // NewID holds the ID the server gave, 107, while the row keeps its local ID.
        assertEquals("107", first.NewID);
        assertTrue(first.uploaded);
        assertEquals("Wholesale", first.Channel);
        back();
        back();

        // With the server stopped, the add still stores the outlet under local ID 7002, and the
        // upload ends in a failure toast.
        server.stop();
        host.click("btnOutletsMgr");
        host.click("addCustomer");
        assertEquals("7002", host.text("CustID"));
        addOutlet("Delger", "Zaisan 2");
        host.waitFor(() -> ShadowToast.showedToast("Сервертэй холбогдож чадсангүй."));
        back();
        back();
        host.click("btnOutletsMgr");
        // An uploaded row shows its NewID and the status_ok icon. A pending row shows its local ID
        // and status_not_order. The icon names come from Host.icon.
        assertEquals(Arrays.asList("Gobi Shop 107", "Ikh Toiruu 7 99001122", "[status_ok]"), host.rowTexts(0));
        assertEquals(Arrays.asList("Delger 7002", "Zaisan 2 99001122", "[status_not_order]"), host.rowTexts(1));

        // Once the server runs again, transferCustBtn resends the pending outlet, which gets the
        // next server ID, 108.
        server.start();
        host.click("addCustomer");
        host.click("transferCustBtn");
        host.waitFor(() -> outlets().get(1).uploaded);
        assertEquals("108", outlets().get(1).NewID);
        back();
        back();

        host.click("btnOutletsList");
        assertTrue(host.top() instanceof OutletsListActivity);
        assertEquals(2, host.list().getCount());
        assertEquals("Zaisan 2", ((TextView) host.list().getAdapter().getView(1, null, host.list()).findViewById(R.id.txtView2)).getText());
        // A row is written straight into OutletsInfo, and the adapter is closed before the screen
        // acts.
        Adapter db = new Adapter(host.app);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("ID", "7003");
        row.put("Address", "Sansar 9");
        db.insert("OutletsInfo", row);
        db.close();
        // After the context action on row 0, the list holds all three rows, the raw insert
        // included.
        host.contextItem(0, "Орсон");
        assertEquals(3, host.list().getCount());
    }

    @Test
    public void aChannelWithoutOutletTypesStillAddsTheOutlet() throws Exception {
        register("bat", "1234");
        sync();
        Adapter db = new Adapter(host.app);
        // Deleting every type of channel C2 leaves the second channel with none. The outlet must
        // still be added and uploaded, with an empty OutletType.
        db.delete("Outlettype", "channel = 'C2'");
        db.close();
        host.click("btnOutletsMgr");
        host.click("addCustomer");
        ((Spinner) host.view("custChannels")).setSelection(1);
        host.follow();
        assertEquals(0, ((Spinner) host.view("custoutlettype")).getCount());
        addOutlet("Tom & Jerry", "Ikh Toiruu 7");
        host.waitFor(() -> outlets().get(0).uploaded);
        assertEquals("", outlets().get(0).OutletType);
        assertEquals("107", outlets().get(0).NewID);
    }

    @Test
    public void anUnsetTextOrDateColumnReadsBackAsNull() throws Exception {
        // Only ID is set, so CustomerId and timestamp must read back as null rather than as an
        // empty text or a zero date.
        GpsLogger fix = new GpsLogger();
        fix.ID = "7-1";
        Helper<GpsLogger> h = new Helper<GpsLogger>(host.app, fix);
        assertTrue(h.save());
        GpsLogger read = rows(new GpsLogger()).get(0);
        assertNull(read.CustomerId);
        assertNull(read.timestamp);
    }

    @Test
    public void aBooleanColumnReadsBackWhatWasWritten() throws Exception {
        OutletsInfo sent = new OutletsInfo();
        sent.ID = "1";
        sent.uploaded = true;
        OutletsInfo pending = new OutletsInfo();
        pending.ID = "2";
        // One Helper and one Adapter write both rows. setObject swaps the object that the next
        // insert writes.
        Helper<OutletsInfo> h = new Helper<OutletsInfo>(host.app, sent);
        Adapter db = h.getAdapter();
        assertTrue(h.insert(db));
        h.setObject(pending);
        assertTrue(h.insert(db));
        db.close();
        List<OutletsInfo> rows = outlets();
        assertTrue(rows.get(0).uploaded);
        assertFalse(rows.get(1).uploaded);
        // The filter uploaded=0 finds only the pending row, so the flag is stored as 0 for false.
        List<OutletsInfo> unsent = h.findRows("uploaded=0");
        assertEquals(1, unsent.size());
        assertEquals("2", unsent.get(0).ID);
    }
}
