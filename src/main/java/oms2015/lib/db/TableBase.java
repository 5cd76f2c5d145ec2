/*
 * Base class for row objects, in which each public field whose name does not start with "_" is a
 * column, found by reflection. Values leave through getContentValues and come back from a query
 * cursor through ValueFromCursor. Date fields are converted with ConfigHelper's date formatter.
 * Subclasses name their primary-key and auto-increment fields by overriding _getPrimary and
 * _getAutoInc; the defaults return null, meaning there is none.
 */
package oms2015.lib.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.tables.helper.ConfigHelper;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;

public abstract class TableBase
{
	//static table
	private static Hashtable<String, Field[]> caches = new Hashtable<String, Field[]>();
	
	protected Field _getPrimary() throws SecurityException, NoSuchFieldException
	{
		return null;
	}
	
	private boolean isLoaded = false;
	
	// Set by Helper.cursor2object: the row's where clause as read, used when it has no key value.
	String loadedWhere;
	
	public Field getPrimary()
	{
		try
		{
			return _getPrimary();
		} catch (SecurityException | NoSuchFieldException e)
		{
			// A missing field surfaces as an unchecked NullPointerException carrying the table
			// name.
			throw new NullPointerException(String.format("%s Table-n primary key oldsongui", this.getTableName()));
		} 
	}
	
	protected Field _getAutoInc() throws SecurityException, NoSuchFieldException
	{
		return null;
	}
	
	public Field getAutoInc()
	{
		try
		{
			return _getAutoInc();
		} catch (SecurityException | NoSuchFieldException e)
		{
			throw new NullPointerException(String.format("%s Table-n primary key oldsongui", this.getTableName()));
		} 
	}
	public String getTableName()
	{
		return this.getClass().getSimpleName();
	}
	 
	/**
	 * Access and type errors are swallowed, so a value of the wrong type leaves the field
	 * unchanged.
	 */
	public void setValue(Field field, Object value)
	{
		try
		{
			field.set(this, value);
		} catch (IllegalArgumentException |
				IllegalAccessException e)
		{
		}
	}
	
	public Object getValue(Field field)
	{
		Object o;
		try
		{
			o = field.get(this);
		} catch (IllegalArgumentException |
				IllegalAccessException e)
		{
			o = null;
		}
		
		return o;
	}
	
	/**
	 * Needs an accessible no-argument constructor; otherwise it returns null.
	 */
	public TableBase newObject()
	{
		TableBase base;
		try
		{
			base = getClass().newInstance();
		} catch (IllegalAccessException |
				InstantiationException e)
		{
			base = null;
		}
		return base;
	}
	
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		Field fields[] = getColumnFields();
		for (Field f : fields)
		{
			Value2ContentValues(values, f, getValue(f));
		}
		return values;
	}
	
	public void Value2ContentValues(ContentValues values, Field f, Object value)
	{
		String date;
		if(f.getType().equals(Date.class)) {
			// A null date is stored as SQL NULL.
			date = value == null ? null : ConfigHelper.getDateFormater().format((Date)value);
			values.put(f.getName(), date);
		} else if(f.getType().equals(int.class))
		{
			// int and double fields always hold a value, so these casts never see null.
			values.put(f.getName(), (Integer) value);
		} else if(f.getType().equals(double.class))
		{
			values.put(f.getName(), (Double) value);
		} else if(f.getType().equals(boolean.class))
		{
			// stored as 1 or 0, and read back by ValueFromCursor
			values.put(f.getName(), (Boolean) value);
		} else
		{
			// Any other type is stored as its String.valueOf text; null is stored as SQL NULL.
			values.put(f.getName(), value == null ? null : String.valueOf(value));
		}
	}
	
	public void ValueFromCursor(Cursor c, Field field)
	{
		// A column missing from the cursor leaves the field unchanged; so does a field type not
		// handled below, such as long.
		int ind = c.getColumnIndex(field.getName());
		if (ind >= 0)
		{
			Class<?> tp = field.getType();
			if (tp.equals(String.class))
			{
				this.setValue(field, c.getString(ind));
			} else if (tp.equals(int.class))
			{
				this.setValue(field, c.getInt(ind));
			} else if (tp.equals(double.class))
			{
				this.setValue(field, c.getDouble(ind));
			} else if (tp.equals(boolean.class))
			{
				// Any nonzero integer reads as true.
				this.setValue(field, c.getInt(ind) != 0);
			} else if (tp.equals(Date.class))
			{
				try
				{
					Date date = c.isNull(ind) ? null : ConfigHelper.getDateFormater().parse(c.getString(ind));
					this.setValue(field, date);
				} catch (ParseException e)
				{
					// an unreadable date reads as no date, not as the field's earlier value
					this.setValue(field, null);
				}
			}
		}
	}
	
	public String[] getColumnNames()
	{
		Field[] fields = this.getColumnFields();
		String[] ret = new String[fields.length];
		for (int i=0; i<fields.length; i++)
		{
			ret[i] = fields[i].getName();
		}
		return ret;
	}
	
	/**
	 * The result is cached per class name, and the cached array itself is returned, so a change to
	 * it would affect every instance of that class.
	 */
	public Field[] getColumnFields()
	{
		Class<? extends TableBase> cls = this.getClass();
		Field[] retFields = caches.get(cls.getName());
		if(retFields == null)
		{
			// getFields includes inherited and static public fields, so a static field is a column
			// too unless its name starts with "_".
			Field fields[] = this.getClass().getFields();
			Field tmp[] = new Field[fields.length];
			int i=0;
			// public fields whose names start with "_" are not columns
			for(Field f: fields)
			{
				if(!f.getName().startsWith("_"))
				{
					tmp[i++] = f;
				}
			}
			// Copies the kept fields into an array of exact length.
			retFields = new Field[i];
			for(int j=0; j<i; j++)
			{
				retFields[j] = tmp[j];
			}
			caches.put(cls.getName(), retFields);
		}
		
		return retFields;
	}
	
	@Override
	public String toString()
	{
		// For example, "Orders[id=1; name=ab; ]".
		String st = this.getTableName() + "[";
		for(Field f: this.getColumnFields())
		{
			try
			{
				st += f.getName() + "=" + String.valueOf(f.get(this)) + "; ";
			} catch (IllegalArgumentException | IllegalAccessException e)
			{
				
			}
		}
		st += "]";
		return st;
	}
	
	public void setLoaded(boolean isLoaded)
	{
		this.isLoaded = isLoaded;
	}
	
	/**
	 * True after Helper.cursor2object has filled this object; Helper.save then only updates it.
	 */
	public boolean isLoaded()
	{
		return isLoaded;
	}
}
