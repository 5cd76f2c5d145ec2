/*
 * Callback that builds the view of one list row for omsListAdapter.
 */
package app.oms2015.controls;

import android.view.View;
import android.view.ViewGroup;

public interface omsListAdapterInterface {
		View getItemView(int position, View convertView, ViewGroup parent);
}
