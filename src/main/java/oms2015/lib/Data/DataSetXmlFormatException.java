/*
 * Checked exception that readXml throws on any parse or setup failure; it carries no message or
 * cause.
 */
package oms2015.lib.Data;

public class DataSetXmlFormatException extends Exception
{

}
