package app.oms2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import app.tables.Order;
import app.tables.Outlet;
import app.tables.Product;
import app.tables.helper.OrderHelper;

import java.util.Arrays;

import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J9 stock screen: stock less unsent orders, the low-stock filter and the refresh from the server. */
public class StockTest extends AppCase {

    private Product product(String sku) {
        Product p = new Product();
        p.SKUID = sku;
        new Helper<Product>(host.app, p).load("SKUID = '" + sku + "'");
        return p;
    }

    @Test
    public void stockListsProductsLessUnsentOrders() throws Exception {
        register("bat", "1234");
        sync();
        Outlet outlet = new Outlet();
        outlet.ID = "101";
        new Helper<Outlet>(host.app, outlet).load("ID = '101'");
        OrderHelper order = new OrderHelper(new Order(), host.app);
        order.setOutlet(outlet);
        order.applyOrderDetail(product("1003"), 5);
        assertTrue(order.save());

        host.click("btnStock");
        assertEquals(6, host.list().getCount());
        // by short name: Apple Juice 1L, Candy Bar, Cola 0.5L, ...
        assertEquals(Arrays.asList("Apple Juice 1L", "1003", "Үлдэгдэл: ", "35.0", " Хязгаар: ", "15.0"), host.rowTexts(0));
        assertEquals(Arrays.asList("Candy Bar", "2003", "Үлдэгдэл: ", "8.0", " Хязгаар: ", "10.0", "[status_not_order]"),
                host.rowTexts(1));

        host.menu("Багассан бүтээгдэхүүн");
        assertEquals(1, host.list().getCount());
        assertEquals("Candy Bar", host.rowTexts(0).get(0));
        host.menu("Бүх бүтээгдэхүүн");
        assertEquals(6, host.list().getCount());

        Adapter db = new Adapter(host.app);
        ContentValues zero = new ContentValues();
        zero.put("Stock", 0);
        db.update("Product", zero, "1");
        db.close();
        host.menu("Үлдэгдэл шинэчлэх");
        host.awaitTransfer();
        assertTrue(ShadowToast.showedToast("Үлдэгдэл шичлэгдлээ. Нийт 6-н бүтээгдэхүүн"));
        assertEquals(40.0, product("1003").Stock, 0);
        assertEquals(120.0, product("1001").Stock, 0);
    }
}
