/*
 * Lists every product with its stock and limit, with a switch to show only products whose stock
 * has fallen to or below their limit. onLoading reads all products sorted by short name and builds
 * a SKU-to-stock table; onLoaded binds the full list. The adapter calls back into getItemView,
 * which reads the same table, so the list and the table must be rebuilt together. The refresh menu
 * item fetches stock from the server and then repeats the load.
 */
package app.oms2015.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.oms2015.ActivityBase;
import app.oms2015.R;
import app.oms2015.controls.omsListAdapter;
import app.oms2015.controls.omsListAdapterInterface;
import app.tables.Product;
import app.tables.helper.ProductHelper;

import java.util.ArrayList;
import java.util.Hashtable;

import oms2015.lib.db.Helper;
import oms2015.lib.network.TransferStock;

public class ProductStock extends ActivityBase implements omsListAdapterInterface {
    @Override
    protected void onLoading() {
        Helper<Product> h = new Helper<Product>(this, new Product());
        // The condition "1" matches every row, so all products are loaded, ordered by ShortName.
        allList = h.findRows("1", "ShortName ASC");
        refreshStockList();
    }

    private ArrayList<Product> listData;
    private ListView listViewer;
    private ArrayList<Product> allList;
    private Hashtable<String, Double> stockList;

    /**
     * Builds a fresh table on each call, so stock read earlier is replaced rather than merged.
     */
    private void refreshStockList(){
        stockList = new Hashtable<String, Double>();
        ProductHelper ph = new ProductHelper(this);
        for (Product p : allList) {
            stockList.put(p.SKUID, ph.getStock(p.SKUID));
        }
    }
    private void loadingAll() {
        listData = allList;
        // listData points at allList itself here, so getItemView reads from the full product list.
        listViewer.setAdapter(new omsListAdapter(this, listData, this));
    }

    private void loadingStock() {
        listData = new ArrayList<Product>();
        for (Product p : allList) {
            double stock = stockList.get(p.SKUID);
            // A product counts as low when stock is at or below its limit: stock 5 with limit 5 is
            // listed, stock 6 is not.
            if (stock <= p.LimitStock) {
                listData.add(p);
            }
        }
        listViewer.setAdapter(new omsListAdapter(this, listData, this));
    }

    @Override
    protected void onLoaded() {
        setContentView(R.layout.lay_order_list);
        listViewer = (ListView) this.findViewById(R.id.listView);
        loadingAll();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Product it = listData.get(position);
        // Rows are inflated only when the list has no recycled view; a recycled view is refilled
        // with this position's data.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.row_stock, null);
        }
        TextView txt = (TextView) v.findViewById(R.id.txtView);
        txt.setText(it.ShortName);
        txt = (TextView) v.findViewById(R.id.txtView2);
        txt.setText(it.SKUID);
        txt = (TextView) v.findViewById(R.id.txtLimitStock);
        txt.setText(String.valueOf(it.LimitStock));
        txt = (TextView) v.findViewById(R.id.txtStock);
        Double stock = stockList.get(it.SKUID);
        txt.setText(String.valueOf(stock));

        ImageView img = (ImageView) v.findViewById(R.id.imgStatus);
        // Uses the same comparison as loadingStock, so the status icon shows exactly on the rows
        // that the low-stock view would list.
        if (stock > it.LimitStock) {
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
        }


        return v;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.integer.menuID_Refresh, 0, "Үлдэгдэл шинэчлэх");
        menu.add(0, R.integer.menuID_Ok, 0, "Бүх бүтээгдэхүүн");
        menu.add(0, R.integer.menuID_Cancel, 0, "Багассан бүтээгдэхүүн");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Ok item shows all products and the Cancel item shows only the low-stock ones.
        if (item.getItemId() == R.integer.menuID_Ok) {
            loadingAll();
        } else if (item.getItemId() == R.integer.menuID_Cancel) {
            loadingStock();
        } else if (item.getItemId() == R.integer.menuID_Refresh) {
            // Once the server's stock is stored, the products and their stock are read again and
            // the full list is shown again.
            TransferStock ts = new TransferStock(this);
            ts.updateLimit(new Runnable() {
                @Override
                public void run() {
                    // Calling onLoading directly rebuilds both allList and stockList before the
                    // full list is bound again.
                    onLoading();
                    loadingAll();
                }
            });
        }
        return false;
    }
}
