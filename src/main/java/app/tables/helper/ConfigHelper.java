/*
 * Reads and writes keyed configuration values through a Config row, caching each value in a static
 * map that every instance shares. An instance is bound to one key when it is constructed. getValue
 * checks the cache first and loads from the database only on a miss, while setValue updates the
 * cache and then saves. Version values are stored as decimal strings. The class also holds
 * process-wide static coordinates, a server address and a staff ID.
 */
package app.tables.helper;

import android.content.Context;

import app.tables.Config;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import oms2015.lib.db.Helper;
import oms2015.lib.db.ObjectValueException;

public class ConfigHelper 
{
	 public static final int keyIp = 60 ;
	 public static final int VersionOutlet = 70 ;
	 public static final int VersionProduct = 71 ;
	 public static final int VersionOrderID = 72 ;
	 public static final int VersionOutletStatus = 73 ;
	 public static final int VersionProductType = 74 ;
	 public static final int VersionPrice = 75 ;
	 public static final int VersionRoute = 76 ;
	 public static final int VersionRouteDetail = 77 ;
	
	 
	 public int IndexGpsLogger=1;
	 
	 
	 public static final int StartOrderID = 1000 ;
	 public static final int ServerPort = 20209 ;
	
	 public static String GPRS_IP = "127.0.0.1";
	 public double longitude=0.0;
	 public double latitude=0.0;
	 public static double Latitude=0.0;
	 public static double Longitude=0.0;
	 public  static String StaffID=null;
	// cached config values by key
	private static HashMap<Integer, String> data = new HashMap<Integer, String>();
	
	Helper<Config> hp;
	
	public ConfigHelper(Context ad, int key)
	{
		Config conf = new Config();
		conf.ckey = key; 
		hp = new Helper<Config>(ad, conf);
		
	}
	public void setCoordinate(double lat,double lon){
		longitude=lon; latitude=lat;
		// Copies the fix into the static fields so code without this instance can read the latest
		// coordinates.
		Latitude=latitude;
		Longitude=longitude;
		
		
	}
	
	public String getValue() 
	{
		// A failed or throwing load is ignored, and whatever value the Config object then holds is
		// cached. A null value is stored as null, so a later call misses again and reloads.
		String v = data.get(hp.getObject().ckey);
		if (v == null)
		{
			try {
				hp.load();
			} catch (ObjectValueException e) {
			}
			data.put(hp.getObject().ckey, v = hp.getObject().value);
		}
		
		return v;
	}
	
	public int getVersion()
	{
		String val = getValue();
		// A missing value reads as version 0; a stored value that is not a whole number makes
		// Integer.valueOf throw NumberFormatException.
		return (val == null) ? 0 : Integer.valueOf(val);
	}
	
	public boolean setVersion(int version) 
	{
		return setValue(String.valueOf(version));
	}
	public boolean setGpsID(int Index) 
	{
		IndexGpsLogger=Index;
		
		return true;
	}
	public boolean setValue(String value) 
	{
		boolean ret = false;
        Config ob    = hp.getObject();
        String v = data.get(ob.ckey);
		// Writing the value already cached returns false without saving. A null value always goes
		// on to the save.
		if (value != null && value.equals(v)) return ret;
		
		data.put(ob.ckey, ob.value = value);
		try {
			return hp.save();
		} catch (ObjectValueException ex ) {
		}
		
		return ret;
	}

    public static SimpleDateFormat getDateFormater() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
