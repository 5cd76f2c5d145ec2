/*
 * Maps one TableBase object to a row of the table named after its class, building SQL from the
 * object's public fields for load, save, insert, update and delete. Variants without an Adapter
 * argument open one, call the Adapter variant, and close it. Callers that pass their own Adapter
 * keep ownership of it. Rows are matched through getPriWhere. The constructor runs initDB, which
 * creates the table the first time each table name is used in the process.
 */
package oms2015.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class Helper<T extends TableBase>
{
	private Context context;
	
	private T _obj;
	
	public Helper(Context context, T obj)
	{
		this.context = context;
		_obj = obj;
		initDB();
	}
	
	/**
	 * Every operation goes through here, so a null object makes each of them throw
	 * NullPointerException.
	 */
	public T getObject()
	{
		if(_obj == null) throw new NullPointerException();
		return _obj;
	}
	
	public void setObject(T ob)
	{
		_obj = ob;
	}
	
	/**
	 * Returns a new Adapter on each call; the caller closes it.
	 */
	public Adapter getAdapter()
	{
		return new Adapter(this.context);
	}
	
	public boolean load() throws ObjectValueException
	{
		Adapter db = new Adapter(context);
		boolean result = load(db);
		db.close();
		return result;
	}

	public boolean load(String selection)
	{
		Adapter db = new Adapter(context);
		boolean result = load(db, selection);
		db.close();
		return result;
	}
	
	public boolean load(Adapter db) throws ObjectValueException
	{
		return load(db, getPriWhere());
	}
	
	/**
	 * Only the first matching row is copied into the object; false means no row matched and the
	 * object is unchanged.
	 */
	public boolean load(Adapter db, String selection)
	{
		T ob = getObject();
		Cursor c = db.select(ob.getTableName(), ob.getColumnNames(), selection);
		if (c.moveToFirst())
		{
			cursor2object(c, ob);
			c.close();
			return true;
		} else
		{
			c.close();
			return false;
		}
	}
	
	public boolean save() throws ObjectValueException
	{
		Adapter db = new Adapter(context);
		boolean result = save(db);
		db.close();
		return result;
	}
	
	/**
	 * A loaded object is only updated. Otherwise the object is updated if a row already matches
	 * and inserted if none does, so save also covers an object built by hand for an existing row.
	 */
	public boolean save(Adapter db) throws ObjectValueException
	{
		T o = getObject();
		if (o.isLoaded())
		{
			return update(db);
		} else
		{
			if (update(db))
				return true;
			else
				return insert(db);
		}
	}
		
	public boolean insert(Adapter db) throws ObjectValueException
	{
		T ob = getObject();
		ContentValues values = ob.getContentValues();
		Field autoInc = ob.getAutoInc();
		// Removing the auto-increment column lets SQLite assign its value.
		if(autoInc != null)
			values.remove(autoInc.getName());
		// getContentValues puts one entry per column even when the value is null, so this throws
		// only when the object has no column besides the auto-increment one.
		if (values.size() == 0) throw new ObjectValueException("Insert hiihgesen chi object buh utga null bna");
		// A failed insert returns -1, which gives false.
		return db.insert(ob.getTableName(), values) > 0;
	}
	
	public int update(Adapter db, String selection) throws ObjectValueException
	{
		T ob = getObject();
		ContentValues values = ob.getContentValues();
		if (values.size() == 0) throw new ObjectValueException("Update hiihgesen chi object buh utga null bna");
		return update(db, values, selection);
	}
	
	public int update(Adapter db, ContentValues values, String selection)
	{
		T ob = getObject();
		return db.update(ob.getTableName(), values, selection);
	}
	
	public boolean update(Adapter db) throws ObjectValueException
	{
		// True when at least one row changed.
		return update(db, getPriWhere()) > 0;
	}
	
	public int delete(Adapter db, String selection)
	{
		T ob = getObject();
		return db.delete(ob.getTableName(), selection);
	}
	
	public boolean delete(Adapter db) throws ObjectValueException
	{
		return delete(db, getPriWhere()) > 0;
	}
	
	private String getPriWhere() throws ObjectValueException
	{
		T ob = getObject();
		return getPriWhere(ob);
	}
	
	/**
	 * The primary key alone is used when it has a value; otherwise every non-null column is ANDed,
	 * as read when the object was loaded.
	 * For example, name "ab" and qty 3 give "(name = 'ab') AND (qty = '3')".
	 */
	public String getPriWhere(T ob) throws ObjectValueException
	{
		Field pri = ob.getPrimary();
		String w = "";
		Object value;
		if (pri != null)
		{
			// An int or double key is boxed and is never null, so such a key always takes this
			// branch; for example, id 0 gives "id = '0'".
			value = ob.getValue(pri);
			if (value != null) {
				// quotes inside values are doubled so they stay inside the SQL literal
				w = String.format("%s = '%s'", pri.getName(), String.valueOf(ob.getValue(pri)).replace("'", "''"));
				return w;
			}
		}
		// A loaded row is matched by the values it was read with, not by ones changed since.
		if (ob.isLoaded() && ob.loadedWhere != null)
			return ob.loadedWhere;
		Field[] fields = ob.getColumnFields();
		String and = "";
		// int and double fields are never null, so they always join the clause; for example, qty 0
		// adds "(qty = '0')".
		for (Field f : fields) {
			value = ob.getValue(f);
			if (value != null)
			{
				w += and;
				w += String.format("(%s = '%s')", f.getName(),
						ob.getValue(f).toString().replace("'", "''"));
				and = " AND ";
			}
		}
		if (w.length() == 0)throw new ObjectValueException("object buh utga null bna");
		return w;
	}
	public ArrayList<T> findRows(String selection)
	{
		Adapter ad = new Adapter(this.context);
		ArrayList<T> result = findRows(ad, selection);
		ad.close();
		return result;
	}
	
	public ArrayList<T> findRows(String selection, String orderBy)
	{
		Adapter ad = new Adapter(this.context);
		ArrayList<T> result = findRows(ad, selection, orderBy);
		ad.close();
		return result;
	}
	
	public ArrayList<T> findRows(Adapter ad, String selection)
	{
		return findRows(ad, selection, null);
	}
	
	public ArrayList<T> findRows(Adapter ad, String selection, String orderBy)
	{
		// The held object serves only as a template for the table and column names; each row gets
		// its own new instance from newObject.
		T ob = getObject();
		ArrayList<T> ret = new ArrayList<T>();

		Cursor c = ad.select(ob.getTableName(), ob.getColumnNames(),
				selection, orderBy);
		if (c.moveToFirst()) {
			do {
				ret.add(cursor2object(c, (T) ob.newObject()));
			} while (c.moveToNext());
		}
		c.close();
		return ret;
	}
	
	public T cursor2object(Cursor c, T ob)
	{
		Field[] fields = ob.getColumnFields();
		for (Field f : fields) {
			ob.ValueFromCursor(c, f);
		}
		// This is cleared first because getPriWhere returns loadedWhere for a loaded object, which
		// would otherwise keep the clause from an earlier load.
		ob.loadedWhere = null;
		try
		{
			// Built after every field is filled, so it matches the row as read; if no column has a
			// value, it stays null.
			ob.loadedWhere = getPriWhere(ob);
		} catch (ObjectValueException e)
		{
		}
		// Marks the object so that save updates it rather than trying an insert.
		ob.setLoaded(true);
		return ob;
	}
	
	//DataBase================
	private static Hashtable<String, Boolean> hasTables = new Hashtable<String, Boolean>();
	
	/**
	 * The static hasTables records table names already checked in this process. Once a name is
	 * recorded, it is not checked again.
	 */
	void initDB()
	{
		T ob = getObject();
		String tableName = ob.getTableName();
		Boolean is = hasTables.get(tableName);
		if(is == null)
		{
			Adapter ad = new Adapter(context);
			SQLiteDatabase db = ad.getWritableDatabase();
			String sql  = "SELECT name FROM sqlite_master WHERE type='table' AND name='%s'";
			Cursor c = db.rawQuery(String.format(sql, tableName), null);
			// No row in sqlite_master means the table does not exist yet.
			if(!c.moveToFirst())
			{
				createTable(db);
			}
			c.close();
			db.close();
			hasTables.put(tableName, true);
		}
	}
	
	/**
	 * Any type not listed, such as boolean or long, gets TEXT.
	 */
	private String FieldDBType(Field f)
	{
		Class<?> tp = f.getType();
		String dbType = "TEXT";
		if(tp.equals(String.class))
		{
			dbType = "TEXT";
		} else if(tp.equals(Date.class))
		{
			dbType = "TEXT";
		} else if(tp.equals(int.class))
		{
			dbType = "INTEGER";
		} else if(tp.equals(double.class))
		{
			dbType = "REAL";
		}
		return dbType;
	}
	
	private void createTable(SQLiteDatabase db)
	{
		T ob = getObject();
		String tableName = ob.getTableName();
		String sql = String.format("CREATE TABLE IF NOT EXISTS %s", tableName);
		
		Field[] fields = ob.getColumnFields();
		Field pri = ob.getPrimary();
		Field aInc = ob.getAutoInc();
		String[] columns = new String[fields.length];
		
		for(int i=0; i<fields.length; i++)
		{
			Field f = fields[i];
			// For an int field that is both primary key and auto-increment, this gives "`id`
			// INTEGER PRIMARY KEY AUTOINCREMENT". SQLite accepts AUTOINCREMENT only on an INTEGER
			// PRIMARY KEY, so the auto-increment field has to be that int key.
			columns[i] = String.format("`%s` %s %s %s", f.getName(), FieldDBType(f), pri == null ? "" : pri.equals(f) ? "PRIMARY KEY" : "", aInc == null ? "" : aInc.equals(f) ? "AUTOINCREMENT" : "");
		}
		
		String AsImplodedString = "";
		if( 0 != columns.length )
	    {
			StringBuffer sb = new StringBuffer();
			sb.append(columns[0]);
			for(int i=1; i<columns.length; i++)
			{
				sb.append(",");
				sb.append(columns[i]);
			}
			AsImplodedString = sb.toString();
	    }		
		
		// For example: CREATE TABLE IF NOT EXISTS Orders (`id` INTEGER PRIMARY KEY
		// AUTOINCREMENT,`name` TEXT  ).
		String fullSQL = String.format("%s (%s)", sql, AsImplodedString);
		Log.v("CREATE TABLE", fullSQL);
		db.execSQL(fullSQL);
	}
	//DataBase================ END
}
