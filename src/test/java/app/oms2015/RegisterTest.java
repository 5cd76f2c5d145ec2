/*
 * Drives the registration screens through the inherited host and server and checks what ends up in
 * the app's Config and staff records. It covers the server address dialog, login against the order
 * server, what happens when the server's reply is empty or malformed, and a DataSet written to XML
 * and read back. answerOnceWith stops the running server and listens on its port itself, so it has
 * to run before the register call it is meant to answer.
 */
package app.oms2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.tables.Config;
import app.tables.Staff;
import app.tables.helper.AllHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import oms2015.lib.Data.DataSet;
import oms2015.lib.db.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.OrderServer;

/** J2 server address and J3 register, against the server replacement. */
public class RegisterTest extends AppCase {

    /**
     * Loads the Config row whose ckey equals key and returns its value, or null when load finds no
     * such row; the key is concatenated straight into the where clause, which is safe here only
     * because it is an int.
     */
    private String stored(int key) {
        Config c = new Config();
        c.ckey = key;
        return new Helper<Config>(host.app, c).load("ckey = " + key) ? c.value : null;
    }

    @Test
    public void serverAddressIsStoredUnderKey60() throws Exception {
        host.click("btnIp");
        host.type("txtIPEditor", "1.2.3");
        host.click("btnOk");
        // An address with three parts raises a toast and leaves the dialog open, so nothing is
        // stored under key 60.
        assertTrue(ShadowToast.showedToast("IP Хаягыг зөв бичнэ үү."));
        assertTrue(host.dialog() instanceof omsDialogs.ip);
        assertNull(stored(60));

        host.type("txtIPEditor", "127.0.0.1");
        host.type("txtPortEditor", "20209");
        host.click("btnOk");
        assertNull(host.dialog());
        assertEquals("127.0.0.1", stored(60));
        // The port is stored with its own number as the key, so 20209 is found under ckey 20209.
        assertEquals("20209", stored(20209));
    }

    @Test
    public void registerStoresTheStaffTheServerAnswered() throws Exception {
        host.click("btnRegister");
        host.click("btnOk");
        // With no name or password typed, OK only shows a toast.
        assertTrue(ShadowToast.showedToast("Хэрэглэгчийн нэр, нууц үгээ оруулна уу..."));
        host.click("btnCancel");

        register("bat", "wrong");
        assertTrue(ShadowToast.showedToast("Нэр болон нууц үгээ шалга."));
        // A refused login leaves no current staff.
        assertNull(AllHelper.getCurrentStaff(host.app));
        host.click("btnCancel");

        register("dorj", "5678");
        assertTrue(ShadowToast.showedToast("Бүртгэл амжилттай боллоо."));
        Staff staff = AllHelper.getCurrentStaff(host.app);
        // The staff row holds what the server sent back for dorj: ID 8, with both tracking flags
        // set to N.
        assertEquals("8", staff.ID);
        assertEquals("dorj", staff.Usernm);
        assertEquals("N", staff.HasRightToTrack);
        assertEquals("N", staff.GPSTrackable);
    }

    /** In place of the server: takes one request, answers these bytes and closes. */
    private void answerOnceWith(byte[] reply) throws Exception {
        // The running server is stopped so that its port can be bound again; setReuseAddress only
        // takes effect if it is called before bind.
        server.stop();
        ServerSocket fake = new ServerSocket();
        fake.setReuseAddress(true);
        bindWhenFree(() -> fake.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), OrderServer.PORT)));
        new Thread(() -> {
            // Try-with-resources closes both the listener and the accepted socket, so exactly one
            // connection is served and the client reaches end of stream right after the reply; a
            // single read of up to 4096 bytes consumes the request without looking at it.
            try (ServerSocket listening = fake; Socket s = listening.accept()) {
                s.getInputStream().read(new byte[4096]);
                s.getOutputStream().write(reply);
            } catch (IOException e) {
            }
        }).start();
    }

    @Test
    public void aReplyCutShortOrEmptyEndsTheTransfer() throws Exception {
        // With no bytes before the close, registration fails with the receive toast.
        answerOnceWith(new byte[0]);
        register("bat", "1234");
        assertTrue(ShadowToast.showedToast("Мэдээлэл хүлээн авалт амжилтгүй боллооо."));
        host.click("btnCancel");

        // A reply that cannot be converted gives the conversion toast, ending in 33, and no staff
        // is stored.
        answerOnceWith(">>&&<<".getBytes(StandardCharsets.UTF_8));
        register("bat", "1234");
        assertTrue(ShadowToast.showedToast("Мэдээллийг хөрвүүлхэд алдаа гарлаа. 33"));
        assertNull(AllHelper.getCurrentStaff(host.app));
    }

    @Test
    public void dataSetReadsBackWhatItWrites() throws Exception {
        // Builds two rows in Staff plus an empty table, writes them with toXml and reads the
        // result into a new DataSet.
        DataSet ds = new DataSet("rs");
        DataSet.DataTable t = new DataSet.DataTable("Staff");
        for (String id : new String[] { "7", "8" }) {
            DataSet.DataRow r = t.newRow();
            r.setValue("ID", id);
            r.setValue("Name", "");
            r.setValue("Rate", 2.5);
            t.addRow(r);
        }
        ds.addTable(t);
        ds.addTable(new DataSet.DataTable("Empty"));

        DataSet back = new DataSet();
        back.readXml(ds.toXml());
        // The empty table does not survive the round trip, so only Staff comes back.
        assertEquals(1, back.tableCount());
        assertFalse(back.hasTable("Empty"));
        DataSet.DataTable staff = back.getTable("Staff");
        assertEquals(2, staff.RowsCount());
        assertEquals("8", staff.Rows().get(1).getValue("ID"));
        // An empty string stays empty, and the double 2.5 comes back as the string "2.5", so
        // values read from XML are text.
        assertEquals("", staff.Rows().get(0).getValue("Name"));
        assertEquals("2.5", staff.Rows().get(0).getValue("Rate"));
    }
}
