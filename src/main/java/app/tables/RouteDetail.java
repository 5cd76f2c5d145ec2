/*
 * Table row placing an outlet on a route, with a day number and a visit Sequence, keyed by String
 * ID.
 */
package app.tables;

import java.lang.reflect.Field;

import oms2015.lib.db.TableBase;

public class RouteDetail extends TableBase {
    @Override
    protected Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return this.getClass().getField("ID");
    }

    public String ID;
    public String RouteID;
    public String OutletsID;
    public int Day;
    public int Sequence;
}
