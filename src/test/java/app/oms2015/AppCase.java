package app.oms2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.tables.Order;
import app.tables.Outlet;
import app.tables.Product;
import app.tables.helper.OrderHelper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.List;

import oms2015.lib.db.Helper;
import oms2015.lib.db.TableBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.OrderServer;

/**
 * Each test: a fresh app started from its launcher, and the server replacement started in process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Host host;
    protected OrderServer server;

    @Before
    public void startApp() throws Exception {
        Host.resetApp();
        server = new OrderServer(new File("stubs/server/data.xml"));
        server.start();
        host = new Host();
        host.launch();
    }

    @After
    public void stopServer() throws Exception {
        host.stopServices();
        server.stop();
    }

    protected interface Bind {
        void run() throws IOException;
    }

    /** Binds the server's port, waiting for a stopped server, which lets go of it a moment later. */
    protected static void bindWhenFree(Bind bind) throws Exception {
        for (int tries = 0;; tries++) {
            try {
                bind.run();
                return;
            } catch (BindException e) {
                if (tries == 100) throw e;
                Thread.sleep(20);
            }
        }
    }

    /** J3 from main: the register dialog, answered by the server. */
    protected void register(String user, String password) throws Exception {
        host.click("btnRegister");
        host.type("editUsername", user);
        host.type("editPassword", password);
        host.click("btnOk");
        host.awaitTransfer();
    }

    /** J4 from main: one sync, then back to main. */
    protected void sync() throws Exception {
        host.click("btnTransfer");
        host.click("btnUpdate");
        host.awaitTransfer();
        back();
    }

    /** The info dialog of a screen opened with no route: its OK closes the screen back to main. */
    protected void closeNoRouteDialog() throws Exception {
        assertEquals("Ажиллах маршрут тодорхойгүй байна.", host.text("txtInfo"));
        host.click("btnOk");
        assertTrue(host.top() instanceof main);
    }

    protected <T extends TableBase> List<T> rows(T table) {
        return new Helper<T>(host.app, table).findRows("1");
    }

    protected Outlet outlet(String id) {
        Outlet o = new Outlet();
        new Helper<Outlet>(host.app, o).load("ID = '" + id + "'");
        return o;
    }

    protected Product product(String sku) {
        Product p = new Product();
        new Helper<Product>(host.app, p).load("SKUID = '" + sku + "'");
        return p;
    }

    /** Creates an order the way the screens do, without starting the service. */
    protected OrderHelper saveOrder(String outletId, String sku, double quantity) {
        OrderHelper order = new OrderHelper(new Order(), host.app);
        order.setOutlet(outlet(outletId));
        order.applyOrderDetail(product(sku), quantity);
        assertTrue(order.save());
        return order;
    }

    protected void back() throws Exception {
        host.top().finish();
        host.follow();
    }
}
