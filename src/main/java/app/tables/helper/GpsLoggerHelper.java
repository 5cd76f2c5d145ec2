/*
 * Returns GpsLogger rows ordered by ID as objects, but only when a current route can be resolved;
 * without one, both queries return null instead of an empty list. Each call opens its own adapter,
 * then closes the cursor and the adapter before returning. The two public queries use identical
 * SQL.
 */
package app.tables.helper;

import android.content.Context;
import android.database.Cursor;

import app.tables.GpsLogger;
import app.tables.Route;

import java.util.ArrayList;

import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;

public class GpsLoggerHelper 
{
	public enum Status{
		trackOnly,hasOrder,noOrder, isLocked
	}
	
	private Context context;
	Helper<GpsLogger> hp;
	
	public GpsLoggerHelper(Context context) {
		this.context = context;
	}

	private ArrayList<GpsLogger> getSelectCursor(String sql)
	{
		ArrayList<GpsLogger> ret;
		Route route = AllHelper.getCurrentRoute(context);
    	if (route == null) {
    		ret = null;
    	}
    	else {
        	int day = route.getDay();
        	Helper<GpsLogger> hp = new Helper<GpsLogger>(context, new GpsLogger());
            Adapter db = hp.getAdapter();
            // The route ID and day are passed to String.format, but these queries have no
            // placeholders, so the SQL runs unchanged.
            Cursor c = db.select(String.format(sql, route.ID, day));
            
            ret = new ArrayList<GpsLogger>();
            // moveToFirst guards the do-while, so an empty result gives an empty list instead of
            // reading a missing row.
            if (c.moveToFirst())
            {
            	do
                {
                	ret.add(hp.cursor2object(c, new GpsLogger()));
                } while(c.moveToNext());
            }
            c.close();
            db.close();
    	}
	    			    	
	    return ret;
	}

	public ArrayList<GpsLogger> getGpsLoggerDefault() 
	{
		String sql = "SELECT O.* FROM GpsLogger O order by ID";
		return getSelectCursor(sql);
	}
	
	public ArrayList<GpsLogger> getGpsLoggerOther() 
	{
		String sql = "SELECT O.* FROM GpsLogger O order by ID";
		return getSelectCursor(sql);
	}
}
