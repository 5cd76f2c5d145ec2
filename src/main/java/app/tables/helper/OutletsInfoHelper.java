/*
 * Loads every OutletsInfo row ordered by ID as objects, provided a current route exists; without
 * one the result is null. Each call uses its own adapter and closes the cursor and the adapter
 * afterwards. The default and other lists run the same query.
 */
package app.tables.helper;

import android.content.Context;
import android.database.Cursor;

import app.tables.OutletsInfo;
import app.tables.Route;

import java.util.ArrayList;

import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;

public class OutletsInfoHelper
{
	public enum Status{
		Normal, hasOrder,noOrder, isLocked
	}
	
	private Context context;
	Helper<OutletsInfo> hp;
	
	public OutletsInfoHelper(Context context) {
		this.context = context;
	}

	private ArrayList<OutletsInfo> getSelectCursor(String sql)
	{
		ArrayList<OutletsInfo> ret;
		Route route = AllHelper.getCurrentRoute(context);
    	if (route == null) {
    		ret = null;
    	}
    	else {
        	int day = route.getDay();
        	Helper<OutletsInfo> hp = new Helper<OutletsInfo>(context, new OutletsInfo());
            Adapter db = hp.getAdapter();
            // The route ID and day are formatted in, but the query has no specifiers, so they have
            // no effect.
            Cursor c = db.select(String.format(sql, route.ID, day));
            
            ret = new ArrayList<OutletsInfo>();
            if (c.moveToFirst())
            {
            	do
                {
                	ret.add(hp.cursor2object(c, new OutletsInfo()));
                } while(c.moveToNext());
            }
            c.close();
            db.close();
    	}
	    			    	
	    return ret;
	}
	
	public ArrayList<OutletsInfo> getOutletsInfoDefault() 
	{
		String sql = "SELECT O.* FROM OutletsInfo O order by ID";
		return getSelectCursor(sql);
	}
	
	public ArrayList<OutletsInfo> getOutletsInfoOther() 
	{
		String sql = "SELECT O.* FROM OutletsInfo O order by ID";
		return getSelectCursor(sql);
	}
}
