/*
 * Computes a product's available stock and looks up its price. getStock subtracts the quantity
 * already ordered on Normal-status orders from the Product table's Stock. getPrice1 loads a Price
 * row by SKU and price group.
 */
package app.tables.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import app.tables.Price;

import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;

public class ProductHelper {
    private Context context;

    public ProductHelper(Context context){
        this.context = context;
    }

    public double getStock(String skuid){
        String sql = "SELECT SUM(OD.Quantity) as sum FROM OrderDetail as OD JOIN omsOrder as O ON OD.OrderID = O.ID WHERE OD.SKUID = %s AND O.status = '%s'";
        Adapter ad = new Adapter(this.context);
        // Only orders whose status equals the Normal ordinal count as reserved.
        Cursor c = ad.select(String.format(sql, DatabaseUtils.sqlEscapeString(String.valueOf(skuid)), OrderHelper.OrderStatus.Normal.ordinal()));

        double ordered = 0;
        if (c.moveToFirst()) ordered = c.getDouble(0);
        c.close();

        sql = "SELECT Stock FROM Product WHERE SKUID = %s";
        c = ad.select(String.format(sql, DatabaseUtils.sqlEscapeString(String.valueOf(skuid))));

        double stock = 0;
        if (c.moveToFirst()) stock = c.getDouble(0);
        c.close();
        ad.close();

        // For example, stock 50 with 12 ordered gives 38. A missing product row reads as stock 0,
        // so the result can be negative.
        return stock - ordered;
    }

    public double getPrice1(String SkuID,String priceGroupID){
    	Helper<Price> hp = new Helper<Price>(context, new Price());
    	// When no Price row loads for that SKU and price group, the method returns -20.0.
    	return (hp.load(String.format("SKUID = %s AND PriceGroupID = %s", DatabaseUtils.sqlEscapeString(String.valueOf(SkuID)), DatabaseUtils.sqlEscapeString(String.valueOf(priceGroupID))))) ? hp.getObject().Price : -20.0;
    }
}
