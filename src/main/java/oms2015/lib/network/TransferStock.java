/*
 * Refreshes local product stock from the server. updateLimit sends a StockLimit request with get
 * set to all through DataTransfer. The reply callback writes the Stock value of each StockList row
 * into the product table by SKUID and then runs the caller's follow-up.
 */
package oms2015.lib.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.StrictMode;
import android.widget.Toast;

import app.tables.Product;

import oms2015.lib.Data.DataSet;
import oms2015.lib.Data.DataSet.DataRow;
import oms2015.lib.Data.DataSet.DataTable;
import oms2015.lib.db.Adapter;

public class TransferStock {
    private Context context;
    
    public TransferStock(Context _context){
        context = _context;
        // Relaxes StrictMode for the whole thread, as the other transfer classes do.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /** afterUpdate runs once the server's stock is stored. */
    public void updateLimit(final Runnable afterUpdate) {
        DataSet rq = new DataSet();
        DataTable tbl = new DataTable("StockLimit");
        DataRow row = new DataRow();
        row.setValue("get","all");
        tbl.addRow(row);
        rq.addTable(tbl);
        DataTransfer dt = new DataTransfer(context, new DataTransferCallback() {
            
            @Override
            public void transferFinished(DataSet rsDataset) {
                // Without a StockList table nothing is written and afterUpdate does not run;
                // DataTransfer also skips this callback on any error.
                if(rsDataset.hasTable("StockList")){
                    DataTable tbl = rsDataset.getTable("StockList");
                    
                    int n = tbl.RowsCount();
                    Product p = new Product();
                    Adapter db = new Adapter(context);
                    for(DataRow row:tbl.Rows()){
                        String Stock = row.getValue("Stock");
                        String Sku = row.getValue("SKUID");
                        ContentValues values = new ContentValues();
                        values.put("Stock", Stock);
                        // SKUID is quoted with sqlEscapeString, so 105 becomes '105'.
                        db.update(p.getTableName(), values, "SKUID = " + DatabaseUtils.sqlEscapeString(String.valueOf(Sku)));
                    }
                    
                    db.close();
                    Toast.makeText(context, "Үлдэгдэл шичлэгдлээ. Нийт "+n+"-н бүтээгдэхүүн", Toast.LENGTH_LONG).show();
                    // afterUpdate runs on DataTransfer's handler thread, after the adapter is
                    // closed.
                    afterUpdate.run();
                }
            }
        });
        dt.send(rq);
        
    }
}
