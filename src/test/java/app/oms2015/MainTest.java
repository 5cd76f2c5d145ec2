/*
 * Drives the launcher screen through Host, starting from the fresh app and in-process server that
 * AppCase sets up. Each launcher button must open its own screen or dialog, and back() must return
 * to main. A checkered screen whose data is incomplete must show only its info dialog.
 * finishStackClear must finish screens newest first down to the screen named by setTopActivity,
 * and start that screen again when it is no longer open.
 */
package app.oms2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.oms2015.pages.OrderListActivity;
import app.oms2015.pages.OutletsActivity;
import app.oms2015.pages.OutletsListActivity;
import app.oms2015.pages.OutletsMgrActivity;
import app.oms2015.pages.ProductMoreActivity;
import app.oms2015.pages.ProductStock;
import app.oms2015.pages.TransferActivity;
import app.tables.Order;
import app.tables.helper.OrderHelper;

import oms2015.lib.network.LocationHelper;

import org.junit.Test;

public class MainTest extends AppCase {

    @Test
    public void mainOpensEveryScreenAndDialog() throws Exception {
        assertTrue(host.top() instanceof main);
        host.click("btnIp");
        assertTrue(host.dialog() instanceof omsDialogs.ip);
        host.click("btnCancel");
        // Register and sync run before the loop because the Outlets and OutletsMgr screens show
        // the no-route dialog until a sync has run.
        register("bat", "1234");
        sync();
        // buttons and screens are parallel arrays: button i must open exactly screens[i], and
        // assertSame on the class rejects a subclass.
        String[] buttons = { "btnTransfer", "btnOutlets", "btnOrders", "btnStock", "btnOutletsMgr", "btnOutletsList", "btnTracks" };
        Class<?>[] screens = { TransferActivity.class, OutletsActivity.class, OrderListActivity.class, ProductStock.class,
                OutletsMgrActivity.class, OutletsListActivity.class, LocationHelper.class };
        for (int i = 0; i < buttons.length; i++) {
            host.click(buttons[i]);
            assertSame(screens[i], host.top().getClass());
            back();
            assertTrue(host.top() instanceof main);
        }
        // The register dialog is left open; the test ends here.
        host.click("btnRegister");
        assertTrue(host.dialog() instanceof omsDialogs.userRegister);
    }

    @Test
    public void checkeredScreenStopsWhenItsDataIsMissing() throws Exception {
        // Only the current order is set, and resetApp left ProductMoreActivity.currentProduct
        // null, so the screen lacks its data.
        OrderHelper.setCurrentOrder(new OrderHelper(new Order(), host.app));
        ((ActivityBase) host.top()).startActivityOms(ProductMoreActivity.class);
        host.follow();
        assertTrue(host.top() instanceof ProductMoreActivity);
        // adddetail is null because ActivityBase.onCreate returned before onLoaded, so the
        // screen's layout was never set.
        assertNull(host.top().findViewById(R.id.adddetail));
        assertEquals("Шаардлагатай мэдээллүүд дутуу байна.", host.text("txtInfo"));
        host.click("btnOk");
        assertTrue(host.top() instanceof main);
    }

    @Test
    public void finishStackClearReturnsToTheTopScreen() throws Exception {
        host.click("btnStock");
        Activity stock = host.top();
        ((ActivityBase) stock).startActivityOms(OrderListActivity.class);
        host.follow();
        Activity orders = host.top();
        ((ActivityBase) orders).finishStackClear();
        assertTrue(stock.isFinishing() && orders.isFinishing());
        host.follow();
        assertTrue(host.top() instanceof main);

        host.click("btnStock");
        ((ActivityBase) host.top()).setTopActivity(ProductStock.class);
        ((ActivityBase) host.top()).startActivityOms(OrderListActivity.class);
        host.follow();
        ((ActivityBase) host.top()).finishStackClear();
        host.follow();
        assertTrue(host.top() instanceof ProductStock);
        back();
        // main shows again, so it is the top screen once more
        host.click("btnStock");
        Activity again = host.top();
        ((ActivityBase) again).finishStackClear();
        // Walking from the newest screen, this ProductStock is not main and is finished. main is
        // found below it, so nothing is started.
        assertTrue(again.isFinishing());
        host.follow();
        assertTrue(host.top() instanceof main);
    }
}
