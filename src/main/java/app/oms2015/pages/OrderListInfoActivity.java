/*
 * Reuses the order review screen for an order opened from the order list, and replaces its menu
 * with edit and delete actions on the current order.
 */
package app.oms2015.pages;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import app.oms2015.R;
import app.oms2015.omsDialogs;
import app.tables.helper.OrderHelper;

public class OrderListInfoActivity extends OrderInfoActivity{
	
	@Override
	public  boolean onCreateOptionsMenu(Menu menu){
		menu.add(0, R.integer.menuID_Ok, 0, "Засах");
		menu.add(0, R.integer.menuID_Clear, 0, "Устгах");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		int menuid = item.getItemId();
		if (menuid == R.integer.menuID_Ok){
			// Editing is allowed only for Normal or ServerSaved orders; the status is reset to
			// Normal before the product screen opens.
			if (OrderHelper.currentOrder(this).getOrder().status == OrderHelper.OrderStatus.Normal.ordinal()  || OrderHelper.currentOrder(this).getOrder().status == OrderHelper.OrderStatus.ServerSaved.ordinal() ){
				OrderHelper.currentOrder(this).getOrder().status = OrderHelper.OrderStatus.Normal.ordinal();
				startActivityOms(ProductActivity.class);
			}
			else
			{
				omsDialogs.infoDialog dlg = new omsDialogs.infoDialog(this,"Энэ захиалгыг засах боломжгүй байна.",null);
				dlg.show();						
			}
				
		}
		else if (item.getItemId() == R.integer.menuID_Clear)
		{
			omsDialogs.YesNo dlg = new omsDialogs.YesNo(this,"Захиалгыг устгах уу",new omsDialogs.YesNoInterface(){							
				@Override
				public void clickYes() {
					// Runs only after the user answers yes: the order is deleted, a toast is shown
					// and the activity stack is finished.
					OrderHelper.currentOrder(OrderListInfoActivity.this).delete();
					Toast.makeText(OrderListInfoActivity.this,"Захиалга устлаа.",Toast.LENGTH_LONG).show();
					finishStackClear();														
				}
				@Override
				public void clickNo() {								
				}
			});													
			dlg.show();			
		}
								
		return true;
	}	

}
