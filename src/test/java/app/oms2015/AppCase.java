package app.oms2015;

import java.io.File;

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
        for (org.robolectric.android.controller.ServiceController<?> s : host.services) s.destroy();
        server.stop();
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

    protected void back() throws Exception {
        host.top().finish();
        host.follow();
    }
}
