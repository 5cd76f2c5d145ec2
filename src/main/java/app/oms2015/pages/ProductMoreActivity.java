/*
 * Screen for setting the quantity of one product in the current order. The product and an optional
 * list-row TextView arrive through the two static fields, which this class only reads.
 * validateOnCreate closes the screen when the product or the current order is missing. onLoaded
 * shows the product's names, descriptions, outlet price, stock and the quantity already ordered,
 * and recomputes the total as the quantity text changes. Confirming checks the quantity against
 * stock, asking yes/no when it exceeds stock, and AddAction then updates the order, stores a
 * tempOrder row and finishes the screen.
 */
package app.oms2015.pages;

import android.database.DatabaseUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.oms2015.ActivityBase;
import app.oms2015.R;
import app.oms2015.omsDialogs;
import app.tables.Product;
import app.tables.helper.AllHelper;
import app.tables.helper.OrderDetailHelper;
import app.tables.helper.OrderHelper;
import app.tables.helper.ProductHelper;
import app.tables.tempOrder;

import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;
import oms2015.lib.db.ObjectValueException;

public class ProductMoreActivity extends ActivityBase implements TextWatcher {
    @Override
    protected onCreateThreadingMode onCreateMode() {
        return onCreateThreadingMode.checkered;
    }

    @Override
    protected boolean validateOnCreate() {
        boolean rtn = false;
        // The do/while(false) block lets break jump straight to the return, leaving rtn false.
        do {
            // onLoaded, getCalcTotal and AddAction dereference both values without checks, so the
            // screen is refused here and the dialog's button closes it.
            if (OrderHelper.currentOrder(this) == null || currentProduct == null) {
                omsDialogs.infoDialog dlg = new omsDialogs.infoDialog(this, "Шаардлагатай мэдээллүүд дутуу байна.",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                dlg.show();
                break;
            }

            rtn = true;
        } while (false);

        return rtn;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.integer.menuID_Ok, 0, "Нэмэх");
        menu.add(0, R.integer.menuID_Cancel, 1, "Болих");
        return true;
    }


    /**
     * Applies the quantity to the current order, shows it in the caller's row view, and mirrors it
     * into tempOrder with the outlet's current price before closing the screen.
     */
    public void AddAction(double qua) {
        OrderHelper.currentOrder(this).applyOrderDetail(currentProduct, qua);
        if (currTextView != null) {
            currTextView.setText(AllHelper.Double2String(qua));
        }
        tempOrder to = new tempOrder();
        to.OutletID = OrderHelper.currentOrder(this).getOutlet().ID;
        to.SKUID = currentProduct.SKUID;
        to.Price = currentProduct.getPrice(this, OrderHelper.currentOrder(this).getOutlet());
        to.Quantity = qua;
        Helper<tempOrder> h = new Helper<tempOrder>(this, to);
        Adapter ad = h.getAdapter();
        // Deleting any row for the same SKU and outlet first means confirming a product again
        // replaces its tempOrder row rather than adding a second one.
        ad.delete(to.getTableName(), String.format("`SKUID` = %s AND `OutletID` = %s",
                DatabaseUtils.sqlEscapeString(String.valueOf(to.SKUID)),
                DatabaseUtils.sqlEscapeString(String.valueOf(to.OutletID))));
        // An ObjectValueException from insert is dropped, so the adapter is still closed and the
        // screen still finishes even when no row was written.
        try {
            h.insert(ad);
        } catch (ObjectValueException e) {
        }
        ad.close();
        finishOms();
    }

    /**
     * Runs from the button; unlike the menu's Ok item, a zero, negative or unparsable quantity
     * does nothing here instead of removing the product from the order.
     */
    protected void addDetails() {
        double qua = getQuantity();
        if (qua > 0) {
            ProductHelper ph = new ProductHelper(this);
            double curStock = ph.getStock(currentProduct.SKUID);
            // With stock 4, a quantity of 5 opens the yes/no prompt while 4 goes straight to
            // AddAction; answering no leaves the screen open for editing.
            if (qua > curStock) {
                omsDialogs.YesNo ynd = new omsDialogs.YesNo(ProductMoreActivity.this, "Үлдэгдэл хүрэлцэхгүй байна. Үргэлжлүүлэх үү?", new omsDialogs.YesNoInterface() {
                    @Override
                    public void clickYes() {
                        AddAction(qua);
                    }

                    @Override
                    public void clickNo() {

                    }
                });
                ynd.show();
            } else {
                AddAction(qua);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.integer.menuID_Ok) {
            // Declared final so the anonymous YesNoInterface below can capture it.
            final double qua = getQuantity();

            if (qua > 0) {
                ProductHelper ph = new ProductHelper(this);
                double curStock = ph.getStock(currentProduct.SKUID);
                if (qua > curStock) {
                    omsDialogs.YesNo ynd = new omsDialogs.YesNo(ProductMoreActivity.this, "Үлдэгдэл хүрэлцэхгүй байна. Үргэлжлүүлэх үү?", new omsDialogs.YesNoInterface() {
                        @Override
                        public void clickYes() {
                            AddAction(qua);
                        }

                        @Override
                        public void clickNo() {

                        }
                    });
                    ynd.show();
                } else {
                    AddAction(qua);
                }
            } else {
                // A quantity of zero or less, including text that getQuantity cannot parse,
                // removes the product from the order and clears the caller's row text.
                OrderHelper.currentOrder(ProductMoreActivity.this).removeOrderDetail(currentProduct);
                if (currTextView != null) {
                    currTextView.setText("");
                }
                finishOms();
            }
        } else if (item.getItemId() == R.integer.menuID_Cancel) {
            finishOms();
        }
        // Returns false for every item, including ones handled above.
        return false;
    }

    @Override
    protected void onLoading() {
    }

    @Override
    protected void onLoaded() {
        setContentView(R.layout.lay_product_more);
        findTextView(R.id.shortName).setText(currentProduct.ShortName);
        findTextView(R.id.fullName).setText(currentProduct.FullName);
        findTextView(R.id.shortDescription).setText(currentProduct.ShortDesc);
        findTextView(R.id.fullDescription).setText(currentProduct.FullDesc);
        // The price is looked up for the current order's outlet, so it depends on that outlet's
        // price group.
        findTextView(R.id.price).setText(AllHelper.Double2String(currentProduct.getPrice(this, OrderHelper.currentOrder(this).getOutlet())));
        editText = findEditText(R.id.quantity);
        // Prefills the quantity already ordered for this product, or "0" when the order has no
        // detail for it.
        OrderDetailHelper od = OrderHelper.currentOrder(ProductMoreActivity.this).getOrderDetail(currentProduct);
        if (od != null) {
            editText.setText(AllHelper.Double2String(od.getOrderDetail().Quantity));
        } else {
            editText.setText("0");
        }
        txtTotal = findTextView(R.id.total);
        txtTotal.setText(AllHelper.Double2String(getCalcTotal()));
        // The listener is attached only after the quantity text and txtTotal are set, so the
        // initial setText cannot call afterTextChanged while txtTotal is still null.
        editText.addTextChangedListener(this);
        ProductHelper ph = new ProductHelper(this);
        double stock = ph.getStock(currentProduct.SKUID);
        findTextView(R.id.txtStock).setText(AllHelper.Double2String(stock));

        adddetail = (Button) this.findViewById(R.id.adddetail);
        adddetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDetails();
            }
        });
    }

    private EditText editText;
    private TextView txtTotal;
    protected Button adddetail;

    /**
     * Any text that Double.valueOf rejects, such as an empty field or "1,5", yields 0; "2.5"
     * yields 2.5.
     */
    private double getQuantity() {
        double rtn = 0;
        try {
            rtn = Double.valueOf(editText.getText().toString());
        } catch (Exception e) {
        }
        return rtn;
    }

    private double getCalcTotal() {
        // Recomputed from the current text on every call; a quantity of 3 at a price of 1200 gives
        // 3600.
        return getQuantity() * currentProduct.getPrice(this, OrderHelper.currentOrder(this).getOutlet());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // event
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit of the quantity field, keeping the total in step with the typed
        // text.
        txtTotal.setText(AllHelper.Double2String(getCalcTotal()));
    }


    /**
     * Row view in the calling list that is updated with the new quantity, or cleared on removal;
     * skipped when null.
     */
    public static TextView currTextView;
    /**
     * Product being edited; must be set before this screen opens, and validateOnCreate rejects the
     * screen when it is null.
     */
    public static Product currentProduct;
}
