/*
 * Table row linking a route code to an employee's name and phone, with sales and delivery flags
 * and GPS times held as java.sql.Date.
 */
package app.tables;

import java.lang.reflect.Field;
import java.sql.Date;

import oms2015.lib.db.TableBase;

public class RouteNstaff extends TableBase {
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return getClass().getField("ID");
    }

    public String ID;
    public String RouteCode;
    public String EmpName;
    public String EmpTel;
    public boolean isSales;
    public boolean isDelivery;
    public Date GpslastUpdated;
    public Date GpsPolledDate;
}
