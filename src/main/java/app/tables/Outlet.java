/*
 * Table row for a sales outlet keyed by String ID; its PriceGroupID is what Product.getPrice uses
 * to pick the matching Price row.
 */
package app.tables;

import java.lang.reflect.Field;

import oms2015.lib.db.TableBase;

public class Outlet extends TableBase {
    public String ID;
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return this.getClass().getField("ID");
    }
    public String Name;
    public String PriceGroupID;
    public String Addr;
    public String Email;
    public String Phone;
    public int status;
}
