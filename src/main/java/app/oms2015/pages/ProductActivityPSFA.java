/*
 * Shows the product catalogue for the current order's outlet as a sectioned list and collects
 * order quantities. onLoading reads product types and products from the database and flattens them
 * into title items, each followed by the products whose defaultsupplier equals the type ID.
 * Products with an empty defaultsupplier form a trailing "other" section. onLoaded can restore a
 * saved temporary order for the outlet, then attaches the adapter and writes the outlet details
 * into the title. Tapping a product passes it to ProductMoreActivity through static fields, and
 * the Ok menu item opens OrderInfoActivity once the order has details.
 */
package app.oms2015.pages;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.oms2015.ActivityBase;
import app.oms2015.R;
import app.oms2015.omsDialogs;
import app.tables.Product;
import app.tables.ProductType;
import app.tables.helper.AllHelper;
import app.tables.helper.OrderDetailHelper;
import app.tables.helper.OrderHelper;
import app.tables.tempOrder;

import java.util.ArrayList;

import oms2015.lib.db.Helper;

public class ProductActivityPSFA extends ActivityBase implements
		AdapterView.OnItemClickListener {
	/**
	 * One list entry: a section title when pt is set or a product when p is set, never both as
	 * built by onLoading; v keeps the row inflated for this entry.
	 */
	private class dataItem {
		public ProductType pt;
		public Product p;
		public View v;
		
		/**
		 * Fetches the quantity from the current order on each bind, so returning rows show edits;
		 * empty text when the order has no detail for p, otherwise e.g. 2.5 formatted by
		 * Double2String.
		 */
		public View GetView(){
			if (p != null) {
				TextView txt = (TextView) v.findViewById(R.id.quantity);
				OrderDetailHelper od = OrderHelper.currentOrder(ProductActivityPSFA.this).getOrderDetail(p);
				if (od == null)
					txt.setText("");
				else
					txt.setText(AllHelper.Double2String(od.getOrderDetail().Quantity));
			}
			return v;
		}
	}

    /**
     * Flat display order of titles and products; an index here equals the list position used by
     * isEnabled, getView and onItemClick.
     */
    private ArrayList<dataItem> listData;
    private ArrayList<Product> pList;
    /**
     * Collects supplier-less products while getProducts runs for each type.
     */
    ArrayList<Product> POList= new ArrayList<Product>();

    @Override
    protected onCreateThreadingMode onCreateMode() {
        return onCreateThreadingMode.checkered;
    }

    @Override
    protected boolean validateOnCreate() {
        // onLoaded and the restore handler call getOutlet() without checks, so loading must stop
        // here when no outlet is chosen; the dialog's button finishes the screen.
        if (OrderHelper.currentOrder(this) == null || OrderHelper.currentOrder(this).getOutlet() == null) {
            new omsDialogs.infoDialog(this, "Харилцагч сонгогдоогүй байна", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onLoading() {
        ArrayList<ProductType> ptList = new Helper<ProductType>(this, new ProductType()).findRows("1");
        // Ordered by ShortName, and getProducts preserves that order inside each section.
        pList = new Helper<Product>(this, new Product()).findRows("1", "ShortName ASC");

        listData = new ArrayList<dataItem>();
        for (ProductType pt : ptList) {
            ArrayList<Product> tPList = getProducts(pt);
            // A type with no matching products is left out entirely, title included.
            if (tPList.size() > 0) {
                dataItem it = new dataItem();
                it.pt = pt;
                listData.add(it);

                for (Product p : tPList) {
                    dataItem it1 = new dataItem();
                    it1.p = p;
                    listData.add(it1);
                }
            }
        }
        //ALL OTHER PRODUCTS
        if (POList.size() > 0) {
            dataItem it = new dataItem();
            // A title made in code rather than read from the database; only its Name is displayed.
            it.pt= new ProductType();
            it.pt.ID="r00";
            it.pt.Name="other";
            listData.add(it);
        for (Product p : POList) {
        	 dataItem it1 = new dataItem();
             it1.p = p;
             if ("".equals(p.defaultsupplier))
             {
             listData.add(it1);
             }
        }
        }
        // Cleared once used so a repeated onLoading rebuilds the other section from scratch.
        POList.clear();
    }

    /**
     * Returns the pList products whose defaultsupplier equals pt.ID, in pList order. A
     * non-matching product without a supplier is appended to POList once.
     */
    private ArrayList<Product> getProducts(ProductType pt) {
        ArrayList<Product> ret = new ArrayList<Product>();
        for (Product p : pList) {
        	String sl = p.defaultsupplier;
            if (pt.ID.equals(sl)) {
                ret.add(p);
            } 
            else {
               // Only products without a supplier belong to the other group, each once.
               if ("".equals(sl) && !POList.contains(p)) POList.add(p);
            }
        }
        return ret;
    }

    /**
     * Scans pList for the first equal SKUID; null when the saved SKU is not among the loaded
     * products.
     */
    private Product getProduct(tempOrder to) {
        Product ret = null;
        for (Product p : pList)
            if (p.SKUID.equals(to.SKUID)){
                ret = p;
                break;
            }
        return ret;
    }

    /**
     * Uses listData as its backing list; title rows are disabled so only product rows take taps.
     */
    public class omsListAdapter extends ArrayAdapter<dataItem> {
        public omsListAdapter() {
            super(ProductActivityPSFA.this, android.R.layout.simple_list_item_1, listData);
        }

        @Override
        public boolean isEnabled(int position) {
            dataItem it = listData.get(position);
            return it.pt == null;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            dataItem it = listData.get(position);
            // The recycled convertView is not used; each entry reuses its own cached row instead,
            // so onItemClick receives that entry's view.
            if (it.v == null) {
                int lID = 0;
                if (it.p != null) lID = R.layout.list_row_product;
                else if (it.pt != null) lID = R.layout.row_title;
                LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                it.v = vi.inflate(lID, null);

                // Names and descriptions are set only at inflation; the quantity is refreshed by
                // GetView on every call.
                if (lID == R.layout.list_row_product) {
                    TextView txt = (TextView) it.v.findViewById(R.id.txtView);
                    txt.setText(it.p.ShortName);
                    TextView txt1 = (TextView) it.v.findViewById(R.id.txtView2);
                    txt1.setText(it.p.ShortDesc);

                    TextView txt2 = (TextView) it.v.findViewById(R.id.quantity);
                    OrderDetailHelper od = OrderHelper.currentOrder(ProductActivityPSFA.this).getOrderDetail(it.p);
                    if (od == null)
                        txt2.setText("");
                    else
                        txt2.setText(AllHelper.Double2String(od.getOrderDetail().Quantity));


                } else if (lID == R.layout.row_title) {
                    TextView txt = (TextView) it.v.findViewById(R.id.title);
                    txt.setText(it.pt.Name);
                }
            }
            return it.GetView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.integer.menuID_Ok, 0, "Захиалах");
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.integer.menuID_Ok) {
            // Proceeding needs at least one product detail in the current order.
            if (OrderHelper.currentOrder(this).getOrderDetails().size() > 0)
                startActivityOms(OrderInfoActivity.class);
            else
                new omsDialogs.infoDialog(this, "Бүтээгдэхүүний сонголт хийгдээгүй байна.", null).show();
        }
        return true;
    }

    @Override
    protected void onLoaded() {
        boolean hasOrder = OrderHelper.currentOrder(this).HasTempOrder();
        if (hasOrder) {
            // The dialog appears before setContentView below, yet clickYes only runs on a later
            // tap, after the list and adapter exist.
            new omsDialogs.YesNo(this, "Hөөц захиалгыг сэргээх үү?", new omsDialogs.YesNoInterface() {
                @Override
                public void clickYes() {
                    Helper<tempOrder> tos = new Helper<tempOrder>(ProductActivityPSFA.this, new tempOrder());
                    // Restores only saved rows of the current outlet; a row whose product is not
                    // loaded is logged and skipped.
                    ArrayList<tempOrder> list = tos.findRows(String.format("`OutletID` = '%s'", OrderHelper.currentOrder(ProductActivityPSFA.this).getOutlet().ID));
                    for (tempOrder to : list) {
                        Product p = getProduct(to);
                        Log.v("tag " + to.SKUID, p == null ? "null" : p.SKUID);
                        if (p != null)
                            OrderHelper.currentOrder(ProductActivityPSFA.this).applyOrderDetail(p, to.Quantity);
                    }

                    ListView listViewer = (ListView) findViewById(R.id.listView);
                    omsListAdapter ad = (omsListAdapter) listViewer.getAdapter();
                    // Rebinding runs GetView, which displays the restored quantities.
                    ad.notifyDataSetChanged();
                }

                @Override
                public void clickNo() {
                    // Choosing No drops the saved temporary order.
                    OrderHelper.currentOrder(ProductActivityPSFA.this).clearTempOrder();
                }
            }).show();
        }

        setContentView(R.layout.lay_titled_list);
        ListView listViewer = (ListView) findViewById(R.id.listView);
        listViewer.setAdapter(new omsListAdapter());
        listViewer.setOnItemClickListener(this);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(OrderHelper.currentOrder(this).getOutlet().Name + "   " +
                OrderHelper.currentOrder(this).getOutlet().Addr + "  " +
                OrderHelper.currentOrder(this).getOutlet().Phone + "  " +
                OrderHelper.currentOrder(this).getOutlet().Email);
    }

    @Override
    protected void onDestroy() {
        // The static row view belongs to this screen; drop it so the finished screen can be freed.
        ProductMoreActivity.currTextView = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dataItem it = listData.get(position);
        if (it.p != null) {
            // The tapped row's quantity view and its product travel in static fields, which must
            // be assigned before the next screen starts.
            ProductMoreActivity.currTextView = (TextView) view.findViewById(R.id.quantity);
            ProductMoreActivity.currentProduct = it.p;
            startActivityOms(ProductMoreActivity.class);
        }

    }
}
