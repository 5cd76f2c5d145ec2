/*
 * Table row for a product type, holding a name keyed by String ID.
 */
package app.tables;

import java.lang.reflect.Field;

import oms2015.lib.db.TableBase;

public class ProductType extends TableBase {
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return this.getClass().getField("ID");
    }

    public String ID;
    public String Name;
}
