/*
 * Opens the application's SQLite database file through SQLiteOpenHelper and runs logged insert,
 * update, delete and query calls on it. onCreate and onUpgrade only log, so tables are created by
 * Helper.initDB. Each selection is the full WHERE text with no bound arguments. Every call goes
 * through getDB, which opens the writable database once per Adapter.
 */
package oms2015.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Adapter extends SQLiteOpenHelper
{
	private static final int Version = 1;
	private static final String DBName = "powersfa.db";
	
	
	private void log(String msg)
	{
		Log.v("DB =>", msg);
	}
	
	private void log(String table, String comm, String msg)
	{
		// For example, table Orders and command insert are logged as "insert(Orders)=>" followed
		// by the message.
		log(String.format("%s(%s)=>%s", comm, table, msg));
	}
	

	public Adapter(Context context)
	{
		super(context, DBName, null, Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		log("onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		log("onUpgrade");
	}
	
	SQLiteDatabase _db;
	
	/**
	 * The first call opens the writable database, and later calls return the same handle.
	 */
	public SQLiteDatabase getDB()
	{
		if(_db == null)
			_db = this.getWritableDatabase();
		
		return _db;
	}
	
	public int update(String table, ContentValues values, String selection)
	{
		log(table, "update", selection + "; update=" + values.toString());
		return getDB().update(table, values, selection, null);
	}
	
	public long insert(String table, ContentValues values)
	{
		log(table, "insert", values.toString());
		// SQLiteDatabase.insert returns the new row id, or -1 on failure.
		return getDB().insert(table, null, values);
	}
	
	public int delete(String table, String selection)
	{
		log(table, "delete", selection);
		return getDB().delete(table, selection, null);
	}
	
	
	public Cursor select(String table, String[] columns, String selection, String orderBy)
	{
		log(table, "select", selection);
		Cursor c;
		// With no selection, the query has no WHERE clause and returns every row.
		if (selection == "" || selection == null)
		{
			c = getDB().query(table, columns, null, null, null, null, orderBy);
		} else
		{
			c = getDB().query(table, columns, selection, null, null, null, orderBy);
		}
		return c;
	}
	
	public Cursor select(String table, String[] columns, String selection)
	{
		return select(table, columns, selection, null);
	}
	
	public Cursor select(String query)
	{
		log(query);
		return getDB().rawQuery(query, null);
	}
}
