/*
 * Table row giving one SKU's price within a price group, keyed by its own String ID.
 */
package app.tables;

import java.lang.reflect.Field;

import oms2015.lib.db.TableBase;

public class Price extends TableBase {
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return getClass().getField("ID");
    }

    public String ID;
    public String SKUID;
    public double Price;
    public String PriceGroupID;
}
