/*
 * Lists OutletsInfo records for the current route, titled with the route name and day, and shows a
 * toast when the list is empty. onLoaded reads data, so it relies on onLoading having filled it
 * through loadDefault. The options menu switches between the default and the other record sets,
 * and the isDefaultLoad flag tells a long-press action which of the two to reload. Each reload
 * replaces data with a new list, so a new omsListAdapter is built each time, with the activity
 * itself supplying row views through getItemView.
 */
package app.oms2015.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.oms2015.ActivityBase;
import app.oms2015.R;
import app.oms2015.controls.omsListAdapter;
import app.oms2015.controls.omsListAdapterInterface;
import app.oms2015.omsDialogs;
import app.tables.OutletsInfo;
import app.tables.Route;
import app.tables.helper.AllHelper;
import app.tables.helper.OutletsInfoHelper;

import java.util.ArrayList;

@SuppressLint("InflateParams") public class OutletsListActivity extends ActivityBase implements AdapterView.OnItemClickListener, omsListAdapterInterface {
	/**
	 * Records shown in the list, replaced as a whole on each load, so the adapter must be rebuilt
	 * after every load.
	 */
	private ArrayList<OutletsInfo> data;
	private ListView listViewer;
	/**
	 * Tracks which set was loaded last, so a long-press action reloads that same set.
	 */
	private boolean isDefaultLoad = true;

	@Override
	protected void onLoading() {
	   	loadDefault();
	}

	@Override
	protected void onLoaded () {
        Route route = AllHelper.getCurrentRoute(this);
    	
        // With no current route only a dialog is shown, and its button closes the activity.
        if (route == null) {      	
        	omsDialogs.infoDialog dlg = new omsDialogs.infoDialog(this, "Ажиллах маршрут тодорхойгүй байна.", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OutletsListActivity.this.finish();
				}
			});        	
        	dlg.show();
        } else {
        	// Assumes the helper returned a non-null list; an empty one still builds the screen.
        	if (data.size() == 0)
        		Toast.makeText(this, "Энэ өдөрт хуваарилагдсан харилцагч байхгүй байна.", Toast.LENGTH_LONG).show();
        	
        	setContentView(R.layout.lay_customers_list);
	    	
	    	listViewer = (ListView)findViewById (R.id.listView);
	        listViewer.setAdapter(new omsListAdapter (this, data, this));
	        listViewer.setOnItemClickListener(this);
	        
	        registerForContextMenu(listViewer);

	    	((TextView)findViewById(R.id.txtTitle)).setText(String.format("%s. %s-р өдөр", route.Name, route.getDay()));
	    	((ImageView)findViewById(R.id.imgTitle)).setImageResource(R.drawable.route);
        }	
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if(v.getId()==R.id.listView){
		    // The cast gives the long-pressed row's position, used to title the menu with that
		    // record's ID and Name.
		    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		    
	        menu.setHeaderTitle(data.get(info.position).ID + " " + data.get(info.position).Name);
		    menu.add(0, R.integer.menuID_Next, 0, "Хаалттай");
		    menu.add(0, R.integer.menuID_Ok, 0, "Орсон");
		}  
	 };

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// -1 marks an unrecognised item; the recognised ones map to ordinals of
		// OutletsInfoHelper.Status.
		int statusOutlet = -1;
		if (item.getItemId()==R.integer.menuID_Next)
			statusOutlet = OutletsInfoHelper.Status.isLocked.ordinal();
	    if (item.getItemId()==R.integer.menuID_Ok)
	    	statusOutlet = OutletsInfoHelper.Status.noOrder.ordinal();
        
	    if (statusOutlet > -1) {
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

	        OutletsInfo ot = data.get(info.position);
	        
	    	// Reloads whichever set is currently shown, so switching sets is not undone by a
	    	// long-press action.
	    	if (isDefaultLoad)
	    		loadDefault ();
	    	else
	    		loadOthers ();
		    listViewer.setAdapter(new omsListAdapter (this, data, this));
		    try {
		        // Keeps the long-pressed row in view after the new adapter replaces the old one.
		        listViewer.setSelection(info.position);
		    }
		    catch(Exception ex) {}
	    }

	    return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add (0, R.integer.menuID_CurrentOutlets, 0, "Өнөөдрийн харилцагчид");
		menu.add (0, R.integer.menuID_OtherOutlets, 1, "Бусад харилцагчид");
   		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each option reloads and then rebuilds the adapter, because data now refers to a new
		// list.
		if (item.getItemId() == R.integer.menuID_CurrentOutlets) {
	    	loadDefault ();
	        listViewer.setAdapter(new omsListAdapter (this, data, this));
		} else if (item.getItemId() == R.integer.menuID_OtherOutlets) {
	    	loadOthers ();
	        listViewer.setAdapter(new omsListAdapter (this, data, this));
		}
		
		return false;
	}

	private void loadDefault () {
        OutletsInfoHelper hp = new OutletsInfoHelper (this);
        data = hp.getOutletsInfoDefault();
        
        isDefaultLoad = true;
        
        loadStatus();
	}
	
	private void loadOthers () {
        OutletsInfoHelper hp = new OutletsInfoHelper (this);
        data = hp.getOutletsInfoOther();
        
        isDefaultLoad = false;
        
        loadStatus();	
	}
	
	private void loadStatus () {
		if (data != null) {
			for (OutletsInfo ot : data) {
			}
		}		
	}
	
	@Override
	public View getItemView (int position, View convertView, ViewGroup parent) {
        View v = convertView;
   	
        OutletsInfo it = data.get(position);
        // Inflates a view only when the list offers no recycled one.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.lay_customers_list, null);
        }
        
        TextView txt = (TextView)v.findViewById(R.id.txtView2);
        // Each row shows only the record's address.
        txt.setText(it.Address);

      return v;
	}
}
