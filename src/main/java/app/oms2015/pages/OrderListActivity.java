/*
 * Lists every stored order with its outlet, newest first, and opens an order for viewing when it
 * is tapped. loadData joins orders to outlets in a single query and builds one OrderListItem per
 * row. onLoading fills the list before onLoaded binds it, and later resumes and deletions rerun
 * the query through refresh. Tapping a row loads that order by ID, makes it the current order and
 * opens OrderListInfoActivity. The menu either shows the summed total of all orders or, after a
 * yes/no prompt, deletes the orders with ServerSaved status.
 */
package app.oms2015.pages;

import android.content.Context;
import android.database.Cursor;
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
import app.tables.helper.AllHelper;
import app.tables.helper.OrderHelper;

import java.util.ArrayList;

import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;

public class OrderListActivity extends ActivityBase implements omsListAdapterInterface,AdapterView.OnItemClickListener {

	@Override
	protected void onLoading(){loadData();}
	
	private ArrayList<OrderListItem> listData;
	private ListView listViewer;
	/**
	 * Becomes true once onLoaded has bound the list, so onResume refreshes only after the first
	 * load and never touches a null listViewer.
	 */
	private boolean isAutoLoaded = false;
	/**
	 * Reassigned with a new helper on each menu action.
	 */
	OrderHelper oh;
	/**
	 * One row: the joined outlet plus the order's date, ID and status ordinal.
	 */
	private class OrderListItem{
		String orderDate;
		String orderID;
		int orderStatus;
		Outlet outlet;
	}
	
	private void loadData(){
		listData = new ArrayList<OrderListItem>();		
		String sql = "SELECT OT.*, O.OrderDate, O.ID as OrderID, O.status as OrderStatus FROM omsOrder as O JOIN Outlet as OT ON O.OutletsID = OT.ID ORDER BY O.OrderDate DESC";
		Helper<Outlet> hp = new Helper<Outlet>(this, new Outlet());
		Adapter db = hp.getAdapter();
		Outlet ol;
		Cursor c = db.select(sql);		
		// An empty result skips the loop and leaves listData empty, which later triggers the
		// no-orders toast.
		if (c.moveToFirst()){
		    do{ 
				OrderListItem it = new OrderListItem();
				// cursor2object maps the outlet columns, and the order columns are read by their
				// SQL aliases.
				ol = hp.cursor2object(c, new Outlet());	
				it.outlet = ol;
				it.orderDate = c.getString(c.getColumnIndex("OrderDate"));
				it.orderID = c.getString(c.getColumnIndex("OrderID"));
				it.orderStatus =  c.getInt(c.getColumnIndex("OrderStatus"));
				listData.add(it);		    	
		    }while(c.moveToNext());
		}	
		c.close();
		db.close();		
	}
	private void refresh(){
		loadData();
		if (listData.size()==0){
			Toast.makeText(this,"Ямар нэгэн захиалга байхгүй байна.",Toast.LENGTH_LONG).show();
		}
		// A new adapter is set because listData now refers to a freshly built list.
		listViewer.setAdapter(new omsListAdapter<OrderListItem>(this,listData,this));
	}
		
	
	@Override
	protected void onResume() {		
		if (isAutoLoaded)
			refresh();
		super.onResume();
	}

	@Override
	protected void onLoaded(){		
		setContentView(R.layout.lay_order_list);
		
		listViewer = (ListView) findViewById(R.id.listView);		
		listViewer.setOnItemClickListener(this);
		listViewer.setAdapter(new omsListAdapter<OrderListItem>(this,listData,this));
		isAutoLoaded = true;	
		if (listData.size()==0){
			Toast.makeText(this,"Ямар нэгэн захиалга байхгүй байна.",Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public View getItemView(int position, View convertView,ViewGroup parent) {
		View v = convertView;
		OrderListItem it = listData.get(position);		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_order_info, null);		
		} 
				
	    TextView txt = (TextView) v.findViewById(R.id.txtView);
		txt.setText(it.outlet.Name);
		txt = (TextView) v.findViewById(R.id.txtView2);			
		txt.setText(it.orderDate);	   	
	     
		ImageView img =(ImageView) v.findViewById(R.id.imgStatus);
		// Status is stored as the OrderStatus ordinal: Normal hides the icon and ServerSaved shows
		// the locked icon.
		if (it.orderStatus ==  OrderHelper.OrderStatus.Normal.ordinal())
		{						
			img.setVisibility(View.GONE);
		}
		else if (it.orderStatus == OrderHelper.OrderStatus.ServerSaved.ordinal())
		{
			img.setImageResource(R.drawable.status_locked);
			img.setVisibility(View.VISIBLE);									
		}
		
		return v;
	}
	
	@Override
	public  void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		OrderListItem it = listData.get(position);
		// The order is reloaded from storage by its ID instead of being built from the row's
		// fields.
		OrderHelper ordhel = new OrderHelper(new Order(),this);	
		ordhel.getOrder().ID = it.orderID;
		ordhel.load();
		OrderHelper.setCurrentOrder(ordhel);
		setTopActivity(getClass());	
		startActivityOms(OrderListInfoActivity.class);
	}
	
	@Override
	public  boolean onCreateOptionsMenu(Menu menu){
		menu.add(0, R.integer.menuID_Ok, 0, "Нийт дүн");
		menu.add(0, R.integer.menuID_Cancel, 1, "Илгээгдсэн захиалгуудыг устгах");
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int menuid = item.getItemId();
		if (menuid == R.integer.menuID_Ok){
			oh = new OrderHelper(new Order(),this);
			// Sums all orders through a fresh helper and shows the result in an info dialog.
			float total = oh.getAllTotal();
			omsDialogs.infoDialog dlg = new omsDialogs.infoDialog(OrderListActivity.this,"Нийт дүн: "+AllHelper.Double2String(total),null);
			dlg.show();

		}
		else if (menuid == R.integer.menuID_Cancel)
		{
			omsDialogs.YesNo dlg =  new omsDialogs.YesNo(this,"Илгээгдсэн захиалгуудыг устгах уу?",new omsDialogs.YesNoInterface(){										
					@Override
					public void clickYes() {
						oh = new OrderHelper(new Order(),OrderListActivity.this);
						// Only ServerSaved orders are removed; refresh then reloads and rebinds
						// the list.
						oh.deleteAll(OrderHelper.OrderStatus.ServerSaved);
						refresh();										
					}
					@Override
					public void clickNo() {}		
			});
			dlg.show();
			
		}
		return true;
	}
}
