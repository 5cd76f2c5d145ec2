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
     * is returned and nothing is cached, so a later call tries again.
     */
    public Product getProduct() 
    {
    	if (product == null) 
    	{
    		product = new Product();
    		product.SKUID = getOrderDetail().SKUID;
    		Helper<Product> hp = new Helper<Product>(ad, product);
    		try {
	    		if (!hp.load()) return product = null;
    		} catch (ObjectValueException oex) {
    			return product = null;
    		}
    	}

    	return product;
    }
    
    public void setProduct(Product p) 
    {
    	product = p;
    }
}
