/*
 * Packs local orders into request DataSets (a Staff row, Order rows and their OrderDetail rows),
 * sends them to the configured server, and then marks acknowledged orders as saved on the server.
 * OrderSend handles one order asynchronously through DataTransfer and updates that order in its
 * reply callback. sendAllOrder collects every order still in Normal status and performs the socket
 * exchange itself on the calling thread. On a reply without an Error table it updates order status
 * and product stock through updateOrder and updateStock. Database adapters are opened per
 * operation and closed before it finishes.
 */
package oms2015.lib.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.StrictMode;
import android.widget.Toast;

import app.oms2015.main;
import app.tables.Order;
import app.tables.Product;
import app.tables.Staff;
import app.tables.helper.AllHelper;
import app.tables.helper.ConfigHelper;
import app.tables.helper.OrderDetailHelper;
import app.tables.helper.OrderHelper;
import app.tables.helper.OrderHelper.OrderStatus;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import oms2015.lib.Data.DataSet;
import oms2015.lib.Data.DataSet.DataRow;
import oms2015.lib.Data.DataSet.DataTable;
import oms2015.lib.Data.DataSetXmlFormatException;
import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;
import oms2015.lib.db.ObjectValueException;

public class TransferOrder {
    private Context context;
    public TransferOrder(Context _context){
        context = _context;
        
        // Relaxes StrictMode for the whole thread, as DataTransfer does; this lets sendAllOrder's
        // socket call run on the UI thread without a StrictMode violation.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }
    
    /**
     * Sends one order. The caller's callback is called only on failure, with null; success is
     * reported only by a toast.
     */
    public void OrderSend(OrderHelper order,DataTransferCallback dataTransferCallback){
        // An unloaded order gets one load attempt; if it is still not loaded, the user is told and
        // nothing is sent.
        if(!order.getOrder().isLoaded()){
            order.load();
            if(!order.getOrder().isLoaded()){
                Toast.makeText(context, "Захиалга олдохгүй байна. ID="+order.getOrder().ID, Toast.LENGTH_LONG).show();
                return;
            }
        }
        DataSet rq = new DataSet();
        DataTable tbl = new DataTable("Staff");
        DataRow row = new DataRow();
        row.setValue("ID", AllHelper.getCurrentStaff(context).ID);
        row.setValue("sVersion",2);
        tbl.addRow(row);
        rq.addTable(tbl);
        
        // Захиадл table үүсгэнэ
        DataTable tbl1 = new DataTable("Order");
        DataRow row1 = new DataRow();
        row1.setValue("ID", order.getOrder().ID);
        row1.setValue("OutletsID",order.getOutlet().ID);
        row1.setValue("OrderDate",DataSet.date2XmlString(order.getOrder().OrderDate));
        row1.setValue("Version", order.getOrder().Version);
        row1.setValue("PriceGroupID", order.getOrder().PriceGroupID);
        tbl1.addRow(row1);
        rq.addTable(tbl1);
        
        // Захиадл DetailTable үүсгэнэ
        ArrayList<OrderDetailHelper> orderDT = order.getOrderDetails();
        
        DataTable tbl2 = new DataTable("OrderDetail");
        for(OrderDetailHelper odh:orderDT){
            DataRow row2 = new DataRow();
            row2.setValue("OrderID",odh.getOrderDetail().OrderID);
            row2.setValue("SKUID",odh.getOrderDetail().SKUID);
            row2.setValue("Quantity",odh.getOrderDetail().Quantity);
            // The price is computed at send time from the product and the order's outlet, so it
            // reflects current pricing for that outlet.
            row2.setValue("Price",odh.getProduct().getPrice(context, order.getOutlet()));
            tbl2.addRow(row2);
        }
        
        rq.addTable(tbl2);
        
        DataTransfer dt = new DataTransfer(context, new DataTransferCallback(){
            @Override
            public void transferFinished(DataSet rsDataset) {
                // Only the first row of the reply's Order table is used; its ID selects the local
                // order to mark as ServerSaved.
                if(rsDataset.hasTable("Order")){
                        DataTable oTbl = rsDataset.getTable("Order");
                        if(oTbl.RowsCount() > 0){
                            Order ord = new Order();
                            String ID = oTbl.Rows().get(0).getValue("ID");
                            ord.ID = ID;
                            
                            Helper<Order> oh = new Helper<Order>(context,ord);
                            
                            Adapter db = oh.getAdapter();
                            try {
                                // When load returns false, nothing is updated and control falls
                                // through to the failure toast below.
                                if(oh.load()){
                                    ord.status = OrderStatus.ServerSaved.ordinal();
                                    // The ID is quoted with sqlEscapeString, so an ID of 12
                                    // becomes '12' in the WHERE clause.
                                    oh.update(db, "`ID` = " + DatabaseUtils.sqlEscapeString(String.valueOf(ID)));
                                    Toast.makeText(context,"Илгээсэн захиалгийг тань амжилттай хүлээн авлаа",Toast.LENGTH_LONG).show();
                                    // Returning here skips the failure toast and the caller's
                                    // callback.
                                    return;
                                }
                            } catch (ObjectValueException e) {
                                // reported as a failed order below
                            } finally{
                                // The adapter is closed whether load or update succeeds or throws,
                                // including on the early return above.
                                db.close();
                            }
                        }
                    }
                // Reached when the reply has no Order table or no rows, when the order fails to
                // load, or when ObjectValueException is thrown.
                Toast.makeText(context,"Захиалга амжилтгүй боллоо", Toast.LENGTH_LONG).show();
                dataTransferCallback.transferFinished(null);
            }});
        dt.send(rq);
    }
    
    //--------------------------------------------------------------Илгээгдээгүй захиалгыг дуудч дамжуулах функк
    
    public boolean sendAllOrder(){
        
        Helper<Order> oh = new Helper<Order>(context, new Order());
        Adapter db = oh.getAdapter();
        
        DataSet rq = new DataSet("rq");
        
        DataTable orderTbl = new DataTable("Order");
        DataTable orderDTtbl = new DataTable("OrderDetail");
        DataTable staffTbl = new DataTable("Staff");
        // Stock gets no rows here but is still added to the request.
        DataTable stockTbl = new DataTable("Stock");
        
        try {
            
            // Only orders still in Normal status are picked, so orders already marked ServerSaved
            // are not sent again.
            ArrayList<Order> orders =  oh.findRows(db, "status = '"+OrderStatus.Normal.ordinal()+"'");
            
            // Having nothing to send returns true.
            if(orders.size() == 0) return true;
            
            DataRow row = new DataRow();
            Staff staff = AllHelper.getCurrentStaff(context);
            // The staff check comes after the query but before any row is built, so with no
            // registered staff nothing is sent and true is returned.
            if(staff == null){
                main.ToastMsg("Бүртгэл хийгдээгүй байна",Toast.LENGTH_SHORT);
                return true;
            }
            row.setValue("ID", staff.ID);
            row.setValue("sVersion",2);
            staffTbl.addRow(row);
    
            for(Order o:orders){
                OrderHelper ohh = new OrderHelper(o, context);
                // Each order is reloaded through OrderHelper so that its outlet and details are
                // available; prices use that outlet.
                ohh.load();
                DataRow row1 = new DataRow();
                row1.setValue("ID", o.ID);
                row1.setValue("OutletsID",o.OutletsID);
                row1.setValue("OrderDate",DataSet.date2XmlString(o.OrderDate));
                row1.setValue("Version", o.Version);
                row1.setValue("PriceGroupID", o.PriceGroupID);
                
                orderTbl.addRow(row1);
                
                ArrayList<OrderDetailHelper> orderDetails = ohh.getOrderDetails();
                for(OrderDetailHelper odh:orderDetails){
                    DataRow row2 = new DataRow();
                    row2.setValue("OrderID",odh.getOrderDetail().OrderID);
                    row2.setValue("SKUID",odh.getOrderDetail().SKUID);
                    row2.setValue("Quantity",odh.getOrderDetail().Quantity);
                    row2.setValue("Price",odh.getProduct().getPrice(context, ohh.getOutlet()));
                    
                    orderDTtbl.addRow(row2);
                }
            }
            
        } finally {
            // The database is closed before the network call, so no handle stays open while
            // waiting on the server.
            db.close();
        }
        
        
        // The tables are added in this order: Staff, Order, OrderDetail, Stock.
        rq.addTable(staffTbl);
        rq.addTable(orderTbl);
        rq.addTable(orderDTtbl);
        rq.addTable(stockTbl);
        
        ConfigHelper helper = new ConfigHelper(context, ConfigHelper.keyIp);
        
        InetAddress IP;
        try {
            IP = InetAddress.getByName(helper.getValue());
        } catch (UnknownHostException e) {
            Toast.makeText(context, "IP хаяг буруу байна", Toast.LENGTH_SHORT).show();
            
            return false;
        }

        String requestString = rq.toXml();
        
        // Unlike OrderSend, this exchange blocks the calling thread and shows no progress dialog.
        tcpClient cl = new tcpClient(IP, ConfigHelper.ServerPort);
        
        try {
            String responseString = cl.send(requestString);
            DataSet responseDataset = new DataSet();
        
            responseDataset.readXml(responseString);
            if(responseDataset.tableCount() > 0){
                // Here the error text comes from the Text column of the first Error row, not from
                // a Code as in DataTransfer; with no rows the fixed fallback text is shown.
                if(responseDataset.hasTable("Error")){ //Хариуны алдаа
                    DataTable error = responseDataset.getTable("Error");
                    String SocketErrorMsg = "todorhoigui aldaa";
                    if(error.RowsCount() > 0) {
                        DataRow row = error.Rows().get(0);
                        String text = row.getValue("Text");
                        SocketErrorMsg = text;
                    }
                    main.ToastMsg(SocketErrorMsg);
                    return false;
                }
                // Orders are marked as saved before stock is written; each helper acts only if its
                // table is in the reply.
                updateOrder(responseDataset);
                updateStock(responseDataset);
            }
        } catch (SocketTimeoutException e) {
            // Failures are only shown as toasts; the orders stay in Normal status and are picked
            // up by the next call.
            main.ToastMsg("Хүлээлтийн хугацаа дууслаа.");
        
        } catch (DataSetXmlFormatException e) {
            e.printStackTrace();
            main.ToastMsg("Мэдээллийг хөрвүүлэхэд алдаа гарлаа. 33");
        } catch (SocketException e) {
            main.ToastMsg(e.getMessage());
        }
        
        // Every path that reaches the server ends here or returns false above, so a true result
        // only means that nothing was sent.
        return false;
    }
    DataTransferCallback sendAllOrderCallBack = new DataTransferCallback() {
        @Override
        public void transferFinished(DataSet rsDataset) {
            if(rsDataset.hasTable("Order")){
                DataTable oTbl = rsDataset.getTable("Order");
                if(oTbl.RowsCount() > 0){
                    Adapter db = new Adapter(context);
                    ContentValues values = new ContentValues();
                    values.put("status", OrderStatus.ServerSaved.ordinal());
                    db.close();
                    Toast.makeText(context, String.format("Нийт %s захиалга амжилттай хийгдлээ.",oTbl.RowsCount()), Toast.LENGTH_LONG).show();
                    return;
                }
            } 
            Toast.makeText(context,"Захиалгийн мэдээллийг сэрвэр хүлээн авсангүй", Toast.LENGTH_LONG).show();
            }};
    
            /**
             * Writes the Quantity of each Stock row in the reply into the product table's Stock
             * column for the matching SKUID, using one adapter for all rows; a reply with 4 rows
             * shows a toast with 4.
             */
            private void updateStock(DataSet rsDataset) {
                if(rsDataset.hasTable("Stock")){
                    DataTable tbl = rsDataset.getTable("Stock");
                    
                    Product p = new Product();
                    Adapter db = new Adapter(context);
                    for(DataRow row:tbl.Rows()){
                        String Quantity = row.getValue("Quantity");
                        String Sku = row.getValue("SKUID");
                        ContentValues values = new ContentValues();
                        values.put("Stock", Quantity);
                        db.update(p.getTableName(), values, "SKUID = " + DatabaseUtils.sqlEscapeString(String.valueOf(Sku)));
                    }
                    
                    db.close();
                    main.ToastMsg("Нийт "+tbl.RowsCount()+"-н бүтээгдэхүүн үлдэгдэл шичлэгдлээ");
                    
                }
            }
            
            /**
             * Marks every order ID listed in the reply as ServerSaved.
             */
            private void updateOrder(DataSet rsDataset) {
                if(rsDataset.hasTable("Order")){
                    DataTable oTbl = rsDataset.getTable("Order");
                    if(oTbl.RowsCount() > 0){
                        
                        Adapter db = new Adapter(context);
                        String OrderTblName = new Order().getTableName();
                        ContentValues values = new ContentValues();
                        // One ContentValues is reused for every row, because only the WHERE clause
                        // changes from row to row.
                        values. put("status", OrderStatus.ServerSaved.ordinal());
                        for(DataRow r:oTbl.Rows()){
                            
                            db.update(OrderTblName, values, "ID = " + DatabaseUtils.sqlEscapeString(String.valueOf(r.getValue("ID"))));
                            
                        }
                        db.close();
                        
                        
                    }
                    // The count toast is shown whenever the Order table is present, so a table
                    // with 0 rows shows 0 and no update is done.
                    main.ToastMsg(String.format("Нийт %s захиалга амжилттай хийгдлээ.",oTbl.RowsCount()));
                } 
            } 
}
