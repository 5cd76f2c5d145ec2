/*
 * Table row for outlet registration details keyed by String ID, carrying NewID, type, channel,
 * city, district, khoroo, contact, phone, coordinates, route day, version and an uploaded flag.
 */
package app.tables;

import java.lang.reflect.Field;

import oms2015.lib.db.TableBase;

public class OutletsInfo extends TableBase {

    public OutletsInfo() {
        super();
    }

    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException {
        return this.getClass().getField("ID");
    }

    public String OutletType;
    public String ID;
    public String NewID;
    public String Name;
    public String Address;
    public int version;
    public int khoroo;
    public String Channel;
    public String City;
    public String District;
    public String Contact;
    public String Phone;
    public double latitude;
    public double longitude;
    public int routeday;
    public boolean uploaded;



}
