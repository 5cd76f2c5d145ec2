/*
 * Checked exception that Helper throws when an object offers nothing to write or match.
 */
package oms2015.lib.db;

public class ObjectValueException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public ObjectValueException(String msg)
	{
		super(msg);
	}
}
