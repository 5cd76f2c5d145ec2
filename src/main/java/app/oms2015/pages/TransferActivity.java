/*
 * Runs a two-way sync between the device database and a remote service from one screen. Pressing
 * the update button checks that a current staff member exists. It then builds one request DataSet
 * from per-section init methods, each adding a table with the locally stored version or pending
 * rows, and hands it to DataTransfer with this activity as callback. transferFinished passes the
 * response through a matching update method per section, which upserts or deletes local rows,
 * appends progress lines to txtOutput and, for versioned sections, stores the highest row version
 * seen. Stored versions live in ConfigHelper entries, read by the init methods and written by the
 * update methods.
 */
package app.oms2015.pages;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.oms2015.ActivityBase;
import app.oms2015.R;
import app.tables.Channels;
import app.tables.Cities;
import app.tables.Districts;
import app.tables.Outlet;
import app.tables.OutletStatus;
import app.tables.Outlettype;
import app.tables.Price;
import app.tables.Product;
import app.tables.ProductType;
import app.tables.Route;
import app.tables.RouteDetail;
import app.tables.Staff;
import app.tables.helper.AllHelper;
import app.tables.helper.ConfigHelper;

import java.util.ArrayList;

import oms2015.lib.Data.DataSet;
import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;
import oms2015.lib.db.ObjectValueException;
import oms2015.lib.network.DataTransfer;
import oms2015.lib.network.DataTransferCallback;

public class TransferActivity extends ActivityBase implements
		View.OnClickListener, DataTransferCallback {
	/**
	 * Log view filled by appendOutput during transferFinished; onLoaded resets it to empty text.
	 */
	private TextView txtOutput;
	/**
	 * Replaced by initStaff on each update press and may become null there, in which case no
	 * request is built.
	 */
	private Staff staff = new Staff();
	private Button BtnClear;

	@Override
	protected void onLoading() {
	}

	@Override
	protected void onLoaded() {
		// The layout must be set before the findViewById calls below, which look up views inside
		// it.
		setContentView(R.layout.lay_transfer);

		this.txtOutput = (TextView) findViewById(R.id.txtOutput);
		this.txtOutput.setText("");
		findViewById(R.id.btnUpdate).setOnClickListener(this);
		BtnClear = (Button) findViewById(R.id.BtnClearData);
        BtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Cleardata();
            }
        });

		// StrictMode exists from API 9, so the policy is only touched on later releases. permitAll
		// lifts the thread policy's checks, including those on disk and network access from this
		// thread; the database writes in this class run directly inside its methods.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

	}

	/**
	 * Runs the helper's delete with the condition "1" on the Product table, closes the adapter,
	 * then finishes the activity, so the screen closes right after the clear. The stored
	 * VersionProduct entry is not touched here.
	 */
	protected void Cleardata() {
		Product p=new Product();
		Helper<Product> hlp = new Helper<Product>(this,p);
		Adapter db = hlp.getAdapter();
		hlp.delete(db, "1");
		db.close();
		finish();
	}

	/**
	 * Returns false and shows a long toast when no current staff is found, which stops onClick
	 * from building a request.
	 */
	private boolean initStaff() {
		this.staff = AllHelper.getCurrentStaff(this.getBaseContext());
		if (this.staff == null) {
			Toast.makeText(this, "ХЗ бүртгэгдээгүй байна.", Toast.LENGTH_LONG)
					.show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View btn) {
		// Because of the short-circuit, initStaff runs only for the update button, and a missing
		// staff member ends the click before any table is added.
		if (btn.getId() == R.id.btnUpdate && initStaff()) {
			// The init calls add their tables in call order; outletStatusInit also adds a Staff
			// table. The request therefore carries Outlet, OutletStatus, Staff, Product,
			// ProductType, Route, Price and the four filter tables.
			DataSet rq = new DataSet("rq");

			this.outletInit(rq);
            this.outletStatusInit(rq);
			this.productInit(rq);
			this.productTypeInit(rq);
			this.RouteInit(rq);
			this.priceInit(rq);
			this.FiltersInit(rq);

			(new DataTransfer(this, this)).send(rq);
		}
	}

	/**
	 * Each update method reads its own table from the response and handles a missing one by
	 * itself, so one absent section does not skip the others. A missing or non-numeric version
	 * value makes Integer.valueOf throw NumberFormatException, which leaves the remaining sections
	 * of this call unprocessed.
	 */
	@Override
	public void transferFinished(DataSet rsDataset) {
		this.outletUpdate(rsDataset);
		this.productUpdate(rsDataset);
		this.OutletStatusUpdate(rsDataset);
		this.productTypeUpdate(rsDataset);
		this.RouteUpdate(rsDataset);
		this.PriceUpdate(rsDataset);
		this.filtersUpdate(rsDataset);

	}

	/**
	 * Sends a single row holding the last stored product type version.
	 */
	private void productTypeInit(DataSet rq) {
		ConfigHelper cf = new ConfigHelper(this, ConfigHelper.VersionProductType);

		DataSet.DataTable tbl = new DataSet.DataTable("ProductType");
		DataSet.DataRow row = new DataSet.DataRow();
		// VersionProductType is read here and written only by productTypeUpdate. The version sent is
		// whatever the last successful update stored.
		row.setValue("Version", cf.getVersion());
		tbl.addRow(row);

		rq.addTable(tbl);
	}

	/**
	 * The same ProductType object is reused for every row. The helper's update reports false when
	 * no stored row matched, and the row is then inserted. Rows whose isActive is anything other
	 * than "1", a missing value included, are deleted by ID.
	 */
	private void productTypeUpdate(DataSet rsDataset) {
		this.appendOutput("");
		this.appendOutput("Бүтээгдэхүүний Төрлийн мэдээлэл ...");
		this.appendOutput("-----------------------------");
		if (!rsDataset.hasTable("ProductType")) {
			this.appendOutput("Өөрчлөлт алга байна.");
			return;
		}

		this.appendOutput("");

		DataSet.DataTable tbl = rsDataset.getTable("ProductType");

		this.appendOutput(String.format("Нийт %s бичлэг байна.",
				tbl.RowsCount()));

		ProductType pt = new ProductType();
		Helper<ProductType> hlp = new Helper<ProductType>(this, pt);
		Adapter db = hlp.getAdapter();

		int version = 0, tmpVersion;
		// A row that could not be written keeps the stored version, so the next sync asks again.
		boolean failed = false;

		String ID;
		for (DataSet.DataRow row : tbl.Rows()) {
			String isActive = row.getValue("isActive");
			ID = row.getValue("ID");
			pt.ID = ID;

			if (isActive != null && isActive.equals("1")) {
				pt.Name = row.getValue("Name");
				try {
					if (hlp.update(db)) {
						this.appendOutput("Update. " + ID);
					} else {
						this.appendOutput("Insert. " + ID);
						hlp.insert(db);
					}
				} catch (ObjectValueException ex) {
					failed = true;
				}
			} else {
				this.appendOutput("Delete. " + ID);
				try {
					hlp.delete(db);
				} catch (ObjectValueException ex) {
					failed = true;
				}
			}

			// The highest rVersion of all rows, deleted ones included, is kept. For rows with 3, 7
			// and 5, version ends at 7 and is stored if no write failed.
			tmpVersion = Integer.valueOf(row.getValue("rVersion"));

			if (version < tmpVersion) {
				version = tmpVersion;
			}
		}

		// The adapter is closed before the config write, which goes through its own ConfigHelper.
		db.close();

		// With no rows, all versions at 0 or a row not written, the stored version is left unchanged.
		if (version > 0 && !failed) {
			ConfigHelper cf = new ConfigHelper(this, ConfigHelper.VersionProductType);
			cf.setVersion(version);
		}
	}

    /**
     * Sends every local OutletStatus row returned by findRows("1"), with regDate turned into the
     * XML date form by DataSet.date2XmlString. An empty list still adds an empty OutletStatus
     * table.
     */
    private void outletStatusInit(DataSet rq) {
        DataSet.DataTable tbl = new DataSet.DataTable("OutletStatus");
        Helper<OutletStatus> h = new Helper<OutletStatus>(this, new OutletStatus());
        ArrayList<OutletStatus> list =  h.findRows("1");
        for (OutletStatus os : list) {

            DataSet.DataRow row = new DataSet.DataRow();
            row.setValue("ID", os.ID);
            row.setValue("OutletID", os.OutletID);
            row.setValue("regDate", DataSet.date2XmlString(os.regDate));
            row.setValue("Status", os.Status);


            tbl.addRow(row);
        }
        rq.addTable(tbl);
        // Reuses tbl for a second table. The Staff row carries the current staff ID and a fixed
        // sVersion of 2. getCurrentStaff is called again here, after initStaff has already checked
        // it for null in onClick.
        tbl = new DataSet.DataTable("Staff");
        DataSet.DataRow row = new DataSet.DataRow();
        row.setValue("ID", AllHelper.getCurrentStaff(this).ID);
        row.setValue("sVersion", 2);
        tbl.addRow(row);

        rq.addTable(tbl);


    }

    /**
     * Deletes each local OutletStatus row whose ID comes back in the response, so statuses sent by
     * outletStatusInit stay on the device until their IDs are returned. With no OutletStatus table
     * only the header is printed, without the no-change line the other sections add.
     */
    private void OutletStatusUpdate(DataSet rsDataset) {
        this.appendOutput("");
        this.appendOutput("Харилцагчийн төлвийн мэдээлэл ...");
        this.appendOutput("-----------------------------");
        if (!rsDataset.hasTable("OutletStatus"))
            return;

        ArrayList<DataSet.DataRow> rows = rsDataset.getTable("OutletStatus").Rows();
        Helper<OutletStatus> h = new Helper<OutletStatus>(this, new OutletStatus());
        Adapter db = h.getAdapter();
        for (DataSet.DataRow row : rows) {
            String ID = row.getValue("ID");
            // sqlLiteral quotes the ID, so the condition compares against a string literal.
            h.delete(db, "ID = " + sqlLiteral(ID));
            this.appendOutput("Харилцагчийн төлөвийн мэдээлэл илгээгдлээ., " + ID);
        }
        db.close();


    }
	// begin--------------------Route----------------------------------------//
	private void RouteInit(DataSet rq) {
		// Both version entries go into one row of the Route table.
		ConfigHelper cf = new ConfigHelper(this, ConfigHelper.VersionRoute);
		ConfigHelper cf1 = new ConfigHelper(this, ConfigHelper.VersionRouteDetail);
		DataSet.DataTable tbl = new DataSet.DataTable("Route");
		DataSet.DataRow row = new DataSet.DataRow();
		// Route and RouteDetail versions are tracked separately, under VersionRoute and
		// VersionRouteDetail.
		row.setValue("routeVersion", cf.getVersion());
		row.setValue("detailVersion", cf1.getVersion());
		tbl.addRow(row);

		rq.addTable(tbl);

	}

	private void RouteUpdate(DataSet rsDataset) {
		this.appendOutput("");
		this.appendOutput("Маршрут мэдээлэл ...");
		this.appendOutput("-----------------------------");

		int version = 0, tmpversion;

		// getTable is called before hasTable. The condition below needs the table present and
		// non-empty before any row is read.
		DataSet.DataTable tbl = rsDataset.getTable("Route");

		if (rsDataset.hasTable("Route") && tbl.RowsCount() > 0) {

			this.appendOutput(String.format("Төрлийн %s бичлэг байна.",
					tbl.RowsCount()));

			Route route = new Route();
			Adapter db = new Helper<Route>(this, route).getAdapter();

			for (DataSet.DataRow row : tbl.Rows()) {
				String ID = row.getValue("ID");
				// Route rows are never deleted here; each row is updated by ID, or inserted with
				// its ID when the update touches no row.
				String WhereRq = "ID =" + sqlLiteral(ID);
				ContentValues values = new ContentValues();
				values.put("Name", row.getValue("Name"));
				// The response field Period is stored in the LoopDay column.
				values.put("LoopDay", row.getValue("Period"));
				values.put("StartDate", row.getValue("StartDate"));
				values.put("StaffID", row.getValue("StaffID"));

				// update returns the number of changed rows. A result of 0 means no local row has
				// this ID, so ID is added to the values and the row is inserted.
				if (db.update(route.getTableName(), values, WhereRq) > 0) {
					this.appendOutput("Маршрут шинэчилэгдлээ = " + ID);
				} else {
					values.put("ID", ID);
					db.insert(route.getTableName(), values);
					this.appendOutput("Маршрут нэмэгдлээ = " + ID);

				}

				// Only route rows count toward VersionRoute, and it is stored only when the
				// highest value is above 0.
				tmpversion = Integer.valueOf(row.getValue("rVersion"));

				if (version < tmpversion) {
					version = tmpversion;
				}
			}

			db.close();

			if (version > 0) {
				ConfigHelper cf = new ConfigHelper(this, ConfigHelper.VersionRoute);
				cf.setVersion(version);
			}

		}

		// RouteDetail is handled whether or not a Route table came back.
		tbl = rsDataset.getTable("RouteDetail");

		if (rsDataset.hasTable("RouteDetail") && tbl.RowsCount() > 0) {

			this.appendOutput(String.format("Оноолтын %s бичлэг байна.",
					tbl.RowsCount()));
			RouteDetail routeDetail = new RouteDetail();
			Adapter db = new Helper<RouteDetail>(this, routeDetail).getAdapter();
			// The detail version is the highest of the detail rows alone, not of the routes.
			version = 0;

			for (DataSet.DataRow row : tbl.Rows()) {
				String ID = row.getValue("ID");
				String WhereRq = "ID =" + sqlLiteral(ID);
				ContentValues values = new ContentValues();
				values.put("RouteID", row.getValue("RouteID"));
				values.put("OutletsID", row.getValue("OutletsID"));
				values.put("Day", row.getValue("Day"));
				values.put("Sequence", row.getValue("Sequence"));

				// Same update-then-insert path as routes, keyed by the detail ID.
				if (db.update(routeDetail.getTableName(), values, WhereRq) > 0) {
					this.appendOutput("Маршрутын мэдээлэл шинэчилэгдлээ  = "
							+ ID);
				} else {
					values.put("ID", ID);
					db.insert(routeDetail.getTableName(), values);
					this.appendOutput("Маршрутын мэдээлэл нэмэгдлээ = " + ID);

				}

				tmpversion = Integer.valueOf(row.getValue("rVersion"));

				if (version < tmpversion) {
					version = tmpversion;
				}
			}

			db.close();

			// Stored under VersionRouteDetail, so the two versions advance independently on the
			// next RouteInit.
			if (version > 0) {
				ConfigHelper cf = new ConfigHelper(this, ConfigHelper.VersionRouteDetail);
				cf.setVersion(version);
			}

		}

	}

	// end--Route------------------------------------//

	// -------------Price------begin---------------//
	private void priceInit(DataSet rq) {
		// Sends one row with the stored price version.
		ConfigHelper cf = new ConfigHelper(this, ConfigHelper.VersionPrice);

		DataSet.DataTable tbl = new DataSet.DataTable("Price");
		DataSet.DataRow row = new DataSet.DataRow();
		row.setValue("Version", cf.getVersion());
		tbl.addRow(row);

		rq.addTable(tbl);
	}

	/**
	 * Prices are only updated or inserted, never deleted. A row is matched on SKUID and
	 * PriceGroupID together.
	 */
	private void PriceUpdate(DataSet rsDataset) {
		this.appendOutput("");
		this.appendOutput("Бүтээгдэхүүний үнийн мэдээлэл ...");
		this.appendOutput("-----------------------------");
		if (!rsDataset.hasTable("Price")) {
			this.appendOutput("Өөрчлөлт алга байна.");
			return;
		}

		this.appendOutput("");

		DataSet.DataTable tbl = rsDataset.getTable("Price");

		this.appendOutput(String.format("Нийт %s бичлэг байна.",
				tbl.RowsCount()));

		Price price = new Price();
		Adapter db = new Helper<Price>(this, price).getAdapter();

		int version = 0, tmpVersion;

		for (DataSet.DataRow row : tbl.Rows()) {
			String SKUID = row.getValue("SKUID");
			// Double.valueOf throws on a missing or non-numeric price, ending this section and the
			// filters section after it.
			double Price = Double.valueOf(row.getValue("Price"));
			String groupID = row.getValue("PriceGroupID");
			// The local price key is SKUID, "-" and PriceGroupID. For example, SKUID "105" and
			// group "2" give ID "105-2", apart from SKUID "10" and group "52". A stored row is
			// found by its SKUID and group.
			String ID = SKUID + "-" + groupID;
			ContentValues values = new ContentValues();
			values.put("Price", Price);

			// This condition uses bound arguments through the underlying database rather than
			// sqlLiteral.
			if (db.getDB().update(price.getTableName(), values, "SKUID = ? AND PriceGroupID = ?",
					new String[] { String.valueOf(SKUID), String.valueOf(groupID) }) > 0) {
				this.appendOutput("Бүтээгдэхүүний код " + SKUID
						+ "; Үнийн бүлэг = " + groupID + "; үнэ=" + Price
						+ " үнийн мэдээлэл шинэчилэгдлээ.");
			} else {
				// Only the insert branch sets SKUID, PriceGroupID and ID; an update changes Price
				// alone.
				values.put("SKUID", SKUID);
				values.put("PriceGroupID", groupID);
				values.put("ID", ID);
				db.insert(price.getTableName(), values);
				this.appendOutput("Бүтээгдэхүүний код " + SKUID
						+ "; Үнийн бүлэг = " + groupID + "; үнэ=" + Price
						+ " үнийн мэдээлэл орууллаа.");

			}

			// Prices take their version from RecordVersion, not rVersion.
			tmpVersion = Integer.valueOf(row.getValue("RecordVersion"));

			if (version < tmpVersion) {
				version = tmpVersion;
			}
		}

		db.close();

		// Prices keep no failure flag, unlike products, outlets and product types, so the version
		// is stored whenever it is above 0.
		if (version > 0) {
			ConfigHelper cf = new ConfigHelper(this, ConfigHelper.VersionPrice);
			cf.setVersion(version);
		}
	}

	// ------------end---Price------------//

	private void productInit(DataSet rq) {
		// Sends one row with the stored product version.
		ConfigHelper cf = new ConfigHelper(this, ConfigHelper.VersionProduct);

		DataSet.DataTable tbl = new DataSet.DataTable("Product");
		DataSet.DataRow row = new DataSet.DataRow();
		row.setValue("Version", cf.getVersion());
		tbl.addRow(row);

		rq.addTable(tbl);
	}

	/**
	 * Products are keyed by SKUID rather than ID. Active rows ("1") are upserted with eight mapped
	 * columns. Any other isActive value, null included, deletes the row by SKUID.
	 */
	private void productUpdate(DataSet rsDataset) {
		this.appendOutput("");
		this.appendOutput("Бүтээгдэхүүний мэдээлэл ...");
		this.appendOutput("-----------------------------");
		if (!rsDataset.hasTable("Product")) {
			this.appendOutput("Өөрчлөлт алга байна.");
			return;
		}
		this.appendOutput("");

		DataSet.DataTable tbl = rsDataset.getTable("Product");

		this.appendOutput(String.format("Нийт %s бичлэг байна.",
				tbl.RowsCount()));

		int version = 0, tmpVersion;
		Product product = new Product();

		Adapter db = new Helper<Product>(this, product).getAdapter();

		int countinsert = 0, countupdate = 0;
		// A row that could not be written keeps the stored version, so the next sync asks again.
		boolean failed = false;

		String SKUID, isActive, WhereQr;
		for (DataSet.DataRow row : tbl.Rows()) {

			isActive = row.getValue("isActive");
			SKUID = row.getValue("SKUID");
			WhereQr = "SKUID = " + sqlLiteral(SKUID);

			if (isActive != null && isActive.equals("1")) {
				ContentValues values = new ContentValues();
				values.put("ShortName", row.getValue("ShortName"));
				values.put("FullName", row.getValue("FullName"));
				// Response names differ from column names here: ShortDescription goes to
				// ShortDesc, FullDescription to FullDesc and Criteria to LimitStock.
				values.put("ShortDesc", row.getValue("ShortDescription"));
				values.put("FullDesc", row.getValue("FullDescription"));
				values.put("Stock", row.getValue("Stock"));
				values.put("LimitStock", row.getValue("Criteria"));
				values.put("unitPerCase", row.getValue("unitPerCase"));
				values.put("defaultsupplier", row.getValue("defaultsupplier"));

				// An exception from the update or insert leaves that row uncounted and keeps the
				// stored version. The loop continues with the next row.
				try {

					if (db.update(product.getTableName(), values, WhereQr) > 0) {
						countupdate++;
					} else {
						// SKUID is only added for the insert, as the update already selects by it.
						values.put("SKUID", SKUID);
						db.insert(product.getTableName(), values);
						countinsert++;

					}

				} catch (Exception e) {
					failed = true;
				}

			} else {

				// The delete sits outside the try, so it does not set failed.
				db.delete(product.getTableName(), WhereQr);

			}

			// The version of a deleted row counts too, so a batch of only deletions still advances
			// VersionProduct.
			tmpVersion = Integer.valueOf(row.getValue("RecordVersion"));

			if (version < tmpVersion) {
				version = tmpVersion;
			}
		}

		db.close();

		if (version > 0 && !failed) {
			ConfigHelper cf = new ConfigHelper(this, ConfigHelper.VersionProduct);
			cf.setVersion(version);
		}
	}

	// Filters-batch----
	private void FiltersInit(DataSet rq) {
		// Adds four tables that share one row object holding rVersion 0. No ConfigHelper entry is
		// read for these lists, so each request sends 0.
		DataSet.DataTable tbl = new DataSet.DataTable("Channels");
		DataSet.DataTable tbl1 = new DataSet.DataTable("Outlettype");
		DataSet.DataTable tbl2 = new DataSet.DataTable("Districts");
		DataSet.DataTable tbl3 = new DataSet.DataTable("Cities");

		DataSet.DataRow row = new DataSet.DataRow();
		row.setValue("rVersion", 0);
		tbl.addRow(row);
		tbl1.addRow(row);
		tbl2.addRow(row);
		tbl3.addRow(row);

		rq.addTable(tbl);
		rq.addTable(tbl1);
		rq.addTable(tbl2);
		rq.addTable(tbl3);
	}

	/**
	 * Only the Channels table is checked; when it is present, the other three are taken from the
	 * response without a check. The four lists are then written in the order channels, cities,
	 * districts, outlet types. Each goes through its own adapter, which the called method closes.
	 */
	private void filtersUpdate(DataSet rsDataset) {
		this.appendOutput("");
		this.appendOutput("Харилцагчийн сувгийн мэдээлэл ...");
		this.appendOutput("-----------------------------");
		if (!rsDataset.hasTable("Channels")) {
			this.appendOutput("Өөрчлөлт алга байна.");
			return;
		}

		this.appendOutput("");

		DataSet.DataTable tbl0 = rsDataset.getTable("Channels");
		DataSet.DataTable tbl1 = rsDataset.getTable("Outlettype");
		DataSet.DataTable tbl2 = rsDataset.getTable("Districts");
		DataSet.DataTable tbl3 = rsDataset.getTable("Cities");

		// The count printed is that of the Channels table only.
		this.appendOutput(String.format("Нийт %s бичлэг байна.",
				tbl0.RowsCount()));

		Channels channels = new Channels();
		Districts districtsTmp = new Districts();
		Cities citiesTMP = new Cities();
		Outlettype outlettype = new Outlettype();
		Adapter db = new Helper<Channels>(this, channels).getAdapter();
		Adapter db1 = new Helper<Outlettype>(this, outlettype).getAdapter();
		Adapter db2 = new Helper<Districts>(this, districtsTmp).getAdapter();
		Adapter db3 = new Helper<Cities>(this, citiesTMP).getAdapter();

		int version = 0;
		this.updatechannels(tbl0, channels, db, version);
		this.updatecities(tbl3, citiesTMP, db3, version);
		this.updatedistricts(tbl2, districtsTmp, db2, version);
		this.updateoutlettype(tbl1, outlettype, db1, version);
	}

	/**
	 * A row with a non-empty ID is updated or inserted. A null or empty ID takes the delete
	 * branch, whose condition comes from sqlLiteral of that same value. Any exception during the
	 * upsert is caught with no output, and the loop goes on.
	 */
	private void updatechannels(DataSet.DataTable tbl, Channels channels,
			Adapter db, int version) {
		for (DataSet.DataRow row : tbl.Rows()) {
			String ID = row.getValue("ID");
			String WhereQr = "ID = " + sqlLiteral(ID);
			if (ID != null && !ID.isEmpty()) {
				ContentValues values = new ContentValues();

				values.put("Name", row.getValue("Name"));
				values.put("Description", row.getValue("Description"));
				try {
					if (db.update(channels.getTableName(), values, WhereQr) > 0) {
						this.appendOutput("Шинэчлэгдлээ . " + ID);
					} else {
						values.put("ID", ID);
						db.insert(channels.getTableName(), values);
						this.appendOutput("Нэмэгдлээ. " + ID);

					}

				} catch (Exception e) {

				}

			} else {
				this.appendOutput("Устгагдлаа. " + ID);
				db.delete(channels.getTableName(), WhereQr);
			}

			int tmpVersion = 1;

			if (version < tmpVersion) {
				version = tmpVersion;
			}
		}
		db.close();
	}

	/**
	 * Same upsert-or-delete pattern as updatechannels. It also stores each row's rVersion and
	 * prints each incoming field before the write. A failed write prints a message instead of
	 * passing silently.
	 */
	private void updatecities(DataSet.DataTable tbl, Cities cities, Adapter db,
			int version) {
		this.appendOutput("Хотуудын мэдээлэл ...");
		this.appendOutput("-----------------------------");
		for (DataSet.DataRow row : tbl.Rows()) {
			String ID = row.getValue("ID");
			String WhereQr = "ID = " + sqlLiteral(ID);
			if (ID != null && !ID.isEmpty()) {
				ContentValues values = new ContentValues();
				values.put("Name", row.getValue("Name"));
				values.put("Description", row.getValue("Description"));
				values.put("latitude", row.getValue("latitude"));
				values.put("longitude", row.getValue("longitude"));
				values.put("rVersion", row.getValue("rVersion"));
				this.appendOutput(row.getValue("Name"));
				this.appendOutput(row.getValue("Description"));
				this.appendOutput(row.getValue("latitude"));
				this.appendOutput(row.getValue("longitude"));
				this.appendOutput(row.getValue("rVersion"));

				try {
					if (db.update(cities.getTableName(), values, WhereQr) > 0) {
						this.appendOutput("Хот Шинэчлэгдлээ . " + ID);
					} else {
						values.put("ID", ID);
						db.insert(cities.getTableName(), values);
						this.appendOutput("Хот Нэмэгдлээ. " + ID);

					}

				} catch (Exception e) {
					this.appendOutput("Нэмж барсангүй эээ :)");
				}

			} else {
				this.appendOutput("Хотууд Устгагдлаа. " + ID);
				db.delete(cities.getTableName(), WhereQr);
			}
		}
		this.appendOutput("___________________________________________ ");
		db.close();
	}

	/**
	 * Keyed by ID like the other filter lists. It stores the channel value with each outlet type
	 * and prints it beside the ID.
	 */
	private void updateoutlettype(DataSet.DataTable tbl,
			Outlettype outlettypes, Adapter db, int version) {
		this.appendOutput("Харилцагчийн төрөл ...");
		this.appendOutput("-----------------------------");
		for (DataSet.DataRow row : tbl.Rows()) {
			String ID = row.getValue("ID");
			String WhereQr = "ID = " + sqlLiteral(ID);
			if (ID != null && !ID.isEmpty()) {
				ContentValues values = new ContentValues();
				values.put("Name", row.getValue("Name"));
				values.put("channel", row.getValue("channel"));
				values.put("rVersion", row.getValue("rVersion"));

				try {
					if (db.update(outlettypes.getTableName(), values, WhereQr) > 0) {
						this.appendOutput("Харилцагчийн төрөл шинэчлэгдлээ . "
								+ row.getValue("channel") + "->" + ID);
					} else {
						values.put("ID", ID);
						db.insert(outlettypes.getTableName(), values);
						this.appendOutput("Харилцагчийн төрөл нэмэгдлээ . "
								+ row.getValue("channel") + "->" + ID);

					}

				} catch (Exception e) {
					this.appendOutput("Нэмж барсангүй эээ :)");
				}

			} else {
				this.appendOutput("харилцагчийн төрлүүд устгагдлаа. " + ID);
				db.delete(outlettypes.getTableName(), WhereQr);
			}
		}
		this.appendOutput("___________________________________________ ");
		db.close();
	}

	/**
	 * Response fields are renamed for the local table: cityId goes to cityid and rVersion to
	 * version.
	 */
	private void updatedistricts(DataSet.DataTable tbl,
			Districts districts, Adapter db, int version) {
		this.appendOutput("Дүүргүүд");
		this.appendOutput("-----------------------------");
		for (DataSet.DataRow row : tbl.Rows()) {
			String ID = row.getValue("ID");
			String WhereQr = "ID = " + sqlLiteral(ID);
			if (ID != null && !ID.isEmpty()) {
				ContentValues values = new ContentValues();
				values.put("Name", row.getValue("Name"));
				values.put("description", row.getValue("description"));
				values.put("cityid", row.getValue("cityId"));
				values.put("version", row.getValue("rVersion"));

				try {
					if (db.update(districts.getTableName(), values, WhereQr) > 0) {
						this.appendOutput("Дүүрэг шинэчлэгдлээ . "
								+ row.getValue("cityId") + "->" + ID);
					} else {
						values.put("ID", ID);
						db.insert(districts.getTableName(), values);
						this.appendOutput("Дүүрэг нэмэгдлээ . "
								+ row.getValue("cityId") + "->" + ID);

					}

				} catch (Exception e) {
					this.appendOutput("Нэмж барсангүй ээ :)");
				}

			} else {
				this.appendOutput("дүүргүүд устгагдлаа. " + ID);
				db.delete(districts.getTableName(), WhereQr);
			}
		}
		this.appendOutput("___________________________________________ ");
		db.close();
	}

	// Filters----END
	private void outletInit(DataSet rq) {
		// Sends one row with the stored outlet version.
		ConfigHelper cf = new ConfigHelper(this, ConfigHelper.VersionOutlet);

		DataSet.DataTable tbl = new DataSet.DataTable("Outlet");
		DataSet.DataRow row = new DataSet.DataRow();
		// VersionOutlet is read here and written only by outletUpdate.
		row.setValue("Version", cf.getVersion());
		tbl.addRow(row);

		rq.addTable(tbl);
	}

	/**
	 * Outlet rows go through the helper's object methods, as product types do. Fields are set on
	 * one reused Outlet object, and an update returning false leads to an insert.
	 */
	private void outletUpdate(DataSet rsDataset) {
		this.appendOutput("");
		this.appendOutput("Харилцагчийн мэдээлэл ...");
		this.appendOutput("-----------------------------");
		if (!rsDataset.hasTable("Outlet")) {
			this.appendOutput("Өөрчлөлт алга байна.");
			return;
		}
		Log.v("MB", " no error 10");
		this.appendOutput("");

		DataSet.DataTable tbl = rsDataset.getTable("Outlet");

		this.appendOutput(String.format("Нийт %s бичлэг байна.",
				tbl.RowsCount()));

		Outlet outlet = new Outlet();
		Helper<Outlet> hlp = new Helper<Outlet>(this, outlet);
		Adapter db = hlp.getAdapter();

		int version = 0;
		int tmpVersion;
		// A row that could not be written keeps the stored version, so the next sync asks again.
		boolean failed = false;
		Log.v("MB", " no error 11");
		for (DataSet.DataRow row : tbl.Rows()) {
			String isActive = row.getValue("isActive");

			// Unlike the other sections, the version is taken before the write; a row whose write
			// fails keeps the stored version through failed.
			tmpVersion = Integer.valueOf(row.getValue("rVersion"));
			if (version < tmpVersion) {
				version = tmpVersion;
			}
			// The ID is set before the branch because both the helper's update and its delete are
			// called without a condition.
			outlet.ID = row.getValue("ID");
			if (isActive != null && isActive.equals("1")) {

				outlet.Addr = row.getValue("Address");
				outlet.Email = row.getValue("EMail");
				outlet.Name = row.getValue("Name");
				outlet.PriceGroupID = row.getValue("PriceGroupID");
				// Phone joins both numbers with ", ", so "11-22" and "9911" store "11-22, 9911". A
				// missing number shows as "null" in the joined text, through Java string
				// concatenation.
				outlet.Phone = row.getValue("PhoneNumber") + ", "
						+ row.getValue("MobileNumber");

				try {
					if (!hlp.update(db)) {
						hlp.insert(db);
					}
				} catch (ObjectValueException ex) {
					failed = true;
				}
			} else {
				try {
					hlp.delete(db);
				} catch (ObjectValueException ex) {
					failed = true;
				}
			}

		}

		db.close();
		Log.v("MB", " no error 12");
		if (version > 0 && !failed) {
			ConfigHelper cf = new ConfigHelper(this, ConfigHelper.VersionOutlet);
			cf.setVersion(version);
		}
	}

	/**
	 * Each message is followed by a newline, so an empty string adds a blank line.
	 */
	private void appendOutput(String msg) {
		this.txtOutput.append(msg + "\n");
	}

	/**
	 * Turns any value into a quoted SQL string for the built conditions. sqlEscapeString wraps the
	 * text in single quotes and doubles any inner quote, so a'b becomes 'a''b'. A null value first
	 * becomes the text "null" through String.valueOf, giving 'null'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
