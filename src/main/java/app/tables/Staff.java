/*
 * Table row for a login account with username, password, sync and schedule dates, GPS settings and
 * an allowed time window as android Time values.
 */
package app.tables;

import android.text.format.Time;

import java.lang.reflect.Field;
import java.sql.Date;

import oms2015.lib.db.TableBase;

public class Staff extends TableBase {
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException {
        return this.getClass().getField("ID");
    }

    public String ID;
    public String Usernm;
    public String Passwd;
    public Date lastSyncTime;
    public Time EnabledTimeFrameStart;
    public Time EnabledTimeFrameEnd;
    /**
     * These permission and GPS flags are held as Strings rather than booleans.
     */
    public String HasRightToTrack;
    public Date nextSchedule;
    public Date GpsPolledDate;
    public Date GpslastUploaded;
    public int gpsUpdateInterval;
    public String gpsPollEnabled;
    public String GPSTrackable;
    public String ForceTimeCorrection;
    public String HasRightToSeeSalesResult;
}
