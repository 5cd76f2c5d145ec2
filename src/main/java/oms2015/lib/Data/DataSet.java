/*
 * Holds named tables of rows whose fields are all strings, writes them as XML, and reads such XML
 * back with a SAX handler. Each row is written as an element named after its table, with one child
 * element per field, all under a root element named by datasetName. readXml feeds a
 * DataSetXmlHandler that uses element depth to tell a row from a field. It adds rows to the tables
 * already held rather than replacing them.
 */
package oms2015.lib.Data;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DataSet {
	/**
	 * This is the name of the root element that toXml writes; readXml does not check the root's
	 * name.
	 */
	private String datasetName = "PowerSFA-data";

	Hashtable<String, DataTable> tables;

	public DataSet() {
		tables = new Hashtable<String, DataTable>();
	}

	public DataSet(String datasetName) {
		tables = new Hashtable<String, DataTable>();
		this.datasetName = datasetName;

	}

	public int tableCount() {
		return tables.size();
	}

	public void addTable(DataTable table) {
		// A table with the same name replaces the earlier one.
		tables.put(table.tableName, table);
	}

	/**
	 * Writes the date, a T, then the time of day, both in the default time zone; date2String uses
	 * a space instead of the T.
	 */
	public static String date2XmlString(Date date) {
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm:ss");
		return dateFormat1.format(date) + "T" + dateFormat2.format(date);
	}
	
	public static String date2String(Date date) {
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm:ss");
		return dateFormat1.format(date) + " " + dateFormat2.format(date);
	}

	public String toXml() {
		StringBuilder xml = new StringBuilder();
		xml.append(String.format(
				"<%s>", datasetName));
		// Tables follow Hashtable order, which is unspecified, so the order of tables in the
		// output is not fixed.
		for (DataTable table: tables.values()) {
			xml.append(table.writeXml());
		}
		xml.append(String.format("</%s>", datasetName));
		return xml.toString();
	}

	public class DataSetXmlHandler extends DefaultHandler
	{
		/**
		 * Depth of the element being opened: 0 at the root, 1 for a row element named after its
		 * table, 2 for a field inside that row.
		 */
		int level = 0;
		DataTable currentTable;
		DataRow currentRow;
		String currFieldValue = "";
		String currFieldName;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException
		{
			// For <Orders><id>5</id></Orders> inside the root, Orders opens at level 1 and selects
			// or creates table Orders. Then id opens at level 2 and starts a row, and "5" is
			// gathered by characters. Closing id stores id=5, and closing Orders adds the row.
			if (level == 1) // добавить таблицу
			{
				currentTable = getTable(localName);
				if (currentTable == null) {
					currentTable = new DataTable(localName);
					addTable(currentTable);
				}
			} else if (level == 2) // добавить строку
			{
				// The row is made at its first field, so every field of one row element fills the
				// same row until endElement hands it to the table.
				if (currentRow == null)
					currentRow = currentTable.newRow();
				// Clearing here drops whitespace gathered between fields, so only the text inside
				// this field is stored.
				currFieldValue = "";
				currFieldName = localName;
			}
			level++;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException
		{
			level--;
			// After the decrement, 1 means a row element just closed and 2 means a field just
			// closed.
			if (level == 1) {
				currentTable.addRow(currentRow);
				currentRow = null;
			} else if (level == 2) {
				currentRow.setValue(currFieldName, currFieldValue);
			}
		}

		@Override
		public void characters(char ch[], int start, int length)
				throws SAXException
		{
			// SAX may split one run of text over several calls, so the pieces are appended rather
			// than assigned.
			currFieldValue += new String(ch, start, length);
		}
	}

	/**
	 * An error raised partway through the parse leaves the rows already read in the tables.
	 */
	public void readXml(String xmlString) throws DataSetXmlFormatException
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// startElement's localName is filled only by a namespace-aware parser
		spf.setNamespaceAware(true);
		try {

			SAXParser sp;
		

			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// refuse external entities where the parser supports it
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
			}

			DataSetXmlHandler myXMLHandler = new DataSetXmlHandler();
			xr.setContentHandler(myXMLHandler);
			StringReader reader = new StringReader(xmlString);
			InputSource source = new InputSource(reader);

			xr.parse(source);

		} catch (IOException e) {
			// The cause is printed but not attached, so callers see only the exception type.
			e.printStackTrace();
			throw new DataSetXmlFormatException();
		} catch (SAXException e) {
			e.printStackTrace();
			throw new DataSetXmlFormatException();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new DataSetXmlFormatException();
		}
	}

	public boolean hasTable(String tableName) {
		return tables.containsKey(tableName);
	}

	public DataTable getTable(String tableName) {
		return tables.get(tableName);
	}

	public static class DataTable
	{
		private ArrayList<DataRow> rows = new ArrayList<DataRow>();
		private String tableName;

		public DataTable(String tableName) {
			this.tableName = tableName;
		}

		public void addRow(DataRow row) {
			rows.add(row);
		}

		/**
		 * The row is not added here; the caller must pass it to addRow.
		 */
		public DataRow newRow() {
			return new DataRow();
		}

		public int RowsCount() {
			return rows.size();
		}

		/**
		 * Returns the live list, so changes made by the caller change this table.
		 */
		public ArrayList<DataRow> Rows() {
			return rows;
		}

		public String writeXml() {
			StringBuilder xml = new StringBuilder();
			String col, val;
			for (DataRow row : rows)
			{
				xml.append( String.format("<%s>", tableName));
				// Field order follows the row's Hashtable and is not fixed.
				Iterator<String> keys = row.fields.keySet().iterator();
				while (keys.hasNext())
				{
					col = keys.next();
					val = row.fields.get(col);
					// Null and empty values both become a self-closing element, so both read back
					// as an empty string. Other values escape & first, so a<b becomes a&lt;b and
					// the & inside &lt; is not escaped again.
					if (val == null || val.length() == 0)xml.append(String.format("<%s />", col));
					else xml.append(String.format("<%s>%s</%s>", col, val.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"), col));
				}
				xml.append(String.format("</%s>", tableName));
			}
			return xml.toString();
		}
	}

	public static class DataRow
	{
		Hashtable<String, String> fields = new Hashtable<String, String>();

		public void setValue(String key, String value) {
			fields.put(key, value);
		}

		/**
		 * Stores the String.valueOf text, so 3.0 is stored as "3.0" and the int 3 as "3".
		 */
		public void setValue(String key, double value) {
			fields.put(key, String.valueOf(value));
		}

		public void setValue(String key, int value) {
			fields.put(key, String.valueOf(value));
		}

		public String getValue(String key) {
			return fields.get(key);
		}

	}
}
