/*
 * Builds an order in memory and persists it together with its detail lines. applyOrderDetail keeps
 * one OrderDetailHelper per product SKUID, setOutlet supplies the outlet, and save either inserts
 * a new order or updates a loaded one, then rewrites every detail row. load works in reverse,
 * filling the order, its details and its outlet from the database. A static current order lets
 * callers share one OrderHelper, while the aggregate and bulk-delete methods act on all stored
 * orders.
 */
package app.tables.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import app.tables.Order;
import app.tables.OrderDetail;
import app.tables.Outlet;
import app.tables.OutletStatus;
import app.tables.Product;
import app.tables.tempOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;
import oms2015.lib.db.ObjectValueException;

public class OrderHelper {
	public static enum OrderStatus {
		Normal, ServerSaved
	}

	/**
	 * Set by the first constructor, so the Order and OrderDetail helpers are built only once per
	 * process; later instances skip that step.
	 */
	private static boolean isRunning = false;
	/**
	 * Keyed by SKUID, so each product has at most one detail line.
	 */
	Hashtable<String, OrderDetailHelper> orderDetails = new Hashtable<String, OrderDetailHelper>();
    private Order order;
    Context context;
	private Outlet _outlet;
	private static OrderHelper _order;

    public OrderHelper(Order order, Context context){
        this.order = order;
        this.context = context;
        if (!isRunning) {
        	new Helper<Order>(context, order);
        	new Helper<OrderDetail>(context, new OrderDetail());
        	isRunning = true;
        }
    }

    public Order getOrder(){
        return this.order;
    }
    
    public void applyOrderDetail(Product p, double quantity) {
    	OrderDetailHelper od = orderDetails.get(p.SKUID);
    	if (od == null) {
    		od = new OrderDetailHelper(new OrderDetail(), context);
    		od.setProduct(p);
    		od.getOrderDetail().SKUID = p.SKUID;
    		orderDetails.put(od.getOrderDetail().SKUID, od);
    	}
    	
    	// Quantity is overwritten, not added: applying 2 and then 3 of one SKU leaves 3.
    	od.getOrderDetail().Quantity = quantity;
    }
    
    public ArrayList<OrderDetailHelper> getOrderDetails() {
		// Returns a new list, so callers can remove details while iterating it. The order follows
		// Hashtable iteration, not insertion.
		return new ArrayList<OrderDetailHelper>(orderDetails.values());
    }
    
    public OrderDetailHelper getOrderDetail(Product p) {
    	return orderDetails.get(p.SKUID);
    }
    
    public void removeOrderDetail(Product p) {
    	orderDetails.remove(p.SKUID);
    }
    
    public Outlet setOutlet(Outlet outlet) {
    	return (_outlet = outlet);
    }
    
    public Outlet getOutlet() {
    	return _outlet;
    }
    
    public static OrderHelper setCurrentOrder(OrderHelper order) {
    	return (_order = order);
    }
    
    public static OrderHelper currentOrder(Context context) {
    	// Throws NullPointerException if setCurrentOrder has not been called; otherwise it rebinds
    	// the shared order to the caller's context.
    	_order.context = context;
    	return _order;
    }
    
    public boolean save() 
    {
    	// A loaded order is updated with a bumped Version; any other order gets a new ID and is
    	// inserted.
    	return order.isLoaded() ? update() : insert();
    }
    
    public String newOID() {
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
    	ConfigHelper conf = new ConfigHelper(context, ConfigHelper.VersionOrderID);
    	// The counter comes from the VersionOrderID config. A missing or 0 value starts at
    	// StartOrderID, and the next value is stored right away, so each call uses up one number.
    	int OrderId = conf.getVersion();
    	if (OrderId == 0) OrderId = ConfigHelper.StartOrderID;
    	conf.setVersion(OrderId + 1);
    	// For example, staff 7 with counter 1000 gives 7-yyMMddHHmmss-01000. %05d pads to five
    	// digits, and larger counters print in full.
    	return new StringBuilder(String.valueOf(AllHelper.getCurrentStaff(context).ID)).append("-").append(dateFormat.format(new Date())).append("-").append(String.format("%05d", OrderId)).toString(); 
    }
    
    private boolean insert() 
    {
    	order.ID = newOID();
    	order.OrderDate = new Date();
    	// insert needs setOutlet to have been called first, since the outlet supplies OutletsID
    	// and PriceGroupID.
    	order.OutletsID = getOutlet().ID;
    	order.status = OrderStatus.Normal.ordinal();
    	order.Version = 0;
    	order.PriceGroupID = getOutlet().PriceGroupID;
    	// Marks the outlet status as hasOrder before the order row is written.
    	OutletStatus.setStatus(getOutlet(), OutletHelper.Status.hasOrder.ordinal(), context);
    	Helper<Order> h = new Helper<Order>(context, order);
    	Adapter db = h.getAdapter();
    	// The order row and its detail rows share one adapter. An ObjectValueException from either
    	// returns false, and finally closes the adapter in every case.
    	try {
    		h.save(db);
	    	addProductDetail(db);
    	} catch (ObjectValueException ex) {
    		return false;
    	} finally {
    		db.close();
    	}
    	
    	return true;
    }
    
    private boolean update() 
    {
    	// Version rises on each save of a loaded order, so every update stores a higher Version
    	// than the one before.
    	order.Version++;
    	Helper<Order> h = new Helper<Order>(context, order);
    	Adapter db = h.getAdapter();
    	try {
    		h.save(db);
	    	addProductDetail(db);
    	} catch (ObjectValueException ex) {
    		return false;
    	} finally {
    		db.close();
    	}

    	return true;
    }
    
    private void addProductDetail(Adapter db) throws ObjectValueException 
    {
    	Helper<OrderDetail> hOD = new Helper<OrderDetail>(context, new OrderDetail());
        // All stored detail rows for this order are deleted first, so the saved lines match the
        // in-memory table exactly, including products removed from it.
        hOD.delete(db, "OrderID = " + DatabaseUtils.sqlEscapeString(String.valueOf(order.ID)));
        for (OrderDetailHelper od :getOrderDetails()) 
        {
        	// Each line is stamped with the order ID, which on insert was only just assigned by
        	// newOID.
        	od.getOrderDetail().OrderID = order.ID;
        	hOD.setObject(od.getOrderDetail());
        	hOD.insert(db);
        }
    }
    public void load() {
        Helper<Order> h = new Helper<Order>(context, this.getOrder());
        // The order is read by its ID; its detail rows are then read by OrderID, and the outlet by
        // the loaded OutletsID.
        h.load("`ID` = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getOrder().ID)));

        Helper<OrderDetail> hod = new Helper<OrderDetail>(context, new OrderDetail());
        ArrayList<OrderDetail> ods = hod.findRows("`OrderID` = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getOrder().ID)));
        // A fresh table discards any lines applied before load.
        orderDetails = new Hashtable<String, OrderDetailHelper>();
        for (OrderDetail od : ods){
            orderDetails.put(od.SKUID, new OrderDetailHelper(od, this.context));
        }

		_outlet = new Outlet();
		_outlet.ID = getOrder().OutletsID;
		Helper<Outlet> oh = new Helper<Outlet>(context, _outlet);
		oh.load("`ID` = " + DatabaseUtils.sqlEscapeString(String.valueOf(_outlet.ID)));
    }

    /**
     * With no outlet, every line is only logged and the total stays 0. A detail whose product
     * fails to load adds nothing.
     */
    public double getTotal() {
        double sum = 0;
    	for (OrderDetailHelper od : getOrderDetails()) 
    	{
    		OrderDetail _od = od.getOrderDetail();
    		if(_outlet!=null && od.getProduct()!=null)
    			sum += _od.Quantity * od.getProduct().getPrice(context, _outlet);
    		else
    			Log.v("ferror","OrderHelper ->getTotal");
    	}
    	
    	return sum;
    }
	
    public float getAllTotal(){
		Adapter db = new Adapter (context);
		// Sums price times quantity over orders dated today, pricing each line by that order's
		// price group, so lines with no matching Price row add nothing.
		String sql = "SELECT sum( pr.price * od.quantity) as sum FROM orderDetail as od, omsOrder o , Price pr where od.OrderID=o.ID " +
				"   and o.PriceGroupID=pr.PriceGroupID and od.SKUID=pr.SKUID  and  Date(o.OrderDate)= date('now') ";
		Cursor c = db.select(sql);
		
		float ret = 0.0f;
		if (c.moveToFirst()) ret = c.getFloat(0);
		
		c.close();
		db.close();
		return ret;
	}
	public float getAllTotalCases(){
		Adapter db = new Adapter (context);
		// Gives the same sum as getAllTotal, written with explicit joins.
		String sql = "SELECT sum( pr.price * od.quantity) as sum FROM orderDetail as od INNER JOIN Price pr  " +
				"ON od.SKUID=pr.SKUID inner join omsOrder o on o.ID=od.OrderID and o.PriceGroupID=pr.PriceGroupID where  Date(OrderDate)= date('now') ";
		Cursor c = db.select(sql);
		
		float ret = 0.0f;
		if (c.moveToFirst()) ret = c.getFloat(0);
		
		c.close();
		db.close();
		return ret;
	}
	public float getAllTotalPieces(){
		Adapter db = new Adapter (context);
		// Same as getAllTotalCases but without the date filter, so it totals every stored order.
		String sql = "SELECT sum( pr.price * od.quantity) as sum FROM orderDetail as od INNER JOIN Price pr  " +
				"ON od.SKUID=pr.SKUID inner join omsOrder o on o.ID=od.OrderID and o.PriceGroupID=pr.PriceGroupID ";
		Cursor c = db.select(sql);
		
		float ret = 0.0f;
		if (c.moveToFirst()) ret = c.getFloat(0);
		
		c.close();
		db.close();
		return ret;
	}
	

	public void deleteAll()
	{
		Helper<Order> h = new Helper<Order>(context, this.getOrder());
		Adapter db = h.getAdapter();
		// The where clause "1" matches every row, so all orders and then all detail rows are
		// removed.
		h.delete(db, "1");

		Helper<OrderDetail> od = new Helper<OrderDetail>(context, new OrderDetail());
		od.delete(db, "1");
		db.close();
	}
	
	public void deleteAll(OrderStatus status) 
	{
		Helper<Order> h = new Helper<Order>(context, this.getOrder());
		Adapter db = h.getAdapter();
		
		// Orders are chosen by status ordinal, and each one is deleted together with its detail
		// rows through the shared adapter.
		ArrayList<Order> orders = h.findRows(db, "status = " + status.ordinal());
		for (Order o : orders) {
			delete(db, o);
		}
		db.close();
	}
	
	private void delete(Adapter db, Order o)
	{
        Helper<Order> h = new Helper<Order>(context, o);
        // Deletes the order row, then its detail rows, matched by the escaped ID.
        h.delete(db, "`ID` = " + DatabaseUtils.sqlEscapeString(String.valueOf(o.ID)));

        Helper<OrderDetail> hod = new Helper<OrderDetail>(context, new OrderDetail());
        hod.delete(db, "`OrderID` = " + DatabaseUtils.sqlEscapeString(String.valueOf(o.ID)));		
	}
	
	public void delete() 
	{
		Adapter db = new Adapter(context);
		delete(db, this.getOrder());
		db.close();
	}

	public boolean HasTempOrder() {
		Adapter db = new Helper<tempOrder>(context, new tempOrder()).getAdapter();
		tempOrder to = new tempOrder();
		String sql = "SELECT count(*) as c FROM %s WHERE `OutletID` = %s";
		// Counts tempOrder rows for the current outlet, so setOutlet must have been called first.
		Cursor c = db.select(String.format(sql, to.getTableName(), DatabaseUtils.sqlEscapeString(String.valueOf(getOutlet().ID))));
		boolean ret = false;
		if (c.moveToFirst()) {
			if (c.getInt(0) > 0) ret = true;
			else ret = false;
		}
		c.close();
		db.close();
		return ret;
	}
	public void clearTempOrder(){
		Adapter db = new Adapter(context);
		tempOrder to = new tempOrder();
		// Removes every tempOrder row for the current outlet.
		db.delete(to.getTableName(), String.format("`OutletID` = %s", DatabaseUtils.sqlEscapeString(String.valueOf(getOutlet().ID))));
		db.close();
	}
}
