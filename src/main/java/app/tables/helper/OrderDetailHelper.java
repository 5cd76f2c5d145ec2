package app.tables.helper;

import android.content.Context;

import app.tables.OrderDetail;
import app.tables.Product;

import oms2015.lib.db.Helper;
import oms2015.lib.db.ObjectValueException;

public class OrderDetailHelper {
    private OrderDetail orderDetail;
    private Context ad;
    private Product product;

    public OrderDetailHelper(OrderDetail od, Context ad){

        this.orderDetail = od;
        this.ad = ad;
    }

    public OrderDetail getOrderDetail(){
        return this.orderDetail;
    }
    public double getTotalPrice1(){
        return 0.0;
    }
    
    /**
     * Loads the product by this detail's SKUID on first use and caches it. If the load fails, null
     * is returned but the unloaded object stays cached, so later calls return it without loading
     * again.
     */
    public Product getProduct() 
    {
    	if (product == null) 
    	{
    		product = new Product();
    		product.SKUID = getOrderDetail().SKUID;
    		Helper<Product> hp = new Helper<Product>(ad, product);
    		try {
	    		if (!hp.load()) return null;
    		} catch (ObjectValueException oex) {
    			return null;
    		}
    	}

    	return product;
    }
    
    public void setProduct(Product p) 
    {
    	product = p;
    }
}
