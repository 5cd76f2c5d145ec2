package app.tables;

import java.lang.reflect.Field;

import oms2015.lib.db.TableBase;

/**
 * Table row for one quantity of a SKU within an order reference, keyed by an int ID that is also
 * declared as the auto-increment field.
 */
public class OrderDetail extends TableBase {
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return this.getClass().getField("ID");
    }

    @Override
    protected Field _getAutoInc() throws SecurityException, NoSuchFieldException{
        return getClass().getField("ID");
    }
    public int ID;
    public String OrderID;
    public String SKUID;
    public double Quantity;
}
