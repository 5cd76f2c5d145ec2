/*
 * Lazily loads the current staff record and the route tied to that staff's ID, caching both in
 * static fields shared across the process. getCurrentRoute calls getCurrentStaff first and returns
 * null if there is no staff. A failed load resets the cache to null, so the next call tries again.
 */
package app.tables.helper;

import android.content.Context;
import android.database.DatabaseUtils;

import app.tables.Route;
import app.tables.Staff;

import oms2015.lib.db.Helper;

public class AllHelper 
{
	
	private static Staff _staff;
	private static Route _route;
	
	public static Staff getCurrentStaff(Context ad) 
	{
		// The string "1" is passed as the load condition; the new Staff is assigned before loading
		// so the helper fills that object.
		if (_staff == null && !(new Helper<Staff>(ad, _staff = new Staff()).load( "1")))
		{
			_staff = null;
		}

		return _staff;
	}
	
	public static Route getCurrentRoute(Context ad)
	{
		if (_route == null) 
		{
			Staff staff = getCurrentStaff(ad);
			if (staff == null) return null;
			
			Helper<Route> hp = new Helper<Route>(ad, _route = new Route());
			if (!hp.load(String.format("StaffID = %s", DatabaseUtils.sqlEscapeString(String.valueOf(staff.ID)))))
			{
				_route = null;
			}
		}

		return _route;
	}
	
	public static String Double2String(double value) {
		return String.format("%.2f", value);
	}
}
