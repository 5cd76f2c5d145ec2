/*
 * Table row for a product keyed by SKUID, with names, descriptions, case size, stock and stock
 * limit; getPrice looks up its price for a given outlet.
 */
package app.tables;

import android.content.Context;
import android.database.DatabaseUtils;

import java.lang.reflect.Field;

import oms2015.lib.db.Helper;
import oms2015.lib.db.TableBase;

public class Product extends TableBase {
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return getClass().getField("SKUID");
    }

    public String SKUID;
    public String ShortName;
    public String FullName;
    public String ShortDesc;
    public String FullDesc;
    public double unitPerCase;
    public double LimitStock;
    public double Stock;
    public String defaultsupplier;

    /**
     * Loads the Price row whose SKUID and PriceGroupID match this product and the outlet's price
     * group; when none matches, the fixed fallback -13.0 is returned instead.
     */
    public double getPrice(Context ad, Outlet outlet) {
        double rtn = -13.0; // Үнэ олдсонгүй
        Helper<Price> hp = new Helper<Price>(ad, new Price());
        // String.valueOf turns a null ID into the text "null", so a null SKUID or PriceGroupID is
        // escaped and matched as that literal rather than throwing.
        if ( hp.load("SKUID = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.SKUID))
                + " AND PriceGroupID = " + DatabaseUtils.sqlEscapeString(String.valueOf(outlet.PriceGroupID))) ) {
            Price pc = hp.getObject();
            rtn = pc.Price;
        }
        return rtn;
    }
}
