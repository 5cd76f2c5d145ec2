/*
 * Takes orders through the outlet and product screens and checks what lands in the tables: Order,
 * OrderDetail, tempOrder, OutletStatus and product stock, and the service's upload to the
 * in-process server. The helpers register and sync first, read an outlet's ID from its row text,
 * and replay an order tap by tap. orderRules then drives OrderHelper directly. It checks the order
 * ID sequence, stock net of unsent orders, the version bump on a resave, totals, and a line whose
 * product was deleted.
 */
package app.oms2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import app.oms2015.pages.OrderListActivity;
import app.oms2015.pages.OrderInfoActivity;
import app.oms2015.pages.OutletsActivity;
import app.oms2015.pages.ProductActivity;
import app.tables.Order;
import app.tables.OrderDetail;
import app.tables.Outlet;
import app.tables.OutletStatus;
import app.tables.Route;
import app.tables.RouteDetail;
import app.tables.tempOrder;
import app.tables.helper.AllHelper;
import app.tables.helper.OrderHelper;
import app.tables.helper.OutletHelper;
import app.tables.helper.ProductHelper;

import java.util.ArrayList;
import java.util.List;

import oms2015.lib.Data.DataSet;
import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;
import oms2015.lib.network.DataTransferCallback;
import oms2015.lib.network.TransferOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J5 outlets of the day, J6 taking an order, J7 sending orders, J8 the order list. */
public class OrderTest extends AppCase {

    /**
     * Register then sync: the state in which the route, outlets and products exist.
     */
    private void ready() throws Exception {
        register("bat", "1234");
        sync();
    }

    private List<Order> orders() {
        // Sorted by OrderDate, so get(0) is the earliest saved order.
        return new Helper<Order>(host.app, new Order()).findRows("1", "OrderDate");
    }

    /** The outlet ID that row n of the outlets screen shows after its name. */
    private String outletOfRow(int n) {
        String text = host.rowTexts(n).get(0);
        // Takes the text after the last space; for example, "Shop A 101" gives "101".
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    /** J6 from main: outlet row, then each product row with its quantity, then order and confirm. */
    private String takeOrder(int outletRow, Object... productRowAndQuantity) throws Exception {
        host.click("btnOutlets");
        // The ID is read before the tap, while the outlets list is still on top.
        String outletId = outletOfRow(outletRow);
        host.item(outletRow);
        // The varargs alternate an Integer row with a String quantity. Any other type throws
        // ClassCastException.
        for (int i = 0; i < productRowAndQuantity.length; i += 2) {
            host.item((Integer) productRowAndQuantity[i]);
            host.type("quantity", (String) productRowAndQuantity[i + 1]);
            host.click("adddetail");
        }
        // The order menu opens the confirm screen (OrderInfoActivity), and ConfirmOrder saves the
        // order.
        host.menu("Захиалах");
        host.click("ConfirmOrder");
        return outletId;
    }

    @Test
    public void outletsOfTheDayInVisitOrderAndTheirStatuses() throws Exception {
        register("bat", "1234");
        host.click("btnOutlets");
        // Before the sync no route exists, so the outlets screen shows only the no-route dialog.
        closeNoRouteDialog();

        sync();
        host.click("btnOutlets");
        int today = new Route().getDay();
        // Today's visits are the RouteDetail rows of route R7 for today's day, ordered by
        // Sequence. The list must show their outlets in that order.
        List<RouteDetail> visits = new Helper<RouteDetail>(host.app, new RouteDetail())
                .findRows("RouteID = 'R7' AND Day = " + today, "Sequence");
        assertEquals(visits.size(), host.list().getCount());
        for (int i = 0; i < visits.size(); i++)
            assertEquals(visits.get(i).OutletsID, outletOfRow(i));
        assertEquals("Route North. " + today + "-р өдөр", host.text("txtTitle"));
        host.menu("Бусад харилцагчид");
        // The other-outlets view lists the test data's 14 outlets less today's visits.
        assertEquals(14 - visits.size(), host.list().getCount());
        host.menu("Өнөөдрийн харилцагчид");

        // This context action writes exactly one OutletStatus row, with status noOrder, for the
        // outlet of row 1.
        host.contextItem(1, "Орсон");
        List<OutletStatus> statuses = new Helper<OutletStatus>(host.app, new OutletStatus()).findRows("1");
        assertEquals(1, statuses.size());
        assertEquals(outletOfRow(1), statuses.get(0).OutletID);
        assertEquals(OutletHelper.Status.noOrder.ordinal(), statuses.get(0).Status);
        back();

        // Row 0's outlet now has an order. Marking it closed is refused with a toast, and its
        // status stays hasOrder.
        takeOrder(0, 1, "2");
        host.click("btnOutlets");
        host.contextItem(0, "Хаалттай");
        assertTrue(ShadowToast.showedToast("Энэ харилцагч захиалгатай байна."));
        assertEquals(OutletHelper.Status.hasOrder.ordinal(), OutletStatus.getStatus(outlet(outletOfRow(0)), host.app));
    }

    @Test
    public void aProductWithoutASupplierIsListedOnceUnderOther() throws Exception {
        ready();
        ContentValues none = new ContentValues();
        none.put("defaultsupplier", "");
        Adapter db = new Adapter(host.app);
        // Blanking SKU 2003's supplier moves it under an "other" header. The list grows from 8 to
        // 9 rows, one header more and no duplicate product.
        db.update("Product", none, "SKUID = '2003'");
        db.close();
        host.click("btnOutlets");
        host.item(0);
        assertEquals(9, host.list().getCount());
        assertEquals("other", host.rowTexts(7).get(0));
        assertEquals("Candy Bar", host.rowTexts(8).get(0));
    }

    @Test
    public void anOrderIsTakenFromTheOutletTap() throws Exception {
        ready();
        host.click("btnOutlets");
        Outlet outlet = outlet(outletOfRow(0));
        // The outlet's price group picks the price. For SKU 1003, group 1 costs 4300 and any other
        // group 3870, so 3 pieces come to 12900 or 11610.
        boolean group1 = "1".equals(outlet.PriceGroupID);
        host.item(0);
        assertTrue(host.top() instanceof ProductActivity);
        assertEquals(8, host.list().getCount());
        assertEquals("Drinks", host.rowTexts(0).get(0));
        assertEquals("Apple Juice 1L", host.rowTexts(1).get(0));
        host.menu("Захиалах");
        assertEquals("Бүтээгдэхүүний сонголт хийгдээгүй байна.", host.text("txtInfo"));
        host.click("btnOk");

        host.item(1);
        assertEquals(group1 ? "4300.00" : "3870.00", host.text("price"));
        assertEquals("40.00", host.text("txtStock"));
        host.type("quantity", "3");
        assertEquals(group1 ? "12900.00" : "11610.00", host.text("total"));
        host.click("adddetail");
        assertEquals("3.00", host.rowTexts(1).get(2));
        host.item(5); // Candy Bar: 8 in stock
        host.type("quantity", "9");
        host.click("adddetail");
        // 9 pieces exceed the 8 in stock, so the screen asks first. OK adds the line anyway, and
        // tempOrder then holds two lines.
        assertEquals("Үлдэгдэл хүрэлцэхгүй байна. Үргэлжлүүлэх үү?", host.text("txtInfo"));
        host.click("btnOk");
        assertEquals(2, new Helper<tempOrder>(host.app, new tempOrder()).findRows("1").size());

        host.menu("Захиалах");
        assertTrue(host.top() instanceof OrderInfoActivity);
        assertEquals(2, host.list().getCount());
        // Prices include a 10% tax. For group 1 the gross is 3 × 4300 + 9 × 1500 = 26400, so the
        // net is 26400 / 1.1 = 24000 and the tax is 2400.
        double gross = group1 ? 3 * 4300 + 9 * 1500 : 3 * 3870 + 9 * 1350;
        assertEquals(AllHelper.Double2String(gross / 1.1), host.text("txtViewPriceTotal"));
        assertEquals(AllHelper.Double2String(gross / 1.1 * 0.1), host.text("txtViewNOAT"));
        assertEquals(AllHelper.Double2String(gross), host.text("txtViewPriceSummary"));
        host.click("ConfirmOrder");

        assertTrue(ShadowToast.showedToast("Захиалга амжилттай хадгалагдлаа"));
        assertTrue(host.top() instanceof main);
        // Confirming starts MyService once, which uploads the order.
        assertEquals(1, host.services.size());
        assertTrue(host.services.get(0).get() instanceof MyService);
        List<Order> saved = orders();
        assertEquals(1, saved.size());
        // The ID joins 7, a 12-digit part and 01000. The last part counts up per order, to 01001
        // for the next (see orderRules).
        assertTrue(saved.get(0).ID.matches("7-\\d{12}-01000"));
        assertEquals(outlet.ID, saved.get(0).OutletsID);
        assertEquals(OrderHelper.OrderStatus.Normal.ordinal(), saved.get(0).status);
        // Lines are read sorted by SKUID, so SKU 1003, with 3 pieces, comes first.
        List<OrderDetail> lines = new Helper<OrderDetail>(host.app, new OrderDetail()).findRows("OrderID = '" + saved.get(0).ID + "'", "SKUID");
        assertEquals("1003", lines.get(0).SKUID);
        assertEquals(3.0, lines.get(0).Quantity, 0);
        assertEquals(9.0, lines.get(1).Quantity, 0);
        // Saving the order empties tempOrder.
        assertEquals(0, new Helper<tempOrder>(host.app, new tempOrder()).findRows("1").size());
    }

    @Test
    public void aTempOrderIsOfferedBack() throws Exception {
        ready();
        host.click("btnOutlets");
        host.item(0);
        host.item(2);
        host.type("quantity", "4");
        host.click("adddetail");
        // Leaving the product screen keeps the unfinished line in tempOrder.
        back();
        assertTrue(host.top() instanceof OutletsActivity);
        host.item(0);
        // Tapping the same outlet again offers to restore it. OK puts 4 pieces back in row 2 and
        // in the current order for SKU 1001.
        assertEquals("Hөөц захиалгыг сэргээх үү?", host.text("txtInfo"));
        host.click("btnOk");
        assertEquals("4.00", host.rowTexts(2).get(2));
        assertEquals(4.0, OrderHelper.currentOrder(host.app).getOrderDetail(product("1001")).getOrderDetail().Quantity, 0);
    }

    @Test
    public void theServiceSendsOrdersAndTakesTheServerStock() throws Exception {
        ready();
        takeOrder(0, 1, "3");
        // waitFor runs the UI thread's work and polls until the service's upload marks the order
        // ServerSaved.
        host.waitFor(() -> orders().get(0).status == OrderHelper.OrderStatus.ServerSaved.ordinal());
        // After the upload the stored stock of SKU 1003 becomes 37, which is 40 less the 3
        // ordered.
        host.waitFor(() -> product("1003").Stock == 37.0);
        host.waitFor(() -> ShadowToast.showedToast("Нийт 1 захиалга амжилттай хийгдлээ."));

        OrderHelper order = saveOrder("101", "1001", 20);
        // The callback does nothing: the test waits on the progress dialog instead, then checks
        // the toast and the second order's status.
        new TransferOrder(host.top()).OrderSend(order, new DataTransferCallback() {
            @Override
            public void transferFinished(DataSet rsDataset) {
            }
        });
        host.awaitTransfer();
        assertTrue(ShadowToast.showedToast("Илгээсэн захиалгийг тань амжилттай хүлээн авлаа"));
        assertEquals(OrderHelper.OrderStatus.ServerSaved.ordinal(), orders().get(1).status);
    }

    @Test
    public void theOrderListShowsEditsAndDeletesOrders() throws Exception {
        ready();
        takeOrder(0, 1, "3");
        host.waitFor(() -> orders().get(0).status == OrderHelper.OrderStatus.ServerSaved.ordinal());
        OrderHelper unsent = saveOrder("101", "1001", 2);
        String unsentId = unsent.getOrder().ID;

        host.click("btnOrders");
        // Row 0 is the unsent order, with two texts. Row 1 is the sent one, whose third text is
        // the status_locked icon.
        assertEquals(2, host.list().getCount());
        assertEquals("Nomin Market", host.rowTexts(0).get(0));
        assertEquals(2, host.rowTexts(0).size());
        assertEquals("[status_locked]", host.rowTexts(1).get(2));
        host.menu("Нийт дүн");
        double sentTotal = 3 * product("1003").getPrice(host.app, outlet(orders().get(0).OutletsID));
        // The total is 2 × 2500 for the unsent SKU 1001 line plus the sent order priced by its
        // outlet.
        assertEquals("Нийт дүн: " + AllHelper.Double2String(2 * 2500 + sentTotal), host.text("txtInfo"));
        host.click("btnOk");

        host.item(0);
        host.menu("Засах");
        assertTrue(host.top() instanceof ProductActivity);
        assertEquals("2.00", host.rowTexts(2).get(2));
        host.item(2);
        host.type("quantity", "6");
        host.click("adddetail");
        host.menu("Захиалах");
        host.click("ConfirmOrder");
        assertTrue(host.top() instanceof OrderListActivity);
        host.stopServices();
        // The edit resaves the same order, so its ID stays, Version becomes 1 and its line holds 6
        // pieces. It sorts second by OrderDate, after the sent one.
        Order edited = orders().get(1);
        assertEquals(unsentId, edited.ID);
        assertEquals(1, edited.Version);
        assertEquals(6.0, new Helper<OrderDetail>(host.app, new OrderDetail()).findRows("OrderID = '" + unsentId + "'").get(0).Quantity, 0);

        host.item(0);
        // Deleting row 0 removes the edited order and leaves only the sent one.
        host.menu("Устгах");
        host.click("btnOk");
        assertTrue(ShadowToast.showedToast("Захиалга устлаа."));
        assertTrue(host.top() instanceof OrderListActivity);
        assertEquals(1, host.list().getCount());
        assertEquals(1, orders().size());

        // This menu removes the remaining sent order, which empties both the list and the table.
        host.menu("Илгээгдсэн захиалгуудыг устгах");
        host.click("btnOk");
        assertEquals(0, host.list().getCount());
        assertEquals(0, orders().size());
    }

    @Test
    public void orderRules() throws Exception {
        ready();
        OrderHelper first = saveOrder("101", "1003", 5);
        OrderHelper second = saveOrder("102", "1003", 7);
        assertTrue(first.getOrder().ID.matches("7-\\d{12}-01000"));
        // A second saved order takes the next number, 01001.
        assertTrue(second.getOrder().ID.matches("7-\\d{12}-01001"));

        // stock on hand is the stored stock less the unsent orders only
        ProductHelper stock = new ProductHelper(host.app);
        // Both orders are unsent, so stock is 40 − 5 − 7 = 28. Once the first is ServerSaved, only
        // its 7 pieces count, giving 33.
        assertEquals(40 - 5 - 7, stock.getStock("1003"), 0);
        first.load();
        first.getOrder().status = OrderHelper.OrderStatus.ServerSaved.ordinal();
        assertTrue(first.save());
        assertEquals(40 - 7, stock.getStock("1003"), 0);
        // Resaving a loaded order raises its Version from 0 to 1.
        assertEquals(1, first.getOrder().Version);
        assertNotEquals(first.getOrder().ID, second.getOrder().ID);
        List<String> ids = new ArrayList<>();
        for (Order o : orders()) ids.add(o.ID);
        assertEquals(2, ids.size());

        // the totals over both orders of price group 1 count each line once, with its own order
        assertEquals(12 * 4300, first.getAllTotalPieces(), 0);
        // 5 + 7 = 12 pieces at 4300 gives 51600 for both totals.
        assertEquals(12 * 4300, first.getAllTotalCases(), 0);

        // a line whose product is gone adds nothing to its order's total
        OrderHelper mixed = saveOrder("101", "1001", 2);
        mixed.applyOrderDetail(product("1003"), 1);
        assertTrue(mixed.save());
        Adapter db = new Adapter(host.app);
        // With SKU 1003 deleted, only the 2 × 2500 = 5000 of SKU 1001 counts toward the reloaded
        // order's total.
        db.delete("Product", "SKUID = '1003'");
        db.close();
        OrderHelper loaded = new OrderHelper(new Order(), host.app);
        loaded.getOrder().ID = mixed.getOrder().ID;
        loaded.load();
        assertEquals(2 * 2500, loaded.getTotal(), 0);
    }
}
