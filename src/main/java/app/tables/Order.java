/*
 * Table row for an order keyed by String ID, with status, outlet, price group, order date and
 * version; it reports omsOrder as its table name.
 */
package app.tables;

import java.lang.reflect.Field;
import java.util.Date;

import oms2015.lib.db.TableBase;

public class Order extends TableBase {
    @Override
    public String getTableName() {
        return "omsOrder";
    }

    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return this.getClass().getField("ID");
    }

    public int status;
    public String ID;
    public String OutletsID;
    public String PriceGroupID;
    public Date OrderDate;
    public int Version;
}
