/*
 * An ArrayAdapter that keeps ArrayAdapter's list handling but hands the building of each row's
 * view to the callback given at construction.
 */
package app.oms2015.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class omsListAdapter<T> extends ArrayAdapter<T>{

	private omsListAdapterInterface getViewer;
	public omsListAdapter(Context context, ArrayList<T> listData,omsListAdapterInterface getViewer) {
		super(context, android.R.layout.simple_list_item_1, listData);		
		this.getViewer = getViewer;
	}
		
	/**
	 * The layout passed to super is not used for rows, because the callback builds every row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		return getViewer.getItemView(position, convertView, parent);
	}
}
