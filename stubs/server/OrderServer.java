/*
 * Stand-in for the company server, which can't be had here: a small working replacement that
 * speaks the app's protocol (UTF-8 XML followed by the marker ">>&&<<", over TCP on 127.0.0.1 port
 * 20209). Its own data is the file stubs/server/data.xml, in the protocol's row format; what the
 * app sends (orders, outlet statuses, new outlets) is kept in memory while it runs.
 *
 * Start: java stubs/server/OrderServer.java [data file]
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class OrderServer {
    public static final int PORT = 20209;
    static final String END = ">>&&<<";

    /** A table's rows; each row maps field names to values in their order. */
    static class Rows extends ArrayList<Map<String, String>> {
    }

    private final Map<String, Rows> data;
    /** Order ID to the Order row and its OrderDetail rows; a resent ID replaces the earlier. */
    private final Map<String, Rows> orders = new LinkedHashMap<String, Rows>();
    private final Map<String, Map<String, String>> statuses = new LinkedHashMap<String, Map<String, String>>();
    /** Staff ID + "/" + the app's outlet ID, to the row kept with its NewID. */
    private final Map<String, Map<String, String>> newOutlets = new LinkedHashMap<String, Map<String, String>>();
    private int nextOutletId;
    private ServerSocket socket;

    public OrderServer(File dataFile) throws Exception {
        data = parse(new String(java.nio.file.Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        for (Map<String, String> o : table(data, "Outlet"))
            nextOutletId = Math.max(nextOutletId, Integer.parseInt(o.get("ID")) + 1);
    }

    public static void main(String[] args) throws Exception {
        new OrderServer(new File(args.length > 0 ? args[0] : "stubs/server/data.xml")).start();
        System.out.println("Server listening on 127.0.0.1:" + PORT);
        Thread.currentThread().join(); // serve until stopped
    }

    public void start() throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread accept = new Thread(new Runnable() {
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(client);
                            }
                        }).start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            String request;
            while (true) {
                int n = in.read(chunk);
                if (n < 0) return;
                buf.write(chunk, 0, n);
                request = buf.toString("UTF-8");
                if (request.contains(END)) break;
            }
            request = request.substring(0, request.indexOf(END));
            String reply;
            try {
                reply = answer(parse(request));
            } catch (Exception e) {
                reply = error(2, "Request could not be read");
            }
            OutputStream out = client.getOutputStream();
            out.write((reply + END).getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
        }
    }

    synchronized String answer(Map<String, Rows> rq) {
        Map<String, Rows> rs = new LinkedHashMap<String, Rows>();
        if (rq.containsKey("Login")) {
            Map<String, String> login = rq.get("Login").get(0);
            for (Map<String, String> st : table(data, "Staff")) {
                if (st.get("Username").equals(login.get("Username")) && st.get("Password").equals(login.get("Password"))) {
                    add(rs, "Staff", pick(st, "ID", "HasRightToTrack", "gpsPollEnabled", "GPSTrackable", "HasRightToSeeSalesResult"));
                    return write(rs);
                }
            }
            return error(11, "Wrong username or password");
        }
        if (rq.containsKey("StockLimit")) {
            for (Map<String, String> p : table(data, "Product"))
                add(rs, "StockList", row("SKUID", p.get("SKUID"), "Stock", number(stock(p))));
            return write(rs);
        }
        Map<String, String> staff = rq.containsKey("Staff") ? rq.get("Staff").get(0) : null;
        if (staff == null || find(table(data, "Staff"), "ID", staff.get("ID")) == null)
            return error(21, "Unknown staff ID");
        String staffId = staff.get("ID");
        if (rq.containsKey("Order")) {
            for (Map<String, String> o : rq.get("Order")) {
                Rows kept = new Rows();
                kept.add(o);
                for (Map<String, String> d : table(rq, "OrderDetail"))
                    if (o.get("ID").equals(d.get("OrderID"))) kept.add(d);
                orders.put(o.get("ID"), kept);
                add(rs, "Order", row("ID", o.get("ID")));
            }
            for (Map<String, String> p : table(data, "Product"))
                add(rs, "Stock", row("SKUID", p.get("SKUID"), "Quantity", number(stock(p))));
            return write(rs);
        }
        if (rq.containsKey("OutletsInfo")) {
            for (Map<String, String> o : rq.get("OutletsInfo")) {
                String key = staffId + "/" + o.get("ID");
                Map<String, String> kept = newOutlets.get(key);
                if (kept == null) {
                    kept = new LinkedHashMap<String, String>(o);
                    kept.put("NewID", String.valueOf(nextOutletId++));
                    kept.put("rVersion", String.valueOf(newOutlets.size() + 1));
                    newOutlets.put(key, kept);
                }
                add(rs, "OutletsInfo", row("ID", o.get("ID"), "NewID", kept.get("NewID"), "rVersion", kept.get("rVersion")));
            }
            return write(rs);
        }
        if (rq.containsKey("GpsLoggerTracker")) {
            Map<String, String> ask = rq.get("GpsLoggerTracker").get(0);
            String from = ask.get("StartDate").replace('T', ' '), to = ask.get("EndDate").replace('T', ' ');
            String who = ask.get("RequestedStaff");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (Map<String, String> p : table(data, "GpsLoggerTracker")) {
                String t = p.get("timestamp");
                if (("%".equals(who) || p.get("StaffID").equals(who)) && t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
                    Map<String, String> r = new LinkedHashMap<String, String>(p);
                    r.put("ServerCurrentTime", now);
                    add(rs, "GpsLoggerTracker", r);
                }
            }
            newer(rs, "StaffList", "rVersion", version(ask, "RefreshStaffVersion"));
            return write(rs);
        }
        if (rq.containsKey("Outlet")) {
            newer(rs, "Outlet", "rVersion", version(rq, "Outlet", "Version"));
            for (Map<String, String> p : table(data, "Product"))
                if (Integer.parseInt(p.get("RecordVersion")) > version(rq, "Product", "Version")) {
                    Map<String, String> r = new LinkedHashMap<String, String>(p);
                    r.put("Stock", number(stock(p)));
                    add(rs, "Product", r);
                }
            newer(rs, "ProductType", "rVersion", version(rq, "ProductType", "Version"));
            newer(rs, "Price", "RecordVersion", version(rq, "Price", "Version"));
            List<String> routes = new ArrayList<String>();
            for (Map<String, String> r : table(data, "Route")) {
                if (!staffId.equals(r.get("StaffID"))) continue;
                routes.add(r.get("ID"));
                if (Integer.parseInt(r.get("rVersion")) > version(rq, "Route", "routeVersion")) add(rs, "Route", r);
            }
            for (Map<String, String> d : table(data, "RouteDetail"))
                if (routes.contains(d.get("RouteID")) && Integer.parseInt(d.get("rVersion")) > version(rq, "Route", "detailVersion"))
                    add(rs, "RouteDetail", d);
            for (Map<String, String> c : table(data, "Channels"))
                add(rs, "Channels", c);
            newer(rs, "Outlettype", "rVersion", version(rq, "Outlettype", "rVersion"));
            newer(rs, "Districts", "rVersion", version(rq, "Districts", "rVersion"));
            newer(rs, "Cities", "rVersion", version(rq, "Cities", "rVersion"));
            for (Map<String, String> s : table(rq, "OutletStatus")) {
                statuses.put(s.get("ID"), s);
                add(rs, "OutletStatus", row("ID", s.get("ID")));
            }
            return write(rs);
        }
        if (rq.size() == 1)
            return write(rs); // a Staff row alone: nothing was sent, nothing to answer
        return error(5, "Unknown request");
    }

    /** The product's stock in the data file less the quantities of the orders kept. */
    private double stock(Map<String, String> product) {
        double s = Double.parseDouble(product.get("Stock"));
        for (Rows o : orders.values())
            for (Map<String, String> d : o.subList(1, o.size()))
                if (product.get("SKUID").equals(d.get("SKUID"))) s -= Double.parseDouble(d.get("Quantity"));
        return s;
    }

    private void newer(Map<String, Rows> rs, String name, String versionField, int version) {
        for (Map<String, String> r : table(data, name))
            if (Integer.parseInt(r.get(versionField)) > version) add(rs, name, r);
    }

    private static int version(Map<String, Rows> rq, String name, String field) {
        return table(rq, name).isEmpty() ? 0 : version(table(rq, name).get(0), field);
    }

    private static int version(Map<String, String> r, String field) {
        String v = r.get(field);
        return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static List<Map<String, String>> table(Map<String, Rows> ds, String name) {
        return ds.containsKey(name) ? ds.get(name) : Collections.<Map<String, String>>emptyList();
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String field, String value) {
        for (Map<String, String> r : rows)
            if (r.get(field) != null && r.get(field).equals(value)) return r;
        return null;
    }

    private static Map<String, String> pick(Map<String, String> r, String... fields) {
        Map<String, String> ret = new LinkedHashMap<String, String>();
        for (String f : fields) ret.put(f, r.get(f));
        return ret;
    }

    private static Map<String, String> row(String... pairs) {
        Map<String, String> ret = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) ret.put(pairs[i], pairs[i + 1]);
        return ret;
    }

    private static void add(Map<String, Rows> ds, String name, Map<String, String> r) {
        if (!ds.containsKey(name)) ds.put(name, new Rows());
        ds.get(name).add(r);
    }

    private static String error(int code, String text) {
        Map<String, Rows> rs = new LinkedHashMap<String, Rows>();
        add(rs, "Error", row("Code", String.valueOf(code), "Text", text));
        return write(rs);
    }

    /** Rows in the protocol's format: the root, one element per row, one child per field. */
    static Map<String, Rows> parse(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
        Map<String, Rows> ds = new LinkedHashMap<String, Rows>();
        for (Node r = root.getFirstChild(); r != null; r = r.getNextSibling()) {
            if (r.getNodeType() != Node.ELEMENT_NODE) continue;
            Map<String, String> fields = new LinkedHashMap<String, String>();
            for (Node f = r.getFirstChild(); f != null; f = f.getNextSibling())
                if (f.getNodeType() == Node.ELEMENT_NODE) fields.put(f.getNodeName(), f.getTextContent());
            add(ds, r.getNodeName(), fields);
        }
        return ds;
    }

    static String write(Map<String, Rows> ds) {
        StringBuilder xml = new StringBuilder("<rs>");
        for (Map.Entry<String, Rows> t : ds.entrySet()) {
            for (Map<String, String> r : t.getValue()) {
                xml.append('<').append(t.getKey()).append('>');
                for (Map.Entry<String, String> f : r.entrySet()) {
                    String v = f.getValue() == null ? "" : f.getValue();
                    if (v.isEmpty()) xml.append('<').append(f.getKey()).append(" />");
                    else xml.append('<').append(f.getKey()).append('>')
                            .append(v.replace("&", "&amp;").replace("<", "&lt;"))
                            .append("</").append(f.getKey()).append('>');
                }
                xml.append("</").append(t.getKey()).append('>');
            }
        }
        return xml.append("</rs>").toString();
    }
}
