/*
 * Holds one mutable value of type E, which is null until set is called.
 */
package oms.trashes;

public class TableColumn<E>
{
	private E _value = null;
		
	public E get()
	{
		return _value;
	}
	
	public void set(E value)
	{
		this._value = value;
	}
}
