/*
 * Checks sync from the transfer screen against the order server. Without registration it refuses
 * to run. Otherwise each section is stored with its version in Config, and outlet statuses are
 * sent and cleared on the following sync. serveWith replaces the running server with one serving
 * extra rows, so it must run before register and sync.
 */
package app.oms2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.oms2015.pages.TransferActivity;
import app.tables.Outlettype;
import app.tables.Outlet;
import app.tables.OutletStatus;
import app.tables.Price;
import app.tables.Product;
import app.tables.RouteDetail;
import app.tables.helper.ConfigHelper;
import app.tables.helper.OutletHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oms2015.lib.db.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.OrderServer;

/** J4 sync of master data from TransferActivity. */
public class SyncTest extends AppCase {

    /**
     * Reads the version stored under one of ConfigHelper's keys.
     */
    private int version(int key) {
        return new ConfigHelper(host.app, key).getVersion();
    }

    @Test
    public void syncWritesEverySectionAndKeepsItsVersions() throws Exception {
        host.click("btnTransfer");
        host.click("btnUpdate");
        // Without a registered staff, the update button only raises a toast and opens no dialog.
        assertTrue(ShadowToast.showedToast("ХЗ бүртгэгдээгүй байна."));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        back();

        register("bat", "1234");
        sync();
        assertEquals(6, rows(new Outlet()).size());
        assertEquals(6, rows(new Product()).size());
        assertEquals(12, rows(new Price()).size());
        assertEquals(14, rows(new RouteDetail()).size());
        assertEquals(6, version(ConfigHelper.VersionOutlet));
        assertEquals(6, version(ConfigHelper.VersionProduct));
        assertEquals(2, version(ConfigHelper.VersionProductType));
        assertEquals(12, version(ConfigHelper.VersionPrice));
        assertEquals(1, version(ConfigHelper.VersionRoute));
        assertEquals(14, version(ConfigHelper.VersionRouteDetail));
        Product p = new Product();
        p.SKUID = "2003";
        new Helper<Product>(host.app, p).load();
        // These fields are read from the Product row loaded for SKUID 2003.
        assertEquals("Candy Bar", p.ShortName);
        assertEquals(8.0, p.Stock, 0);
        assertEquals(10.0, p.LimitStock, 0);
        assertEquals("T2", p.defaultsupplier);

        // an outlet status goes with the next sync, and the server's echo removes it here
        Outlet o = new Outlet();
        o.ID = "101";
        // The stored status is the ordinal of isLocked.
        OutletStatus.setStatus(o, OutletHelper.Status.isLocked.ordinal(), host.app);
        assertEquals(1, rows(new OutletStatus()).size());
        host.click("btnTransfer");
        host.click("btnUpdate");
        host.awaitTransfer();
        String log = host.text("txtOutput");
        // The second sync's log reports the status as sent, and the status table is empty
        // afterwards.
        assertTrue(log.contains("Харилцагчийн төлөвийн мэдээлэл илгээгдлээ., 7-"));
        assertEquals(0, rows(new OutletStatus()).size());
        // The log has neither the record count line nor the route message, and the row counts stay
        // at 6 and 14.
        assertFalse(log.contains("Нийт 6 бичлэг байна."));
        assertFalse(log.contains("Маршрут нэмэгдлээ"));
        assertEquals(6, rows(new Outlet()).size());
        assertEquals(14, rows(new RouteDetail()).size());
    }

    /** Serves the server's data with these rows added. */
    private void serveWith(String rows) throws Exception {
        // The running server is stopped first so that the new one can bind the same port.
        server.stop();
        File data = File.createTempFile("data", ".xml");
        data.deleteOnExit();
        // The extra rows are inserted just before the closing </data> tag of a copy of the data
        // file, written to a temp file that is deleted on exit.
        String xml = new String(Files.readAllBytes(new File("stubs/server/data.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), xml.replace("</data>", rows + "</data>").getBytes(StandardCharsets.UTF_8));
        server = new OrderServer(data);
        bindWhenFree(() -> server.start());
    }

    @Test
    public void rowsWhoseKeysOrVersionsMeetOddlyAreAllStored() throws Exception {
        // long enough that some read of the reply ends inside one of its two-byte letters
        String longName = new String(new char[1100]).replace("\0", "Өx");
        serveWith("<Route><ID>R9</ID><Name>Route West</Name><Period>7</Period><StartDate>2026-01-05 00:00:00</StartDate>"
                + "<StaffID>7</StaffID><rVersion>50</rVersion></Route>"
                + "<Price><SKUID>100</SKUID><Price>990</Price><PriceGroupID>12</PriceGroupID><RecordVersion>13</RecordVersion></Price>"
                + "<Cities><Name>Nowhere</Name><rVersion>3</rVersion></Cities>"
                + "<Outlet><ID>107</ID><Name>" + longName + "</Name><PriceGroupID>1</PriceGroupID><isActive>1</isActive>"
                + "<rVersion>7</rVersion></Outlet>");
        register("bat", "1234");
        sync();
        // The added Route with rVersion 50 raises the route version to 50, while the route detail
        // version stays at 14.
        assertEquals(50, version(ConfigHelper.VersionRoute));
        assertEquals(14, version(ConfigHelper.VersionRouteDetail));
        // SKUID 100 in group 12 and SKUID 1001 in group 2 are two prices
        assertEquals(13, rows(new Price()).size());
        assertEquals(2250.0, product("1001").getPrice(host.app, outlet("103")), 0);
        // a city without an ID doesn't stop the sections after it
        assertEquals(3, rows(new Outlettype()).size());
        // The long name comes back whole.
        assertEquals(longName, outlet("107").Name);
    }

    @Test
    public void clearDataEmptiesTheProductTable() throws Exception {
        register("bat", "1234");
        sync();
        host.click("btnTransfer");
        host.click("BtnClearData");
        // Clearing data empties Product but keeps the 6 outlets, and returns to main with no
        // dialog left open.
        assertEquals(0, rows(new Product()).size());
        assertEquals(6, rows(new Outlet()).size());
        assertTrue(host.top() instanceof main);
        assertNull(host.dialog());
        assertFalse(host.top() instanceof TransferActivity);
    }
}
