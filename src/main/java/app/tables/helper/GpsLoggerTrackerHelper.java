/*
 * Loads GpsLoggerTracker rows ordered by ID and maps each cursor row to a GpsLoggerTracker object.
 * getSelectCursor first resolves the current route through AllHelper and returns null when there
 * is none; otherwise it returns a list, which is empty if the table has no rows. The cursor and
 * adapter are closed before returning. Both public methods run the same query.
 */
package app.tables.helper;

import android.content.Context;
import android.database.Cursor;

import app.tables.GpsLoggerTracker;
import app.tables.Route;

import java.util.ArrayList;

import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;

public class GpsLoggerTrackerHelper {
	public enum Status{
		trackOnly,hasOrder,noOrder, isLocked
	}
	
	private Context context;
	Helper<GpsLoggerTracker> hp;
	
	public GpsLoggerTrackerHelper(Context context) {
		this.context = context;
	}

	private ArrayList<GpsLoggerTracker> getSelectCursor(String sql)
	{
		ArrayList<GpsLoggerTracker> ret;
		Route route = AllHelper.getCurrentRoute(context);
    	if (route == null) {
    		ret = null;
    	}
    	else {
        	int day = route.getDay();
        	Helper<GpsLoggerTracker> hp = new Helper<GpsLoggerTracker>(context, new GpsLoggerTracker());
            Adapter db = hp.getAdapter();
            // The format arguments go unused because the SQL has no format specifiers.
            Cursor c = db.select(String.format(sql, route.ID, day));
            
            ret = new ArrayList<GpsLoggerTracker>();
            if (c.moveToFirst())
            {
            	do
                {
                	ret.add(hp.cursor2object(c, new GpsLoggerTracker()));
                } while(c.moveToNext());
            }
            c.close();
            db.close();
    	}
	    			    	
	    return ret;
	}

	public ArrayList<GpsLoggerTracker> getGpsLoggerDefault() 
	{
		String sql = "SELECT O.* FROM GpsLoggerTracker O order by ID";
		return getSelectCursor(sql);
	}
	
	public ArrayList<GpsLoggerTracker> getGpsLoggerOther() 
	{
		String sql = "SELECT O.* FROM GpsLoggerTracker O order by ID";
		return getSelectCursor(sql);
	}

}
