/*
 * Receives location broadcasts from a location poller and, when a fresh fix arrives, writes a
 * GpsLogger row for the current staff member. onReceive takes the location from the intent extras
 * and falls back to the last known location or an error message; only the fresh fix goes on to
 * InsertGpsLogging. That method checks the staff member's GPS tracking flag, fills every column of
 * the row and inserts it through a Helper adapter. Row IDs come from newID, which joins the staff
 * ID, the current time and a counter kept in config.
 */
package app.oms2015;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import app.tables.GpsLogger;
import app.tables.GpsLoggerTracker;
import app.tables.Staff;
import app.tables.helper.AllHelper;
import app.tables.helper.ConfigHelper;
import app.tables.helper.GpsLoggerHelper;
import app.tables.helper.GpsLoggerTrackerHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import oms2015.lib.Data.DataSet;
import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;
import oms2015.lib.db.ObjectValueException;

public class LocationReceiver extends BroadcastReceiver 
{
	GpsLogger gpslogger;
	Staff st;
	GpsLoggerHelper gpsHelper;
	Staff staff;
	/**
	 * Counter used by newID; zero means it has not yet been loaded from config.
	 */
	int GpsLoggerId = 0;
	ProgressDialog pd;
	GpsLoggerTrackerHelper gpsTrackerHelper;
	GpsLoggerTracker gpsTracker ;

    public void onReceive(Context context, Intent intent) 
    {
    	Bundle b = intent.getExtras();
    	
    	String msg;
    	// A fresh fix from the poller is the only case that is written to the GPS log.
    	Location loc = (Location)b.get("com.commonsware.cwac.locpoll.EXTRA_LOCATION");

    	if (loc == null) 
		{
			// On timeout the poller supplies the last known location instead, which is only
			// reported here and not stored.
			loc=(Location)b.get("com.commonsware.cwac.locpoll.EXTRA_LASTKNOWN");

			if (loc == null) 
			{
				msg=intent.getStringExtra("com.commonsware.cwac.locpoll.EXTRA_ERROR");
			}
			else
			{
				msg = "TIMEOUT, lastKnown=" + loc.toString();
			}
		}
		else
		{
			msg = loc.toString();
			InsertGpsLogging(loc);
			Log.v("LocationReceiver.java: ","inserting location info "+msg);
		}
    	if (msg==null)
    	Log.v("LocationReceiver.java","Failed to get location "+msg);
    }
    
    /**
     * Builds "staffID-yyMMddHHmmss-counter" with the counter zero-padded to five digits, so staff
     * ID 12 and counter 7 give "12-<timestamp>-00007". It stores counter+1 back to config so the
     * next load starts one higher.
     */
    public String newID() 
    {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
    	 
        ConfigHelper conf = new ConfigHelper(main.getContext(), ConfigHelper.VersionOrderID);
        int gpslogId = conf.IndexGpsLogger;

        // The counter is loaded from config only while the field is still zero.
        if (GpsLoggerId == 0)
        	GpsLoggerId = gpslogId;
        conf.setGpsID(GpsLoggerId+1);
        return AllHelper.getCurrentStaff(main.getContext()).ID +"-"+dateFormat.format(new Date()) + "-" + String.format("%05d", GpsLoggerId);
        
    }

    /**
     * Stores the location in the GPS log when the current staff is GPS trackable.
     */
	private void InsertGpsLogging(Location location) 
    {
     	new Helper<GpsLogger>(main.getContext(), new GpsLogger());
    	gpsHelper = new GpsLoggerHelper(main.getContext());
    	GpsLogger gl = new GpsLogger();
		staff = AllHelper.getCurrentStaff(main.getContext());
		// Locations are logged only for staff members whose GPSTrackable flag contains "Y"; other
		// staff members are skipped silently.
		if (staff.GPSTrackable.contains("Y"))
		{
			Log.v("Inserting GPS log ", " GPS Trackable =  " + staff.GPSTrackable +" Lat: " + location.getLatitude() + " Lon: " + location.getLongitude());
			
			String TempID = newID();
			Date tempDate = new Date();
			
			gl.ID=TempID;
			
			gl.timestamp=tempDate;
			gl.TimeStampStr = DataSet.date2XmlString(tempDate);
			gl.tz=8;
			gl.CustomerId="";
			gl.latitude= location.getLatitude();
			gl.StaffID=staff.ID;
			gl.longitude= location.getLongitude();
			gl.altitude= location.getAltitude();
			// New rows start as not uploaded with zero retries.
			gl.isuploaded=false;
			gl.retries=0;
			gl.CustomerVisitStatus=0;
			gl.hasOrder=false;
			gl.checkpoint=false;
			Log.v("GPS log: ","Recording ");
			Helper<GpsLogger> h = new Helper<GpsLogger>(main.getContext(), gl);
			Adapter db = h.getAdapter();
			// If the insert throws ObjectValueException, it is logged and the row is dropped, and
			// the finally block still closes the adapter.
			try {
				h.insert  (db);
			} catch (ObjectValueException e) {
				Log.e("LocationReceiver.java", "GPS log not stored: " + e.getMessage());
				return;
			} finally {
				db.close();
			}
		}
	}
}
