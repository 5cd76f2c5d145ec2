/*
 * Lists the outlets on the current route: those scheduled for the route's day in visit sequence,
 * or those on any other day sorted by name. getSelectCursor resolves the route through AllHelper
 * and formats the escaped route ID and the day into the SQL. It then maps each joined row to an
 * Outlet. With no current route it returns null; with no matches it returns an empty list.
 */
package app.tables.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import app.tables.Outlet;
import app.tables.Route;

import java.util.ArrayList;

import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;

public class OutletHelper
{
	public enum Status{
		Normal, hasOrder,noOrder, isLocked
	}
	
	private Context context;
	Helper<Outlet> hp;
	
	public OutletHelper(Context context) {
		this.context = context;
	}

	private ArrayList<Outlet> getSelectCursor(String sql)
	{
		ArrayList<Outlet> ret;
		Route route = AllHelper.getCurrentRoute(context);
    	if (route == null) {
    		ret = null;
    	}
    	else {
        	int day = route.getDay();
        	Helper<Outlet> hp = new Helper<Outlet>(context, new Outlet());
            Adapter db = hp.getAdapter();
            // The route ID is escaped into an SQL string literal, while the SQL quotes the day
            // itself; for example, route 5 on day 2 gives RD.RouteID = '5' AND RD.Day = '2'.
            Cursor c = db.select(String.format(sql, DatabaseUtils.sqlEscapeString(String.valueOf(route.ID)), day));
            
            ret = new ArrayList<Outlet>();
            if (c.moveToFirst())
            {
            	do
                {
                	ret.add(hp.cursor2object(c, new Outlet()));
                } while(c.moveToNext());
            }
            c.close();
            db.close();
    	}
	    			    	
	    return ret;
	}
	
	public ArrayList<Outlet> getOutletsDefault() 
	{
		String sql = "SELECT O.* FROM RouteDetail as RD JOIN Outlet as O ON RD.OutletsID = O.ID WHERE RD.RouteID = %s AND RD.Day = '%s' ORDER BY RD.Sequence ASC";
		return getSelectCursor(sql);
	}
	
	public ArrayList<Outlet> getOutletsOther() 
	{
		// An outlet listed on several other days appears once for each matching RouteDetail row,
		// because the join is not de-duplicated.
		String sql = "SELECT O.* FROM RouteDetail as RD JOIN Outlet as O ON RD.OutletsID = O.ID WHERE RD.RouteID = %s AND RD.Day != '%s' ORDER BY O.Name ASC";
		return getSelectCursor(sql);
	}
}
