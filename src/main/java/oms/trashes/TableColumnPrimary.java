/*
 * A column type that getColumnPrimary picks out by its type name; it adds no behaviour.
 */
package oms.trashes;

public class TableColumnPrimary<E> extends TableColumn<E>
{

}
