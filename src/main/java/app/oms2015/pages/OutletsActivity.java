/*
 * Lists the outlets for the current route and lets the user either start an order for one or set
 * its status from a long-press menu. onLoaded reads data, so it relies on onLoading having filled
 * it through loadDefault. The data list and isDefaultLoad are shared state: the options menu
 * switches between the default and the other outlet sets, and a status change reloads whichever
 * set isDefaultLoad marks. Every reload replaces data with a new list, so a new omsListAdapter is
 * built each time, with the activity itself supplying row views through getItemView.
 */
package app.oms2015.pages;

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
import app.tables.Order;
import app.tables.Outlet;
import app.tables.OutletStatus;
import app.tables.Route;
import app.tables.helper.AllHelper;
import app.tables.helper.OrderHelper;
import app.tables.helper.OutletHelper;

import java.util.ArrayList;

public class OutletsActivity extends ActivityBase implements AdapterView.OnItemClickListener, omsListAdapterInterface {
	/**
	 * Outlet set shown in the list, replaced as a whole on each load; any adapter built on the old
	 * list must be rebuilt afterwards.
	 */
	private ArrayList<Outlet> data;
	private ListView listViewer;
	/**
	 * Remembers which set was loaded last, so a status change reloads that same set instead of
	 * jumping back to the default outlets.
	 */
	private boolean isDefaultLoad = true;

	@Override
	protected void onLoading() {
	   	loadDefault();
	}

	@Override
	protected void onLoaded () {
        Route route = AllHelper.getCurrentRoute(this);
    	
        // Without a current route the title cannot be built, so the user only sees a dialog whose
        // button closes the activity, and the list layout is never set.
        if (route == null) {      	
        	omsDialogs.infoDialog dlg = new omsDialogs.infoDialog(this, "Ажиллах маршрут тодорхойгүй байна.", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		        	OutletsActivity.this.finish();
				}
			});        	
        	dlg.show();
        } else {
        	// Calls size() directly, so this assumes the load returned a non-null list; an empty
        	// list still shows the screen, with a toast.
        	if (data.size() == 0)
        		Toast.makeText(this, "Энэ өдөрт хуваарилагдсан харилцагч байхгүй байна.", Toast.LENGTH_LONG).show();
        	
        	setContentView(R.layout.lay_titled_list);
	    	
	    	listViewer = (ListView)findViewById (R.id.listView);
	        listViewer.setAdapter(new omsListAdapter (this, data, this));
	        listViewer.setOnItemClickListener(this);
	        
	        // Enables the long-press menu that onCreateContextMenu builds for list rows.
	        registerForContextMenu(listViewer);

	    	((TextView)findViewById(R.id.txtTitle)).setText(String.format("%s. %s-р өдөр", route.Name, route.getDay()));
	    	((ImageView)findViewById(R.id.imgTitle)).setImageResource(R.drawable.route);
        }	
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if(v.getId()==R.id.listView){
		    // Item ids come from integer resources, and onContextItemSelected compares against
		    // these same ids.
		    menu.add(0, R.integer.menuID_Next, 0, "Хаалттай");
		    menu.add(0, R.integer.menuID_Ok, 0, "Орсон");
		}  
	 };

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// -1 marks an unrecognised item; otherwise the stored value is an ordinal of
		// OutletHelper.Status, for example the first menu item stores isLocked.ordinal().
		int statusOutlet = -1;
		if (item.getItemId()==R.integer.menuID_Next)
			statusOutlet = OutletHelper.Status.isLocked.ordinal();
	    if (item.getItemId()==R.integer.menuID_Ok)
	    	statusOutlet = OutletHelper.Status.noOrder.ordinal();
        
	    if (statusOutlet > -1) {
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

	        Outlet ot = data.get(info.position);
			// An outlet that already has an order keeps its status, and only a toast explains why.
			if (ot.status == OutletHelper.Status.hasOrder.ordinal())
				Toast.makeText(this, "Энэ харилцагч захиалгатай байна.", Toast.LENGTH_LONG).show();
			else {
		        OutletStatus.setStatus(ot, statusOutlet, this);
		    	// Reloading reruns loadStatus, so the changed row shows the status just saved.
		    	if (isDefaultLoad)
		    		loadDefault ();
		    	else
		    		loadOthers ();
			    listViewer.setAdapter(new omsListAdapter (this, data, this));
			    try {
			        // Keeps the changed row in view after the adapter is replaced.
			        listViewer.setSelection(info.position);
			    }
			    catch(Exception ex) {}
			}
	    }

	    return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A fresh order becomes current before the outlet is attached, so ProductActivity starts a
		// new order for the tapped outlet.
		OrderHelper.setCurrentOrder(new OrderHelper(new Order(), this));
		
    	OrderHelper.currentOrder(this).setOutlet(data.get(position));
    	startActivityOms(ProductActivity.class);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add (0, R.integer.menuID_CurrentOutlets, 0, "Өнөөдрийн харилцагчид");
		menu.add (0, R.integer.menuID_OtherOutlets, 1, "Бусад харилцагчид");
   		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
        OutletHelper hp = new OutletHelper (this);
        data = hp.getOutletsDefault();
        
        isDefaultLoad = true;
        loadStatus();
	}
	
	private void loadOthers () {
        OutletHelper hp = new OutletHelper (this);
        data = hp.getOutletsOther();
        
        isDefaultLoad = false;
        loadStatus();
	}
	
	/**
	 * Looks up each outlet's status after every load; onContextItemSelected relies on this value
	 * to detect hasOrder. A null list is skipped.
	 */
	private void loadStatus () {
		if (data != null) {
			for (Outlet ot : data) {
				ot.status = OutletStatus.getStatus(ot, this);
			}
		}		
	}
	
	@Override
	public View getItemView (int position, View convertView, ViewGroup parent) {
        View v = convertView;
   	
        Outlet it = data.get(position);
        // Inflates a row only when the list offers no recycled view to reuse.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.row_order_info, null);
        }
        
        TextView txt = (TextView)v.findViewById(R.id.txtView);
        txt.setText(it.Name + " " + it.ID);
        TextView txt1 = (TextView)v.findViewById(R.id.txtView2);
        txt1.setText(it.Addr + " " + it.Phone);

      return v;
	}
}
