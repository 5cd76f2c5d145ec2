/*
 * Shows the current order for review and saves it. onLoading pulls the order's detail lines into
 * listData. onLoaded needs that list to be filled already: it binds the list through
 * omsListAdapter with this activity as the row callback, fills the outlet header and the net, VAT
 * and gross totals, and wires the confirm button. The button and the OK menu item both save the
 * current order, clear its temporary copy only when the save succeeds, start MyService and end the
 * activity stack. A failed save only shows an error toast.
 */
package app.oms2015.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.oms2015.ActivityBase;
import app.oms2015.MyService;
import app.oms2015.R;
import app.oms2015.controls.omsListAdapter;
import app.oms2015.controls.omsListAdapterInterface;
import app.tables.helper.AllHelper;
import app.tables.helper.OrderDetailHelper;
import app.tables.helper.OrderHelper;

import java.util.ArrayList;

public class OrderInfoActivity extends ActivityBase implements omsListAdapterInterface {

	@Override
	protected onCreateThreadingMode onCreateMode() {return onCreateThreadingMode.Normal;}
	private ArrayList<OrderDetailHelper> listData;
	/**
	 * Set in onLoaded before the adapter is attached, so getItemView can read it when rows are
	 * drawn.
	 */
	private Context context;
	protected Button ConfirmOrder; 
		
	@Override
	protected void onLoading(){
		listData = OrderHelper.currentOrder(this).getOrderDetails();
	}
		
	protected void  confirm(){
		// The temporary order is cleared only after a successful save, so a failed save keeps the
		// pending order for another try.
		if (OrderHelper.currentOrder(this).save()){
			OrderHelper.currentOrder(this).clearTempOrder();
			Toast.makeText(this,"Захиалга амжилттай хадгалагдлаа",Toast.LENGTH_LONG).show();
			Intent inte = new Intent(this,MyService.class);
			startService(inte);				
			finishStackClear();
		}
		else
		{
			Toast.makeText(this,"Захиалгыг хадгалж чадсангүй",Toast.LENGTH_LONG).show();
		}
		
		
	}
	
	@Override
	protected void onLoaded(){
		context = this;
		setContentView(R.layout.lay_order_info);
		
		ListView listViewer = (ListView) findViewById(R.id.listView);
		listViewer.setAdapter(new omsListAdapter<OrderDetailHelper>(this,listData,this));
		TextView txt = (TextView) findViewById(R.id.txtTitle);
		txt.setText(OrderHelper.currentOrder(this).getOutlet().Name + "   "
				+ OrderHelper.currentOrder(this).getOutlet().Addr + "  "
				+ OrderHelper.currentOrder(this).getOutlet().Phone + "  "
				+ OrderHelper.currentOrder(this).getOutlet().Email);

		
		// split the gross total into net amount and 10% VAT
		double total = OrderHelper.currentOrder(this).getTotal()  / 1.1;			
		// At this point total holds the net amount: for a gross of 110, total is 100, noat is 10
		// and summ rebuilds 110.
		double noat = total * 0.1;
		double summ = total + noat;
		
		txt = (TextView) findViewById(R.id.txtViewNOAT);
		txt.setText(AllHelper.Double2String(noat));
		
		txt = (TextView) findViewById(R.id.txtViewPriceTotal);
		txt.setText(AllHelper.Double2String(total));			
		
		txt = (TextView) findViewById(R.id.txtViewPriceSummary);
		txt.setText(AllHelper.Double2String(summ));
		
		ConfirmOrder = (Button) findViewById(R.id.ConfirmOrder);		
		ConfirmOrder.setOnClickListener( new Button.OnClickListener(){
			@Override
				public void onClick(View v) {
				    confirm();								
				}
			});	

	}
	
	
	@Override
	@SuppressLint("InflateParams")
	public View getItemView(int position, View convertView,ViewGroup parent) {
		View v = convertView;
		OrderDetailHelper it  = listData.get(position);		
		// A recycled row is reused and only its texts are reset; a fresh row is inflated without a
		// parent.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_row_product_info, null);
			 
		} 
		TextView txt = (TextView) v.findViewById(R.id.name);
		txt.setText(it.getProduct().ShortName);
		
		txt = (TextView) v.findViewById(R.id.price);
		// The price is looked up for the current order's outlet, so the shown unit price depends
		// on the outlet.
		double price = it.getProduct().getPrice(context, OrderHelper.currentOrder(context).getOutlet());
		double quantity = it.getOrderDetail().Quantity;
		txt.setText(AllHelper.Double2String(price));
		
		txt = (TextView) v.findViewById(R.id.quantity);			
		txt.setText(AllHelper.Double2String(quantity));
	     
		txt = (TextView) v.findViewById(R.id.total);
		// The line total is quantity times unit price, so a quantity of 3 at 2.5 gives 7.5.
		txt.setText(AllHelper.Double2String(quantity*price));
		return v;
	}
	
	@Override
	public  boolean onCreateOptionsMenu(Menu menu){
		menu.add(0, R.integer.menuID_Ok, 0, "Батлах");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		int menuid = item.getItemId();
		if (menuid == R.integer.menuID_Ok){
			// Runs the same save, clear, service start and stack finish steps as confirm().
			if (OrderHelper.currentOrder(this).save()){
				OrderHelper.currentOrder(this).clearTempOrder();
				Toast.makeText(this,"Захиалга амжилттай хадгалагдлаа",Toast.LENGTH_LONG).show();
				Intent inte = new Intent(this,MyService.class);
				startService(inte);				
				finishStackClear();
			}
			else
			{
				Toast.makeText(this,"Захиалгыг хадгалж чадсангүй",Toast.LENGTH_LONG).show();
			}
				
		}
								
		// Returns true for any item, which marks it as handled.
		return true;
	}

}
