/*
 * Table row for one recorded position: coordinates, altitude, accuracy, timestamp and time zone,
 * tagged with staff and customer IDs, visit status, an order flag and upload bookkeeping through
 * isuploaded and retries, keyed by a String ID.
 */
package app.tables;

import java.lang.reflect.Field;
import java.util.Date;

import oms2015.lib.db.TableBase;

public class GpsLogger extends TableBase {
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return this.getClass().getField("ID");
    }

    public String ID;
    public double latitude;
    public double longitude;
    public double altitude;
    public float accuracy;
    public int tz;
    public Date timestamp;
    public boolean checkpoint;
    public String StaffID;
    public String CustomerId;
    public boolean isuploaded;
    public int retries;
    public String TimeStampStr;
    public int CustomerVisitStatus;
    public boolean hasOrder;
}
