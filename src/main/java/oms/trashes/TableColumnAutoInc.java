/*
 * An Integer column type that getColumnAutoInc picks out by its type name.
 */
package oms.trashes;

public class TableColumnAutoInc extends TableColumnPrimary<Integer>
{

}
