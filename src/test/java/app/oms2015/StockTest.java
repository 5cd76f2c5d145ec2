/*
 * After registering, syncing and saving an order of 5 for product 1003, checks the stock list.
 * Each product's stock is shown less its unsent orders, the low-stock menu filters the list, and
 * refreshing from the server rewrites the stock held in the database.
 */
package app.oms2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.util.Arrays;

import oms2015.lib.db.Adapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J9 stock screen: stock less unsent orders, the low-stock filter and the refresh from the server. */
public class StockTest extends AppCase {

    @Test
    public void stockListsProductsLessUnsentOrders() throws Exception {
        register("bat", "1234");
        sync();
        saveOrder("101", "1003", 5);

        host.click("btnStock");
        assertEquals(6, host.list().getCount());
        // by short name: Apple Juice 1L, Candy Bar, Cola 0.5L, ...
        assertEquals(Arrays.asList("Apple Juice 1L", "1003", "Үлдэгдэл: ", "35.0", " Хязгаар: ", "15.0"), host.rowTexts(0));
        // Candy Bar, at 8 against a limit of 10, gets the extra status_not_order entry, which
        // Apple Juice does not.
        assertEquals(Arrays.asList("Candy Bar", "2003", "Үлдэгдэл: ", "8.0", " Хязгаар: ", "10.0", "[status_not_order]"),
                host.rowTexts(1));

        host.menu("Багассан бүтээгдэхүүн");
        // The low-stock filter keeps Candy Bar alone.
        assertEquals(1, host.list().getCount());
        assertEquals("Candy Bar", host.rowTexts(0).get(0));
        host.menu("Бүх бүтээгдэхүүн");
        assertEquals(6, host.list().getCount());

        // Stock is set to 0 in the database before the refresh, so the values checked afterwards
        // can only come from the server.
        Adapter db = new Adapter(host.app);
        ContentValues zero = new ContentValues();
        zero.put("Stock", 0);
        db.update("Product", zero, "1");
        db.close();
        host.menu("Үлдэгдэл шинэчлэх");
        host.awaitTransfer();
        assertTrue(ShadowToast.showedToast("Үлдэгдэл шичлэгдлээ. Нийт 6-н бүтээгдэхүүн"));
        // The row shows 35.0 while product 1003 stores 40.0, because the list still subtracts the
        // unsent order of 5.
        assertEquals("35.0", host.rowTexts(0).get(3));
        assertEquals(40.0, product("1003").Stock, 0);
        assertEquals(120.0, product("1001").Stock, 0);
    }
}
