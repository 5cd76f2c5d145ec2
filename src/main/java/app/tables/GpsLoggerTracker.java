package app.tables;

import java.lang.reflect.Field;
import java.util.Date;

import oms2015.lib.db.TableBase;

/**
 * Table row for a tracked position as received with server time, keyed by String ID, carrying
 * staff name, route code and group alongside the coordinates and customer visit data.
 */
public class GpsLoggerTracker extends TableBase {
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return this.getClass().getField("ID");
    }

    public String ID;
    public double latitude;
    public double longitude;
    public double altitude;
    public int tz;
    public Date timestamp;
    public Date ServerCurrentTime;
    /**
     * checkpoint is an int here, whereas GpsLogger stores it as a boolean.
     */
    public int checkpoint;
    public String StaffID;
    public String CustomerId;
    public int CustomerVisitStatus;
    public boolean hasOrder;
    public String Route_code;
    public String cr_group;
    public String StaffName;
}
