/*
 * Registers new outlets on the device and sends the ones not yet uploaded to a server. onLoaded
 * checks for a current route, then fills the district, channel and city spinners from local
 * tables. It refills the outlet-type spinner whenever the channel changes. Adding an outlet
 * inserts an OutletsInfo row under a generated ID with uploaded=0, then a worker thread sends
 * every uploaded=0 row, plus the staff ID, as XML over TCP. The reply rewrites each row's uploaded
 * flag, NewID and version. The activity also feeds outlet rows with status icons to an
 * omsListAdapter and keeps the latest location fix.
 */
package app.oms2015.pages;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.oms2015.ActivityBase;
import app.oms2015.R;
import app.oms2015.controls.omsListAdapter;
import app.oms2015.controls.omsListAdapterInterface;
import app.oms2015.main;
import app.oms2015.omsDialogs;
import app.tables.Channels;
import app.tables.Cities;
import app.tables.Districts;
import app.tables.GpsLogger;
import app.tables.Outlet;
import app.tables.OutletsInfo;
import app.tables.Outlettype;
import app.tables.Route;
import app.tables.Staff;
import app.tables.helper.AllHelper;
import app.tables.helper.ConfigHelper;
import app.tables.helper.GpsLoggerHelper;
import app.tables.helper.OutletsInfoHelper;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import oms2015.lib.Data.DataSet;
import oms2015.lib.Data.DataSet.DataRow;
import oms2015.lib.Data.DataSet.DataTable;
import oms2015.lib.Data.DataSetXmlFormatException;
import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;
import oms2015.lib.network.omsConnectivity;
import oms2015.lib.network.tcpClient;

@SuppressLint("InflateParams")
public class OutletsMGReditorActivity extends ActivityBase implements OnItemClickListener, omsListAdapterInterface {
	
	/**
	 * Rows with uploaded=0, reloaded on each send; each send replaces the list.
	 */
	ArrayList<OutletsInfo>  ListOutletsInfo;
	/**
	 * The three lists below are kept in the same order as the string arrays that feed their
	 * spinners. AddCustomerInfo relies on this when it uses a spinner's selected id as an index
	 * into the list.
	 */
	ArrayList<Districts> ListDistrict;
	ArrayList<Channels> ListChannels;
	ArrayList<Cities> ListCities;
	ArrayList<Outlettype>ListOutlettype;
	
	private Staff staff = new Staff();
	Button addcustomer;
	GpsLogger gpslogger;
	Location currentLocation=null;
	LocationManager locationManager;
	LocationListener locationListener;
	
	/**
	 * Next outlet ID, shown in the CustID view and stored as both ID and NewID when a row is
	 * inserted. It is recomputed after each successful insert.
	 */
	String TempID="0";
	Spinner channelSpinner;
	Spinner outletTypeSpinner;
	Spinner citySpinner;
	Spinner districtSpinner;
	Route route;
	Districts di = new Districts();
	Channels ch = new Channels();
	Outlettype outtype = new Outlettype();
	Cities ci = new Cities();
	GpsLoggerHelper gpsHelper;
	ConfigHelper conf;
	/**
	 * Request DataSet that SendOutletsInfo adds the Staff and OutletsInfo tables to before it
	 * serializes it.
	 */
	DataSet rq = new DataSet("rq");
	DataSet rs = new DataSet("rs");
	DataSet responseDataset;
	/**
	 * Values shown in the district, channel, outlet-type and city spinners, index-aligned with
	 * their lists.
	 */
	private String[] districtIDs;
	private String[] channelIDs;
	private String[] outletTypeIDs;
	private String[] cityNames;
	
	int GpsLoggerId=0;
	private TextView txtOutput;

	@Override
	protected void onLoading() {
		loadDefault();
	}

	/**
	 * Callback entry for a finished transfer; it applies the reply the same way a direct send
	 * does.
	 */
	public void transferFinished(DataSet rsDataset) {
		UpdateOutletsInfo(rsDataset);
	}
	
	@Override
	protected void onLoaded(){
		// Without a current route, the dialog's button closes the activity, and the editor layout
		// and its listeners are never set up.
		route = AllHelper.getCurrentRoute(OutletsMGReditorActivity.this);
		if (route == null) {
			new omsDialogs.infoDialog(OutletsMGReditorActivity.this,
					"Ажиллах маршрут тодорхойгүй байна.",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}).show();
		conf = new ConfigHelper(getBaseContext(), ConfigHelper.VersionOrderID);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener= new myLocationListener();
		
		// Both providers report to the same listener, with zero minimum time and distance, so
		// every fix reaches currentLocation.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,locationListener);  
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,locationListener);		

		new omsConnectivity(
				OutletsMGReditorActivity.this);
		return;
		}
		
		// From here on the route is known, and the route day is pre-filled from it below.
		setContentView(R.layout.layoutletsinfo);
		initStaff();
		// Needs staff to be loaded first, because a first ID is built from the staff code.
		TempID=getOutletsInfoTempID();
		// This assigns the spinners, so it must run before the channel listener is attached to
		// channelSpinner.
		LoadDistrictsList();
		TextView tvid= (TextView) findViewById(R.id.CustID);
		tvid.setText(TempID);
		
		txtOutput =(TextView)findViewById(R.id.txtOutputCustomerinfo);
		txtOutput.setText("");
		
		EditText RoutedayVal=(EditText)findViewById(R.id.RouteDay);
		String rdtext=route.getDay()+"";
		RoutedayVal.setText(rdtext);
		
		 channelSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		        public void onItemSelected(AdapterView<?> parent, View view,
		            int position, long id) {
		        	// getSelectedItemId is only called in LoadOutlettype. Reloading here keeps the
		        	// outlet-type choices matched to the channel now selected.
		        	if (position>-1){
		        		LoadOutlettype();
		        	}
		        }

		        public void onNothingSelected(AdapterView<?> parent) {
		        
		        }
		    });
		
		Button syncustomer = (Button) findViewById(R.id.transferCustBtn);
		syncustomer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SendOutletsInfoInBackground();
					
				}
		});
		addcustomer = (Button) findViewById(R.id.add_customer);
		addcustomer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddCustomerInfo();
			}
		});
		// network transfers run on a worker thread; see SendOutletsInfoInBackground
		if(Build.VERSION.SDK_INT > 9) {
   		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
   		    StrictMode.setThreadPolicy(policy);
   		}
	
	}
	/**
	 * Finds all four spinners, then loads every district, channel and city row with an empty
	 * filter. District and channel spinners show IDs, while the city spinner shows names. The
	 * outlet-type spinner is filled once here for the channel selected at that point.
	 */
	private void LoadDistrictsList() {
		districtSpinner= (Spinner) findViewById(R.id.DistrictsID);
		channelSpinner= (Spinner) findViewById(R.id.custChannels);
		citySpinner= (Spinner) findViewById(R.id.CityName);
		outletTypeSpinner= (Spinner) findViewById(R.id.custoutlettype);
		
		Helper<Districts> hlp = new Helper<Districts>(
				OutletsMGReditorActivity.this, di);
		Helper<Channels> chhelper = new Helper<Channels>(
				OutletsMGReditorActivity.this, ch);
		Helper<Cities> cihelper = new Helper<Cities>(
				OutletsMGReditorActivity.this, ci);
		ListDistrict=hlp.findRows("");
		ListChannels=chhelper.findRows("");
		ListCities=cihelper.findRows("");
		districtIDs = new String[ListDistrict.size()];
		int i=0;
		 for(Districts p : ListDistrict){
			 districtIDs[i]=p.ID;
			 i+=1;
			}
	     ArrayAdapter<String> distadapter = new ArrayAdapter<String>(OutletsMGReditorActivity.this, android.R.layout.simple_spinner_item, districtIDs);
		 districtSpinner.setAdapter(distadapter);

		 channelIDs = new String[ListChannels.size()];
		 i=0;
		 for(Channels c : ListChannels){
			 channelIDs[i]=c.ID;
			 i+=1;
		 }
	     ArrayAdapter<String> channeladapter = new ArrayAdapter<String>(OutletsMGReditorActivity.this, android.R.layout.simple_spinner_item, channelIDs);
		 channelSpinner.setAdapter(channeladapter);
		 // Runs after the channel adapter is set, so the selected channel (the first one, if any)
		 // can drive the type filter.
		 LoadOutlettype();

		 cityNames = new String[ListCities.size()];
		 i=0;
		 for(Cities c : ListCities){
			 cityNames[i]=c.Name;
			 i+=1;
			}
	     ArrayAdapter<String> CitiesAdapt = new ArrayAdapter<String>(OutletsMGReditorActivity.this, android.R.layout.simple_spinner_item, cityNames);
		 citySpinner.setAdapter(CitiesAdapt);
}
	 /**
	  * Filters outlet types by the selected channel's text, which is a channel ID because the
	  * channel spinner shows IDs. With no selection the filter value stays "0". Quotes are doubled
	  * to stay inside the SQL literal: a channel O'K becomes channel='O''K'.
	  */
	 private void LoadOutlettype() {
	    
		 String chosenchannel="0";		 
		 outletTypeSpinner= (Spinner) findViewById(R.id.custoutlettype);
		 Helper<Outlettype> outhelper = new Helper<Outlettype>(
				OutletsMGReditorActivity.this, outtype);
		 if (channelSpinner.getSelectedItemId()>-1){
			 chosenchannel=channelSpinner.getSelectedItem().toString();	 
			 }
		 ListOutlettype=outhelper.findRows("channel='"+chosenchannel.replace("'", "''")+"'");
		 outletTypeIDs = new String[ListOutlettype.size()];
		 int i=0;
		 for( Outlettype c : ListOutlettype){
			 outletTypeIDs[i]=c.ID;
			 i+=1;
		 }
		 ArrayAdapter<String> outlettypeadapter = new ArrayAdapter<String>(OutletsMGReditorActivity.this, android.R.layout.simple_spinner_item, outletTypeIDs);
		 outletTypeSpinner.setAdapter(outlettypeadapter);
	}
	/**
	 * Reads the form and inserts one OutletsInfo row, then starts a background send even if
	 * nothing was inserted. Each spinner's selected id is used as a list index, because
	 * ArrayAdapter reports the position as the item id. For the spinner's item, city stores its
	 * ID, channel stores its Name and district stores its description.
	 */
	protected void AddCustomerInfo(){
		 
		String Customername=((EditText)findViewById(R.id.CustName)).getText().toString();
		String CustAddress=((EditText)findViewById(R.id.CusAddr)).getText().toString();
		String ContactInfo=((EditText)findViewById(R.id.ContactName)).getText().toString();
		String Phone=((EditText)findViewById(R.id.CusPhone)).getText().toString();
		// With no cities loaded, the selected id is negative, and the list lookup throws before
		// anything is stored.
		Cities city = ListCities.get((int) ((Spinner)findViewById(R.id.CityName)).getSelectedItemId());
		String CityName  = city.ID;
		String Routeday  = ((EditText)findViewById(R.id.RouteDay)).getText().toString();
		Channels channels = ListChannels.get((int) ((Spinner)findViewById(R.id.custChannels)).getSelectedItemId());
		String Channel = channels.Name;
		// A channel without outlet types leaves the type spinner empty; the outlet is then stored without a type.
		Object selectedType = ((Spinner)findViewById(R.id.custoutlettype)).getSelectedItem();
		String OutletType = selectedType == null ? "" : selectedType.toString();
		String SubDistrict= ((EditText)findViewById(R.id.subdistrict)).getText().toString();
		Districts district = ListDistrict.get((int) ((Spinner)findViewById(R.id.DistrictsID)).getSelectedItemId());
		String District = district.description;			
		// Coordinates are stored as 0 and version as 1 for a new row; the stored version changes
		// only when a reply supplies rVersion.
		double latitude=0;
		double longitude=0;
		double version=1;
    	// The GPS logger adapter is opened but not used here, and is closed with the outlet
    	// adapter below.
    	GpsLogger gpslogger = new GpsLogger();		
		Helper<GpsLogger> gpsHelper = new Helper<GpsLogger>(OutletsMGReditorActivity.this, gpslogger);
		Adapter gpsadapt = gpsHelper.getAdapter();
		
		OutletsInfo oi = new OutletsInfo();			
		Helper<OutletsInfo> oihelper = new Helper<OutletsInfo>(OutletsMGReditorActivity.this, oi);
		Adapter oiad = oihelper.getAdapter();
		
		if (TempID!=null && TempID!=""){
			ContentValues values = new ContentValues();
			values.put("Name", Customername);
			values.put("version", version);
			values.put("ID", TempID);
			values.put("District", District);
			values.put("Contact",ContactInfo);
			values.put("khoroo", SubDistrict);
			values.put("latitude", latitude);
			values.put("longitude", longitude);
			values.put("Phone", Phone);
			values.put("OutletType", OutletType);
			values.put("routeday", Routeday);
			// A new row starts not uploaded, so the next SendOutletsInfo picks it up.
			values.put("uploaded",0);
			values.put("Channel", Channel);
			values.put("City", CityName);
			values.put("Address", CustAddress);
			values.put("NewID", TempID);	
			try{
				// Only a positive insert result counts as success. A failed or throwing insert
				// keeps the same TempID, so the next attempt reuses it.
				if(oiad.insert(oi.getTableName(), values)>0){
					appendOutput("Харилцагч нэмэгдлээ . "+TempID+"->"+Customername);
					TempID=getOutletsInfoTempID();
					((TextView) findViewById(R.id.CustID)).setText(TempID);
				}							
			}catch(Exception e){
				appendOutput("Нэмж барсангүй ээ :)");
			}					
		}
		gpsadapt.close();
		oiad.close();
		SendOutletsInfoInBackground();
		
	}
	
	/**
	 * Funnels the parsed server reply into the local row update.
	 */
	private void getTransferDoneUpdate(DataSet responseDataset) {
		
		UpdateOutletsInfo(responseDataset);
	}

	
	/** Sends on a worker thread, so a slow or unreachable server doesn't freeze the screen. */
	private void SendOutletsInfoInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SendOutletsInfo();
			}
		}).start();
	}

	/**
	 * Builds and sends the upload request on the calling thread. The call blocks until tcpClient
	 * returns or throws.
	 */
	private void SendOutletsInfo() {
		
		// The server host is read from config entry keyIp. If the name does not resolve, the method
		// shows a toast and returns before anything is read or sent.
		ConfigHelper conf = new ConfigHelper(getBaseContext(), ConfigHelper.keyIp);
		InetAddress IP;
		
		try {
			IP = InetAddress.getByName(conf.getValue());
		} catch (UnknownHostException e) {
			main.ToastMsg("IP хаяг буруу байна");
			return;
		}
		OutletsInfo oi = new OutletsInfo();
		Helper<OutletsInfo> oihelper = new Helper<OutletsInfo>(OutletsMGReditorActivity.this, oi);
		DataTable tbl = new DataTable("OutletsInfo");
		DataRow row = new DataRow();
		Adapter db = oihelper.getAdapter();
		// The adapter stays open while the rows are read and mapped, and is closed once the table
		// is built.
		ListOutletsInfo=oihelper.findRows("uploaded=0");
		for (OutletsInfo outl : ListOutletsInfo) {
			row = new DataRow();
			// The server receives NewID under the name ID. Local names are renamed: khoroo becomes
			// Khoroo, Phone becomes PhoneNumber and version becomes rVersion.
			row.setValue("ID", outl.NewID);
			row.setValue("Name", outl.Name);
			row.setValue("Address",outl.Address);
			row.setValue("Contact",outl.Contact);			
			row.setValue("District", outl.District);
			row.setValue("Khoroo", outl.khoroo);
			row.setValue("latitude", outl.latitude);
			row.setValue("longitude", outl.longitude);
			row.setValue("PhoneNumber", outl.Phone);
			row.setValue("OutletType", outl.OutletType);
			row.setValue("routeday", outl.routeday);
			row.setValue("Channel", outl.Channel);
			row.setValue("City", outl.City);
			row.setValue("rVersion", outl.version);
			tbl.addRow(row);
		}
		db.close();
		DataTable stafftable = new DataTable("Staff");
		DataRow dr = new DataRow();
		dr.setValue("ID", staff.ID);
		// The staff row carries sVersion 2 next to the staff ID.
		dr.setValue("sVersion", 2);
		stafftable.addRow(dr);
		rq.addTable(stafftable);
		rq.addTable(tbl);
		// The XML declaration is prepended to the DataSet's own XML before the string goes out.
		String EncodingText = "<?xml version=\"1.0\" encoding=\"utf-8\"?> ";
		String requestString =  EncodingText + rq.toXml();
		tcpClient client = new tcpClient(IP, ConfigHelper.ServerPort);
		String responseString;
		try {
			responseString = client.send(requestString);
			
			// A reply no longer than "<rs></rs>" (9 characters) is treated as empty, and local
			// rows are not touched.
			if (responseString.length() > "<rs></rs>".length()) {
				responseDataset = new DataSet();
				responseDataset.readXml(responseString);
				getTransferDoneUpdate(responseDataset);
			}
		} catch (SocketTimeoutException e) {
			main.ToastMsg("Хүлээлтийн хугацаа дууслаа.");
		} catch (DataSetXmlFormatException e) {
			e.printStackTrace();
			main.ToastMsg("Мэдээллийг хөрвүүлэхэд алдаа гарлаа. ");
		} catch (SocketException e) {
			// Timeouts and socket errors only show a toast. The rows keep uploaded=0 and are sent
			// again on the next try.
			main.ToastMsg(e.getMessage());
	}
	
}
	/**
	 * Applies a server reply to local rows matched by ID. A reply without an OutletsInfo table
	 * changes nothing and shows no toast.
	 */
	private void UpdateOutletsInfo(DataSet rsDataset) {
		if (!rsDataset.hasTable("OutletsInfo"))
			return;
		DataTable oTbl = rsDataset.getTable("OutletsInfo");
		if (  oTbl.RowsCount()>0) {
			OutletsInfo oi = new OutletsInfo();
			Helper<OutletsInfo> oihelper = new Helper<OutletsInfo>(OutletsMGReditorActivity.this, oi);
			Adapter db = oihelper.getAdapter();
			String OutletsInfoTableName=new OutletsInfo().getTableName();
			ContentValues values;
			for (DataRow r : oTbl.Rows()) {
				values = new ContentValues();
				// A row counts as uploaded when the server's NewID differs from the local ID. For
				// example, ID 12006 with NewID 5501 sets uploaded true, NewID 5501 and version
				// rVersion. If NewID equals ID, uploaded becomes false.
				boolean uploaded= !r.getValue("ID").equals(r.getValue("NewID"));
				values.put("uploaded",uploaded);
				if (r.getValue("NewID")!=null && r.getValue("rVersion")!=null){
					values.put("version", r.getValue("rVersion").toString());
				}
				if (r.getValue("NewID")!=null)
					values.put("NewID", r.getValue("NewID"));
				String WhereQr=r.getValue("ID").toString();
				// Quotes in the ID are doubled before it is placed in the WHERE literal.
				db.update(OutletsInfoTableName, values, ("ID ='" + WhereQr.replace("'", "''") + "'"));
			}
			db.close();
		}
		// The toast reports the row count of the reply table, including zero.
		main.ToastMsg(	String.format("Нийт %s харилцагч амжилттай бүртгэгдлээ.",oTbl.RowsCount()));
	}
	/**
	 * Writes a heading to the output view, or a no-changes line when the reply has no Outlet
	 * table.
	 */
	private void outletsInfoUpdate(DataSet rsDataset) {
		appendOutput("");
		appendOutput("Харилцагчийн мэдээлэл ...");
		appendOutput("-----------------------------");
		
		if (!rsDataset.hasTable("Outlet")) {
			appendOutput("Өөрчлөлт алга байна.");
			return;
		}
		Log.v("MB", " no error 10");
		appendOutput("");
		DataTable tbl = rsDataset.getTable("Outlet");
		appendOutput(String.format("Нийт %s бичлэг байна.", tbl.RowsCount()));
		Outlet outlet = new Outlet();
		Helper<Outlet> hlp = new Helper<Outlet>(OutletsMGReditorActivity.this,
				outlet);
		int version = 0;
		Adapter db = hlp.getAdapter();
		Log.v("MB", " no error 11");
		for (DataRow row : tbl.Rows()) {
			row.getValue("isActive");
			// rVersion must parse as an integer; a non-numeric value throws NumberFormatException
			// here.
			int tmpVersion = Integer.valueOf(row.getValue("rVersion"));
			if (version < tmpVersion)
				version = tmpVersion;
			String id = row.getValue("ID");
			outlet.ID = id;
		}
	}
	/**
	 * Loads the current staff record into the staff field. A missing record shows a toast and
	 * returns false.
	 */
	private boolean initStaff() {
		staff = AllHelper.getCurrentStaff(OutletsMGReditorActivity.this);
		if (staff == null) {
			Toast.makeText(OutletsMGReditorActivity.this,
					"ХЗ бүртгэгдээгүй байна.", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
			}
	
	// Next free outlet ID: staff code + "001" for the first one, otherwise the highest ID plus one
	private String getOutletsInfoTempID(){	
		OutletsInfo outlet= new OutletsInfo();
		Helper<OutletsInfo> hlp = new	Helper<OutletsInfo>(OutletsMGReditorActivity.this, outlet);
		Adapter db = hlp.getAdapter();
		// All rows are loaded only to test for emptiness. The maximum is taken from a second query
		// ordered by ID descending.
		ArrayList<OutletsInfo> 	outlets = hlp.findRows("");
		String VSR_code=staff.ID;
		Toast.makeText(OutletsMGReditorActivity.this, "Код"+VSR_code, 100).show();
		String TempID="0";
		if (outlets.isEmpty()  ) {
			// A first ID joins the staff code and "001" as text, e.g. staff 12 gives 12001.
			TempID=VSR_code+"001";
		} 
		else {		
			
			ArrayList<OutletsInfo> outletsByID = hlp.findRows(db, "", "ID Desc");
			OutletsInfo max = outletsByID.get(0) ;
			// BigInteger parsing lets long numeric IDs grow without overflow, e.g. 12009 gives
			// 12010. A non-numeric top ID throws NumberFormatException.
			BigInteger lastID = new BigInteger(max.ID);
		
			TempID = lastID.add(BigInteger.ONE)+"";
			
			}
		db.close();
		return TempID;	
	}
	
	/**
	 * Appends one line to the output view. txtOutput is only assigned in onLoaded after the route
	 * check, so this runs only after that point.
	 */
	private void appendOutput(String msg) {
		txtOutput.append(msg + "\n");
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}
	
	/**
	 * Maps the refresh item to the isLocked ordinal and the save item to noOrder. Other items
	 * leave -1 and skip the refresh. When a status is chosen, it reloads the default list if that
	 * is the current mode, rebuilds the adapter and restores the selection. Errors from
	 * setSelection are ignored.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int statusOutlet = -1;
		if (item.getItemId() == R.integer.menuID_DataRefresh) {
			statusOutlet = OutletsInfoHelper.Status.isLocked.ordinal();
		}
		if (item.getItemId() == R.integer.menuID_DataSave) {
			statusOutlet = OutletsInfoHelper.Status.noOrder.ordinal();
		}
		if (statusOutlet > -1) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			OutletsInfo info1 = data.get(info.position);
			if (isDefaultLoad) {
				loadDefault();
			}
			
			listViewer.setAdapter(new omsListAdapter(this, data, this));
			
			try {
				listViewer.setSelection(info.position);
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
	}
	
	
	/**
	 * Current outlets reloads the default data before rebuilding the adapter. Other outlets
	 * rebuilds it from the data already held. Both paths return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.integer.menuID_CurrentOutlets) {
			loadDefault();
			listViewer.setAdapter(new omsListAdapter(this, data, this));
		}
		
		else if (item.getItemId() == R.integer.menuID_OtherOutlets) {
			
			listViewer.setAdapter(new omsListAdapter(this, data, this));
		}
			return false;
	}
	private ArrayList<OutletsInfo> data;
	private ListView listViewer;
	
	/**
	 * Replaces data with the helper's default outlet list and marks the default mode, which
	 * onContextItemSelected checks before reloading.
	 */
	private void loadDefault() {
		OutletsInfoHelper hp = new OutletsInfoHelper(this);
		data = hp.getOutletsInfoDefault();
		isDefaultLoad = true;
		loadStatus();
	}
	private boolean isDefaultLoad = true;
	
	private void loadStatus() {
		if (data != null) {
			for (OutletsInfo info : data) {
			}
		}
	}
	/**
	 * Reuses convertView when the list supplies one and inflates row_order_info otherwise. Rows
	 * show name and address, and the icon is always visible. Uploaded rows show the locked icon,
	 * and all others show the not-ordered icon.
	 */
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		OutletsInfo it = data.get(position);
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_order_info, null);
		}
		TextView txt = (TextView) v.findViewById(R.id.txtView);
		txt.setText(it.Name);
		
		TextView txt1 = (TextView) v.findViewById(R.id.txtView2);
		txt1.setText(it.Address);
		
		ImageView img = (ImageView) v.findViewById(R.id.imgStatus);
		
		  if (it.uploaded) { 
			  img.setImageResource(R.drawable.status_locked);
			  img.setVisibility(View.VISIBLE);
			  }
		  else {
			  img.setImageResource(R.drawable.status_not_order);
			  img.setVisibility(View.VISIBLE); 
			  }
		 
		return v;
	}
	
	
	@Override
	protected void onDestroy() {
		// locationManager is only assigned when updates are requested, so the check skips removal
		// when none were registered.
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * Receives updates from both providers, so currentLocation holds whichever fix arrived last,
	 * GPS or network.
	 */
	class myLocationListener implements android.location.LocationListener {
		
		
		/**
		 * Keeps the newest fix in currentLocation. A null update falls back to the last known GPS
		 * fix, then to the last network fix, and currentLocation may still end up null.
		 */
		public void onLocationChanged(Location location) {
			
	     if (location != null) {  
	    	 currentLocation = location;}
	    else {  
	    	   currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);  
		    	  if (currentLocation == null) {  
		    		  currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);  
	    	  }  

	        }  
		}
		/**
		 * Provider and status changes are ignored; currentLocation keeps its last value.
		 */
		public void onProviderDisabled(String p) {
			
			}
		public void onProviderEnabled(String p) {
			
			}
			
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	}	
	
	

}
