/*
 * Finds a subclass's column fields by reflection and caches the result per class name, so every
 * instance of a class shares one map. A field counts as a column when its type name contains
 * "TableColumn". The primary-key and auto-increment lookups each scan that map once per instance.
 * The constructor runs these lookups through initDB, so the cache is filled when the first
 * instance of a class is built.
 */
package oms.trashes;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Hashtable;

public abstract class Table
{
	//non stop table-uud
	private static Hashtable<String, Hashtable<String, Field>> caches = new Hashtable<String, Hashtable<String,Field>>();
	private boolean _primaryFieldChecked = false;
	private boolean _autoIncChecked = false;
	private Context context;
	
	public Table(Context context)
	{
		this.context = context;
		initDB();
	}
	
	private void initDB()
	{
		String tableName = getTableName();
		String sql = String.format("CREATE TABLE IF NOT EXISTS %s", tableName);
		
		Hashtable<String,Field> cols = getColumns();
		
		Field primary = getColumnPrimary();
		Field refAutoInc = getColumnAutoInc();
	}
	
	public abstract TableColumn<?>[] _getColumns();
	
	
	
	/**
	 * getColumns returns the cached inner map itself, so a change a caller makes to it shows up
	 * for every instance of that class.
	 */
	public Hashtable<String, Field> getColumns()
	{
		Hashtable<String,Field> retFields = caches.get(this.getClass().getName());
		if(retFields == null)
		{
			Field fields[] = this.getClass().getDeclaredFields();
			retFields = new Hashtable<String, Field>();
			
			for(Field f: fields)
			{
				// This is a substring test, so fields typed TableColumnPrimary or
				// TableColumnAutoInc are columns too.
				if(f.getType().toString().indexOf("TableColumn") > -1)
					retFields.put(f.getName(), f);
			}
			caches.put(this.getClass().getName(), retFields);
		}
		
		return retFields;
	}
	
	public Field getColumn(String name)
	{
		return getColumns().get(name);
	}
	
	private Field _primaryField = null;
	
	
	/**
	 * The checked flag ends the search after one pass even when no field matches, so later calls
	 * return null without scanning again.
	 */
	public Field getColumnPrimary()
	{
		if(!_primaryFieldChecked && _primaryField == null)
		{
			Hashtable<String, Field> cols = getColumns();
			
			// Hashtable order is unspecified, so if several fields match, which one is kept is not
			// fixed.
			for(Field f : cols.values())
			{
				if(f.getType().toString().indexOf("TableColumnPrimary") > -1)
				{
					_primaryField = f;
					break;
				}
			}
			_primaryFieldChecked = true;
		}
		return _primaryField;
	}
	
	private Field _autoInc = null;
	
	public Field getColumnAutoInc()
	{
		if(!_autoIncChecked && _autoInc == null)
		{
			Hashtable<String, Field> cols = getColumns();
			
			for(Field f : cols.values())
			{
				if(f.getType().toString().indexOf("TableColumnAutoInc") > -1)
				{
					_autoInc = f;
					break;
				}
			}
			_autoIncChecked = true;
		}
		return _autoInc;
	}
	
	
	public String getTableName()
	{
		return this.getClass().getSimpleName();
	}
}
