/*
 * Lists the outlets newly registered on the current route, loaded through
 * OutletsInfoHelper.getOutletsInfoDefault in onLoading and bound to a list in onLoaded. Without a
 * current route, onLoaded shows only an info dialog whose button closes the screen. The activity
 * supplies its own rows through omsListAdapterInterface.getItemView, which reads the same data
 * list the adapter was built on. The add button opens OutletsMGReditorActivity.
 */
package app.oms2015.pages;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.oms2015.ActivityBase;
import app.oms2015.R;
import app.oms2015.controls.omsListAdapter;
import app.oms2015.controls.omsListAdapterInterface;
import app.oms2015.omsDialogs;
import app.tables.Channels;
import app.tables.Cities;
import app.tables.Districts;
import app.tables.OutletsInfo;
import app.tables.Outlettype;
import app.tables.helper.AllHelper;
import app.tables.helper.OutletsInfoHelper;

import java.util.ArrayList;

/**
 * Rows are inflated with a null parent in getItemView, which is why the inflate-params lint
 * warning is suppressed.
 */
@SuppressLint("InflateParams")
public class OutletsMgrActivity extends ActivityBase implements
		AdapterView.OnItemClickListener, omsListAdapterInterface {
	
	/**
	 * These four lists are not used by the shown code, which reads only data.
	 */
	ArrayList<OutletsInfo> ListOutletsInfo;
	ArrayList<Districts> ListDistrict;
	ArrayList<Cities> ListCities;
	ArrayList<Channels> ListChannels;
	ArrayList<Outlettype> ListOutlettype;
	
	private ArrayList<OutletsInfo> data;
	
	private boolean isDefaultLoad;
	
	public OutletsMgrActivity() {
		super();
		isDefaultLoad=true;
	}
	
	@Override
	protected void onLoading() {
		// data stays null while there is no current route; onLoaded then shows only the dialog.
		loadDefault();
	}
	
	@Override
	protected void onLoaded() {
		// The early return skips setContentView and all list setup, so the dialog's button is the
		// only way off this screen.
		if (AllHelper.getCurrentRoute(this) == null) {
			new omsDialogs.infoDialog(this, "Ажиллах маршрут тодорхойгүй байна.", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OutletsMgrActivity.this.finish();
				}
			}).show();
			return;
		}
		setContentView(R.layout.lay_customers_list);
		// With an empty list no adapter is attached and lv stays unset, but the add button below
		// is still wired, so the first outlet can be registered.
		if (data.size() == 0) {
			Toast.makeText(this,"Тухайн Маршрутанд шинээр бүртгэсэн харилцагч байхгүй байна.", Toast.LENGTH_LONG).show();
		} else {
			lv = (ListView) findViewById(R.id.listView);
			lv.setAdapter(new omsListAdapter(this, data, this));
			lv.setOnItemClickListener(this);
			registerForContextMenu(lv);
		}

		Button addcustomer = (Button) findViewById(R.id.addCustomer);
		addcustomer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RunAddCustomer();
			}
		});
	}
    private ListView lv;
	
	 protected void RunAddCustomer(){
			
	        startActivityOms(OutletsMGReditorActivity.class);
	 }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Replaces data with a fresh result on each call.
	 */
	private void loadDefault() {
		OutletsInfoHelper hp = new OutletsInfoHelper(
				this);
		data = hp.getOutletsInfoDefault();
		isDefaultLoad=true;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list passes one, so only the texts and the icon are
		// rebound.
		View v = convertView;
		final OutletsInfo it = data.get(position);
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_customer_info, null);
		}
		TextView txt = (TextView) v.findViewById(R.id.txtView);
		txt.setText(it.Name + " " + it.NewID);
		TextView txt1 = (TextView) v.findViewById(R.id.txtView2);
		txt1.setText(it.Address + " " + it.Phone);

		ImageView img = (ImageView) v.findViewById(R.id.imgStatus);
		// Both branches set the image and its visibility, because a recycled row may carry the
		// other status from its earlier item.
		if (!it.uploaded) {
			img.setImageResource(R.drawable.status_not_order);
			img.setVisibility(View.VISIBLE);
		} else {
			img.setImageResource(R.drawable.status_ok);
			img.setVisibility(View.VISIBLE);
		}
		return v;
	}

}
