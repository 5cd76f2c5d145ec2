/*
 * Tracks staff positions on a map: the device's own GPS fixes are written to a local GpsLogger
 * table, and other staff's positions are fetched from a server into the GpsLoggerTracker and
 * StaffList tables. onLoaded binds the layout, map, date and time buttons and seek bar, starts GPS
 * updates whose listener stores each fix through InsertGpsLogging, and fills the staff spinner
 * from StaffList. The refresh and search buttons build a DataSet request, send it as XML over
 * tcpClient, and pass the parsed reply to the insert methods. The locate button then reads stored
 * tracker rows back, draws them as a red polyline, and lets the seek bar step through them point
 * by point. One shared calendar carries each picker's choice back into whichever date or time
 * button was clicked.
 */
package oms2015.lib.network;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.oms2015.ActivityBase;
import app.oms2015.R;
import app.oms2015.main;
import app.tables.GpsLogger;
import app.tables.GpsLoggerTracker;
import app.tables.Staff;
import app.tables.StaffList;
import app.tables.helper.AllHelper;
import app.tables.helper.ConfigHelper;
import app.tables.helper.GpsLoggerHelper;
import app.tables.helper.GpsLoggerTrackerHelper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import oms2015.lib.Data.DataSet;
import oms2015.lib.Data.DataSetXmlFormatException;
import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;
import oms2015.lib.db.ObjectValueException;

/**
 * Activity that is also the click listener for the four date and time buttons; the other buttons
 * get their own anonymous listeners in onLoaded.
 */
public class LocationHelper extends ActivityBase implements View.OnClickListener {

    TextView recordCountText;
    /**
     * Latest fix from myLocationListener; it stays null until the first fix arrives, and the
     * current-location button does nothing while it is null.
     */
    Location CurrentLocation;
    CheckBox selStaff;
    CheckBox selTime;
    Button btn;
    ConfigHelper ch;
    ArrayList<StaffList>  sl ;
    private Helper<StaffList> hp;
    Adapter db1 ;
    MapView mapView;
    private GoogleMap map;
    String[] array_spinner;
    private Spinner staffSpinner;
    private ArrayAdapter<String> staffadapter;
    Staff st;
    Staff staff;
    /**
     * Gates the seek bar listener. It is true only after a track has been drawn, when gpslog and
     * locations both hold the same number of points.
     */
    Boolean isLoaded = false;
    TextView framestart;
    TextView frameend;
    TextView currentTimeText;
    SeekBar sb;
    TimePickerDialog tpdialog ;
    DatePickerDialog dpdialog;
    /**
     * Shared by both date pickers and both time pickers, so each picker opens at the last value
     * chosen in any of them.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Date and time buttons show text in these two formats; the locate query joins them with a
     * space and the server request joins them with "T".
     */
    SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat formatt = new SimpleDateFormat("HH:mm:ss");
    Button timesearchBtn;
    double lastlat;
    double lastlon;
    GpsLogger gpslogger;
    TimePickerDialog.OnTimeSetListener  t;
    DatePickerDialog.OnDateSetListener  d;
    GpsLoggerHelper gpsHelper;
    GpsLoggerTrackerHelper gpsTrackerHelper;
    GpsLoggerTracker gpsTracker;
    private Cursor c;
    Button dpS  ;
    Button tpS  ;
    Button dpE  ;
    Button tpE  ;
    /**
     * Tracker rows for the located staff member, newest first because the query orders by
     * timestamp DESC.
     */
    ArrayList<GpsLoggerTracker> gpslog;
    /**
     * The same points as gpslog in reverse, oldest first, so seek bar position k matches gpslog
     * index size - 1 - k.
     */
    ArrayList<LatLng> locations;
    ProgressDialog progressDialog;
    ProgressDialog pd;
    /**
     * In-memory ID counter for newID; 0 means it has not yet been seeded from ConfigHelper.
     */
    int  GpsLoggerId=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates; the layout and all listeners are set up in onLoaded.
        super.onCreate(savedInstanceState);
    }
    /**
     * This builds a row ID of the form staffID-yyMMddHHmmss-counter, with the counter zero-padded
     * to five digits (42 becomes "00042"). The counter is read from ConfigHelper only while the
     * field is still 0, and advances with each ID.
     */
    public String newID()
    {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        ConfigHelper conf = new ConfigHelper(getBaseContext(), ConfigHelper.VersionOrderID);
        int gpslogId = conf.IndexGpsLogger;
        // Once the field is nonzero it wins over the stored value, so the config index only seeds
        // the first ID issued by this activity instance.
        if (GpsLoggerId==0 ) GpsLoggerId = gpslogId;
        // The stored index is saved one past the number about to be used. With a counter of 7, 8
        // is saved, the ID ends in "-00007" and the field becomes 8. Values above 99999 simply
        // print with more digits.
        conf.setGpsID(GpsLoggerId+1);
        return AllHelper.getCurrentStaff(this).ID + "-" + dateFormat.format(new Date())+"-"+String.format("%05d",GpsLoggerId++);
    }
    @Override
    public void onLoading() {

    }
    @Override
    public void onLoaded() {
        // The seek bar must ignore movement until a new track is loaded, because gpslog and
        // locations are not built yet.
        isLoaded = false;
        ch = new ConfigHelper(getBaseContext(), ConfigHelper.keyIp);
        setContentView(R.layout.gpstracking);

        btn = (Button) findViewById(R.id.CheckCurrentLocation);
        Button btnRefresh =(Button) findViewById(R.id.refreshStaffBTN);
        staffSpinner =(Spinner)findViewById(R.id.StaffsSpinner);
        recordCountText = (TextView)findViewById(R.id.recordcount3);
        Button btnLocateStaff = (Button) findViewById(R.id.LocateCustomer);
        currentTimeText = (TextView)findViewById(R.id.datecurrent);
        timesearchBtn = (Button) findViewById(R.id.GetDataBtn);
        sb=(SeekBar)findViewById(R.id.timesearchSEEKBAR);
        // A range of 0 keeps the bar at one position until the locate button sets it to the track
        // length.
        sb.setMax(0);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (isLoaded) {
                    // Position 0 is the oldest point. With 5 rows, progress 0 reads gpslog index 4
                    // and locations index 0, so the time label and the camera always refer to the
                    // same point.
                    currentTimeText.setText(formatt.format(gpslog.get(gpslog.size() - progress - 1).timestamp));
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(locations.get(progress), 20);
                    map.animateCamera(cameraUpdate);
                }
            }
        });

        selStaff = (CheckBox)findViewById(R.id.selectedEmployee);
        selTime = (CheckBox)findViewById(R.id.SelectedTimeFrame);
        framestart = (TextView)findViewById(R.id.startframe);
        frameend = (TextView)findViewById(R.id.endframe);
        framestart.setText("");
        frameend.setText("");
        recordCountText.setText("");
        currentTimeText.setText("");
        dpS  = (Button)findViewById(R.id.StartDate);
        tpS  = (Button)findViewById(R.id.starttime);
        dpE  = (Button)findViewById(R.id.EndDate);
        tpE  = (Button)findViewById(R.id.endtime);
        dpS.setOnClickListener(this);
        tpS.setOnClickListener(this);
        dpE.setOnClickListener(this);
        tpE.setOnClickListener(this);

        // Resetting to now makes all four buttons start out showing the current date and time.
        calendar = Calendar.getInstance();
        // updateDate and updateTime check the view id, so each call fills only the button that was
        // passed in.
        updateDate(dpS);
        updateDate(dpE);
        updateTime(tpS);
        updateTime(tpE);

        timesearchBtn.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onClick(View view) {
                // A person search needs a staff from the list.
                if (selStaff.isChecked() && staffSpinner.getSelectedItemPosition() < 0) return;
                // Sends the request and stores the reply rows locally. Nothing is drawn here; the
                // locate button draws from what has been stored.
                GpsLoggerTrackerInit();
            }
        });



        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapNew))
                .getMap();
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        map.setMyLocationEnabled(true);
        Button btMapToggle = (Button)findViewById(R.id.mapTypeToggle);
        btMapToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button cycles normal, satellite, hybrid and back to normal, and swaps its
                // background so it shows the type now in use.
                if (map.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    view.setBackgroundResource(R.drawable.maptype);
                } else if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    view.setBackgroundResource(R.drawable.satellite);
                } else if (map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    view.setBackgroundResource(R.drawable.hybrid);
                }
                view.refreshDrawableState();
            }
        });


        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server reply is stored into StaffList before the spinner is rebuilt, so
                // staff names that just arrived appear at once.
                StaffInit();
                hp = new Helper<StaffList>(getContext(), new StaffList());
                db1 = hp.getAdapter();
                sl = hp.findRows("");
                array_spinner = new String[sl.size()];
                int i = 0;
                for (StaffList p : sl) {
                    // Spinner position i maps to sl index i, which the locate and search handlers
                    // rely on when they read sl at the selected position.
                    array_spinner[i] = p.StaffID+" "+p.StaffName;
                    i++;
                }

                staffadapter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_spinner_item, array_spinner);
                staffSpinner.setAdapter(staffadapter);
            }
        });


        StrictMode.ThreadPolicy policy;

        // permitAll stops StrictMode from rejecting the blocking socket calls that the refresh and
        // search handlers make on the main thread.
        if (android.os.Build.VERSION.SDK_INT > 9)
        {
            policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy( policy);
        }


        btnLocateStaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without staff list rows there is no staff to locate.
                if (staffSpinner.getSelectedItemPosition() < 0) return;
                hp.getAdapter();
                // Clearing the map and isLoaded first removes the old markers, the polyline and
                // the seek bar mapping before the new query runs.
                map.clear();
                isLoaded=false;
                Helper<GpsLoggerTracker> gpsloghelper =new Helper<GpsLoggerTracker>(getContext(), new GpsLoggerTracker());
                if (selTime.isChecked()) {
                    // The bounds are built from the button texts as "yyyy-MM-dd HH:mm:ss" and
                    // quoted through sqlLiteral. BETWEEN includes both ends.
                    gpslog = gpsloghelper.findRows("StaffID=" + sqlLiteral(sl.get(staffSpinner.getSelectedItemPosition()).StaffID)
                            +"  and timestamp BETWEEN "
                            +sqlLiteral(dpS.getText()+" "+tpS.getText())+" and  "
                            +sqlLiteral(dpE.getText()+" "+tpE.getText()),
                            "timestamp DESC");
                } else {
                    // Without a time window, every stored row for the staff member is loaded.
                    gpslog = gpsloghelper.findRows("StaffID=" + sqlLiteral(sl.get(staffSpinner.getSelectedItemPosition()).StaffID),"timestamp DESC");
                }
                main.ToastMsg( sl.get(staffSpinner.getSelectedItemPosition()).StaffID );
                Log.v("Selected Staff: ", sl.get(staffSpinner.getSelectedItemPosition()).StaffID );

                if (gpslog.size() > 0) {
                    // A maximum of size - 1 gives exactly one seek bar position per row.
                    sb.setMax(gpslog.size() - 1);
                    // With descending order, the start label gets the newest timestamp and the end
                    // label gets the oldest.
                    framestart.setText(DataSet.date2String(gpslog.get(0).timestamp));
                    frameend.setText(DataSet.date2String(gpslog.get(gpslog.size() - 1).timestamp));
                    lastlat = gpslog.get(0).latitude;
                    lastlon = gpslog.get(0).longitude;
                    currentTimeText.setText(formatt.format(gpslog.get(0).timestamp));
                    LatLng position = new LatLng(lastlat, lastlon);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 15);
                    map.animateCamera(cameraUpdate);

                    // The blue marker and the initial camera both sit on the newest point, gpslog
                    // index 0.
                    map.addMarker(new MarkerOptions().title(gpslog.get(0).StaffName).position(position).
                            icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

                    locations = new ArrayList<LatLng>();
                    recordCountText.setText(gpslog.size() + " бичлэг байна. ");
                    // The loop walks from the oldest row up to index 1. With 3 rows it adds
                    // indices 2 and 1, and the line after the loop adds index 0, so locations runs
                    // from oldest to newest.
                    for (int i = gpslog.size(); i > 1; i--) {
                        lastlat = gpslog.get(i - 1).latitude;
                        lastlon = gpslog.get(i - 1).longitude;
                        LatLng pos = new LatLng(lastlat, lastlon);
                        locations.add(pos);
                    }
                    locations.add(position);
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.addAll(locations);
                    polylineOptions.color(Color.RED);
                    polylineOptions.width(10);

                    Polyline polyline = map.addPolyline(polylineOptions);
                    polyline.setVisible(true);
                    // The seek bar is enabled only once gpslog, locations and the bar's maximum
                    // all agree.
                    isLoaded=true;
                } else {
                    // With no rows, every label and the seek bar range are reset, and a no-records
                    // message is shown.
                    sb.setMax(0);
                    isLoaded =false;
                    framestart.setText("");
                    frameend.setText("");
                    recordCountText.setText("Бичлэг олдсонгүй");
                    currentTimeText.setText("");

                }
            }
        });

        gpslogger  = new GpsLogger();
        // This replaces the satellite type set earlier, so the map opens in normal mode.
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        gpsHelper = new GpsLoggerHelper(this);
        locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of 0 send every GPS fix to the listener, and each fix
        // becomes one GpsLogger row.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new myLocationListener());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentLocation != null) {
                    LatLng pos = new LatLng(CurrentLocation.getLatitude(), CurrentLocation.getLongitude());
                    // The returned location is not used; the camera and marker use
                    // CurrentLocation.
                    map.getMyLocation();
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pos, 15);
                    map.animateCamera(cameraUpdate);

                    map.addMarker(new MarkerOptions().title("Me").position(pos).
                            icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE)));
                }

            }
        });

        omsConnectivity co = new omsConnectivity(this);
        // Only logs the connection type; nothing below depends on it.
        if (co.isGPRS()) {
            Log.v("MB", "gprs");
        }
        if (co.isWifi()) {
            Log.v("MB", "wifi");
        }

        // The first spinner fill uses local StaffList rows only. The server is contacted only when
        // refresh or search is pressed.
        StaffLoader();


    }
    /**
     * Copies each distinct staff member found in GpsLoggerTracker into StaffList when its StaffID
     * is not stored there yet. It does nothing when there is no current staff or no tracker rows.
     */
    public void GetStaffsIntoList()
    {
        staff = AllHelper.getCurrentStaff(getContext());
        if (staff != null) {
            Adapter db = new Adapter(getContext());
            // Grouping on four columns means a StaffID seen with two route codes comes back twice;
            // whether to insert is decided by looking up the StaffID in StaffList.
            String sql = "SELECT StaffID,StaffName,cr_group,  Route_code FROM GpsLoggerTracker Group By StaffID, StaffName,cr_group, Route_code";
            Cursor c = db.select(sql);
            if (c.getCount() > 0) {
                c.moveToFirst();
                Helper<StaffList> hp = new Helper<StaffList>(this, new StaffList());
                Adapter db1 = hp.getAdapter();
                if (c.moveToFirst()) {
                    do {
                        ContentValues values = new ContentValues();
                        StaffList it = new StaffList();
                        values.put("StaffName", c.getString(c.getColumnIndex("StaffName")));
                        values.put("cr_group", c.getString(c.getColumnIndex("cr_group")));
                        values.put("Route_code", c.getString(c.getColumnIndex("Route_code")));
                        values.put("StaffID", c.getString(c.getColumnIndex("StaffID")));
                        Boolean isInserted = false;
                        ArrayList<StaffList> sl1 = hp.findRows("StaffID=" + sqlLiteral(c.getString(c.getColumnIndex("StaffID"))));
                        if (sl1.size() == 0) {
                            try {
                                db1.insert(it.getTableName(), values);
                                isInserted = true;
                            } finally {
                                db1.close();
                            }
                        }
                    } while (c.moveToNext());
                }
                db.close();
            }
            c.close();
        }

    }
    /**
     * Quotes a value for the hand-built where clauses: null becomes unquoted NULL, and embedded
     * single quotes are doubled, so a'b becomes 'a''b'.
     */
    private static String sqlLiteral(String value) {
        if (value == null) return "NULL";
        return "'" + value.replace("'", "''") + "'";
    }
    private void appendOutput(String msg) {

        Toast.makeText(LocationHelper.this,msg+"\n",1000);

    }
    /**
     * Rebuilds the spinner from every StaffList row, with each entry shown as "StaffID StaffName".
     * An empty table gives an empty spinner, and the selected position is then negative, which the
     * button handlers check for.
     */
    private void StaffLoader()
    {
        hp = new Helper<StaffList>(getContext(), new StaffList());
        db1 = hp.getAdapter();
        sl = hp.findRows("");
        array_spinner = new String[sl.size()];
        int i = 0;
        for (StaffList p : sl) {
            array_spinner[i] = p.StaffID+" "+p.StaffName;
            i++;
        }

        staffadapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, array_spinner);
        staffSpinner.setAdapter(staffadapter);
    }

    private LocationManager  locationManager;
    /**
     * Called from myLocationListener only after it has found a current staff member, so staff here
     * is not null.
     */
    private void InsertGpsLogging(final Location loc)
    {
        Helper<GpsLogger>hpGL  = new Helper<GpsLogger>(getBaseContext(), new GpsLogger());
        gpsHelper = new GpsLoggerHelper(getBaseContext());

        GpsLogger gl = new GpsLogger();

        final Staff staff = AllHelper.getCurrentStaff(getBaseContext());
        // "Y".equals also copes with a null flag; fixes are stored only for staff marked exactly
        // "Y".
        if ("Y".equals(staff.GPSTrackable)) {
            // The counter advances only for fixes that are actually stored.
            final String TempID = newID();

            Date tempDate = new Date();
            gl.ID =  TempID;
            gl.timestamp = tempDate;
            gl.TimeStampStr = DataSet.date2XmlString(tempDate);
            gl.tz=8;
            gl.CustomerId = "";
            gl.latitude = loc.getLatitude();
            gl.StaffID = staff.ID;
            gl.longitude = loc.getLongitude();
            gl.altitude = loc.getAltitude();
            gl.isuploaded = false;
            gl.retries = 0;
            gl.CustomerVisitStatus = 0;
            gl.hasOrder=false;
            gl.checkpoint=false;

            Helper<GpsLogger> h = new Helper<GpsLogger>(getBaseContext(), gl);
            Adapter db = h.getAdapter();
            try {
                // If the insert is rejected, the fix is logged and dropped. The finally block
                // closes the adapter on both paths.
                h.insert(db);
            } catch (ObjectValueException e) {
                Log.e("LocationHelper", "GPS log not stored: " + e.getMessage());
                return;
            } finally {
                db.close();
            }

        }
    }
    /**
     * Writes the shared calendar's date to the start or end date button, picked by the view id;
     * any other view is ignored.
     */
    public void updateDate( View   v ){

        if(v.getId() == R.id.StartDate){

            dpS
                    .setText(formate.format(calendar.getTime()));
        }
        if(v.getId() == R.id.EndDate){
            dpE
                    .setText(formate.format(calendar.getTime()));
        }
    }
    /**
     * Opens at the calendar's current date. Its result goes to d, which onClick assigns before it
     * calls this method.
     */
    public void setDate(){

        new DatePickerDialog(this, d, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }


    private  Context getContext(){
        return this;
    }

    /**
     * Writes the calendar's time of day to the start or end time button, picked by the view id.
     */
    public void updateTime( View   v ){
        if(v .getId() == R.id.starttime){
            tpS
                    .setText(formatt.format(calendar.getTime()));
        }
        if(v .getId() == R.id.endtime){

            tpE
                    .setText(formatt.format(calendar.getTime()));
        }
    }
    /**
     * Uses a 24-hour dialog. Its result goes to t, which onClick assigns before it calls this
     * method.
     */
    public void setTime(){

        new TimePickerDialog(this, t, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true).show();
    }

    /**
     * Stores only the tracker rows of a search reply; any StaffList rows in it are not written
     * here.
     */
    private void getTransferDoneUpdate(DataSet responseDataset)
    {

        InsertGpsTrackerLogging(responseDataset);

    }
    /**
     * Picks the row with the latest ServerCurrentTime but returns that row's timestamp. It falls
     * back to olddate when the table is empty.
     */
    private Date getLastDate(Date olddate)
    {
        Date ld;
        Helper<GpsLoggerTracker> hp = new Helper<GpsLoggerTracker>(getContext(),new GpsLoggerTracker());
        ArrayList<GpsLoggerTracker> st = hp.findRows("","ServerCurrentTime DESC");
        if (st.size() > 0) ld = st.get(0).timestamp;
        else ld = olddate;
        return ld;
    }
    /**
     * Highest StaffList version stored locally, or 0 when the table is empty; it is sent as
     * RefreshStaffVersion.
     */
    private int getLastVersion()
    {
        int ld;
        Helper<StaffList> hp = new Helper<StaffList>(getContext(),new StaffList());
        ArrayList<StaffList> st = hp.findRows("","version DESC");
        if (st.size() > 0)  ld = st.get(0).version;
        else ld = 0;
        return ld;
    }
    /**
     * Builds day/month/year text, padding day and month to two digits but not the year: day 5,
     * month 3, year 7 gives "05/03/7".
     */
    public static String updateDateField(String startdate, int day, int month, int year)
    {
        StringBuilder sb = new StringBuilder();
        if (day < 10) sb.append("0"+day);
        else sb.append(day);
        if (month < 10 ) sb.append("/0"+month+"/");
        else sb.append("/"+month+"/");
        sb.append(year);
        return sb.toString();
    }
    /**
     * Builds hours:minutes:00 text with two-digit padding, so 9 and 5 give "09:05:00"; the seconds
     * are always 00.
     */
    public static String updateTimeField(String startTime,  int hours, int minutes)
    {
        StringBuilder sb = new StringBuilder();
        if (hours < 10) sb.append("0" + hours);
        else sb.append(hours);
        if (minutes < 10) sb.append(":0" + minutes + ":");
        else sb.append(":" + minutes + ":");
        sb.append("00");
        return sb.toString();
    }
    DataSet rq ;
    DataSet responseDataset;
    /**
     * Sends a search request and stores the tracker rows from the reply. The request holds a
     * GpsLoggerTracker table with one parameter row and a Staff table with the caller's ID. A
     * person search uses the spinner's staff; otherwise "%" asks for all staff within the chosen
     * window.
     */
    private void GpsLoggerTrackerInit()
    {
        ConfigHelper cf = new ConfigHelper(LocationHelper.this, ConfigHelper.VersionProductType);
        staff = AllHelper.getCurrentStaff(getContext());
        rq = new DataSet();
        DataSet.DataTable tbl = new DataSet.DataTable("GpsLoggerTracker");
        DataSet.DataRow row = new DataSet.DataRow();
        if (staff != null) {
            Date DD1 = new Date();
            Date DD = getLastDate(DD1);
            // The start and end are sent as the date button text and the time button text joined
            // by "T".
            String StartDateTime = dpS.getText()+"T"+tpS.getText();
            String EndDateTime = dpE.getText()+"T"+tpE.getText();
            if (staff != null) {
                row.setValue("LastRetrieved", DataSet.date2XmlString(DD));
                row.setValue("StaffID", staff.ID.toString());
                row.setValue("StartDate", StartDateTime);
                row.setValue("EndDate", EndDateTime);
                String reqstaff;
                String reptype;
                if (selStaff.isChecked()) {
                    // A person search needs a valid spinner position; the search button's click
                    // handler returns early when none is selected.
                    reqstaff = sl.get(staffSpinner.getSelectedItemPosition()).StaffID;
                    reptype = "personsearch";

                } else {
                    reqstaff = "%";
                    reptype = "timesearch";
                }
                row.setValue("RequestedStaff", reqstaff);
                row.setValue("ReportType", reptype);
                Log.v("Refreshing Staff Version ", ""+getLastVersion());
                row.setValue("RefreshStaffVersion", getLastVersion());
                tbl.addRow(row);
                rq.addTable(tbl);
                Log.v("Date songogdson ", DataSet.date2XmlString(DD));
                Log.v("GPS Tracking   ", " Has Right to track" + staff.HasRightToTrack + "unen");
                // Staff without a "Y" in HasRightToTrack send nothing, and the request built above
                // is discarded.
                if (staff.HasRightToTrack.contains("Y")) {
                    Log.v("GPS Tracking   ", " Has Right to track");
                    ConfigHelper conf = new ConfigHelper(getContext(), ConfigHelper.keyIp);

                    InetAddress IP;

                    try {
                        // The server host is taken from ConfigHelper entry keyIp. If it cannot be
                        // resolved, the user gets a toast and the method returns before any
                        // request is built into XML.
                        IP = InetAddress.getByName(conf.getValue());
                        Log.v("IP address: ", IP.toString());
                    } catch (UnknownHostException e) {
                        Toast.makeText(getContext(), "IP хаяг буруу байна", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    DataSet.DataTable stafftable = new DataSet.DataTable("Staff");
                    DataSet.DataRow dr = new DataSet.DataRow();
                    if (staff!=null)  {
                        dr.setValue("ID", staff.ID);
                    }
                    dr.setValue("sVersion",2);
                    stafftable.addRow(dr);
                    rq.addTable(stafftable);

                    Log.v("Staff ID: ",staff.ID);
                    String response;
                    String EncodingText = "<?xml version=\"1.0\" encoding=\"utf-8\"?> ";

                    String requestString = EncodingText + rq.toXml();

                    // If the socket call throws, this value stays as the reply, so parsing it
                    // stores nothing.
                    response = "<rs></rs>";

                    tcpClient cl = new tcpClient(IP, ConfigHelper.ServerPort);
                    try {
                        response = cl.send(requestString);
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        main.ToastMsg("Сервертэй холбогдож чадсангүй. Түр хүлээгээд дахин оролдлоно уу.");
                    } catch (java.net.SocketException e) {
                        e.printStackTrace();
                        main.ToastMsg("Сервертэй холбогдож чадсангүй.");
                    }
                    // Only replies longer than the empty reply are logged.
                    if (response.trim().length() > "<rs></rs>".length()) {
                        Log.v("Response String ", response);
                    }
                    responseDataset = new DataSet();

                    try {
                        responseDataset.readXml(response);
                    } catch (DataSetXmlFormatException e) {
                        e.printStackTrace();

                    }
                    if (responseDataset.hasTable("GpsLoggerTracker")) {
                        // A present table with null rows is shown as no records found for the
                        // window. A reply without the table leaves the count label unchanged.
                        if (responseDataset.getTable("GpsLoggerTracker").Rows() != null) {
                            Log.v("response for tracking", responseDataset.getTable("GpsLoggerTracker").RowsCount() + " rows found");
                            recordCountText.setText(responseDataset.getTable("GpsLoggerTracker").RowsCount() + " Бичлэг олдлоо");
                        } else {
                            Log.v("response for tracking", "no rows found");
                            recordCountText.setText("Тухайн хугацаанд харгалзах бичлэг одоохондоо алга. ");
                        }
                    }

                    getTransferDoneUpdate(responseDataset);

                }

            }
        }
    }

    /**
     * Sends a "routine" request for all staff, with LastRetrieved, StartDate and EndDate all set
     * to now. The whole reply goes to transferFinished, so both staff and tracker rows are stored.
     * Socket errors are only logged here; the search path shows toasts instead.
     */
    private void StaffInit()
    {
        ConfigHelper cf = new ConfigHelper(LocationHelper.this, ConfigHelper.VersionProductType);
        staff = AllHelper.getCurrentStaff(getContext());
        rq = new DataSet();
        Date DD = new Date();

        DataSet.DataTable tbl = new DataSet.DataTable("GpsLoggerTracker");
        DataSet.DataRow row = new DataSet.DataRow();
        if (staff != null) {

            row.setValue("LastRetrieved", DataSet.date2XmlString(DD));
            row.setValue("StaffID", staff.ID.toString());
            row.setValue("StartDate", DataSet.date2XmlString(DD));
            row.setValue("EndDate",DataSet.date2XmlString(DD));
            row.setValue("RequestedStaff", "%");
            row.setValue("ReportType", "routine");
            // Passes the highest locally stored staff version so the reply can be limited to newer
            // staff rows.
            row.setValue("RefreshStaffVersion",getLastVersion());

            tbl.addRow(row);
            rq.addTable(tbl);

            Log.v("Date songogdson ", DataSet.date2XmlString(DD));
            Log.v("GPS Tracking   "," Has Right to track"+staff.HasRightToTrack+"unen");
            // Users without a "Y" in HasRightToTrack never contact the server.
            if (staff.HasRightToTrack.contains("Y")) {

                ConfigHelper conf = new ConfigHelper(getContext(), ConfigHelper.keyIp);
                InetAddress IP;
                try {
                    IP = InetAddress.getByName(conf.getValue());
                    Log.v("IP address: ", IP.toString());
                } catch (UnknownHostException e) {
                    Toast.makeText(getContext(), "IP хаяг буруу байна", Toast.LENGTH_SHORT).show();
                    return;
                }

                DataSet.DataTable stafftable = new DataSet.DataTable("Staff");
                DataSet.DataRow dr = new DataSet.DataRow();
                if (staff!=null)  {
                    dr.setValue("ID", staff.ID);
                }
                dr.setValue("sVersion",2);
                stafftable.addRow(dr);
                rq.addTable(stafftable);
                Log.v("Staff ID: ",staff.ID);
                String response;
                String EncodingText = "<?xml version=\"1.0\" encoding=\"utf-8\"?> ";

                String requestString = EncodingText + rq.toXml();
                response = "<rs></rs>";
                tcpClient cl = new tcpClient(IP, ConfigHelper.ServerPort);
                try {
                    response = cl.send(requestString);
                } catch (SocketTimeoutException e)
                {
                    e.printStackTrace();
                } catch (java.net.SocketException e)
                {
                    e.printStackTrace();
                    Log.v("Socket error",e.getMessage());
                }
                // Each reply gets its own set; an empty reply reads as one with no tables.
                responseDataset = new DataSet();

                try {
                    responseDataset.readXml(response);
                } catch (DataSetXmlFormatException e) {
                    e.printStackTrace();

                }
                if (responseDataset.hasTable("GpsLoggerTracker")) {
                    Log.v("response for tracking",responseDataset.getTable("GpsLoggerTracker").RowsCount()+ " rows found");
                } else Log.v("response for tracking","no rows found");
                transferFinished(responseDataset);
            }
        }
    }

    /**
     * Inserts each reply row whose ID is not already in GpsLoggerTracker. Rows already stored are
     * skipped, so fetching overlapping windows adds no duplicates. A reply without the table
     * changes nothing.
     */
    private void InsertGpsTrackerLogging( DataSet rs)
    {
        Log.v("MB"," start tracking gps");
        GpsLoggerTracker gl = new GpsLoggerTracker();
        Helper<GpsLoggerTracker> gpsTrackerHelper  = new Helper<GpsLoggerTracker>(this, gl);

        Helper<GpsLogger>hpGL  = new Helper<GpsLogger>(getContext(), new GpsLogger());
        gpsHelper = new GpsLoggerHelper(getContext());
        staff = AllHelper.getCurrentStaff(getContext());

        if (rs.hasTable("GpsLoggerTracker")) {
            DataSet.DataTable dt = rs.getTable("GpsLoggerTracker");

            Adapter db = gpsTrackerHelper.getAdapter();
            Helper<GpsLoggerTracker> hp = new Helper<GpsLoggerTracker>(this, new GpsLoggerTracker());
            Adapter db1 = hp.getAdapter();
            if ( dt.RowsCount()>0 ) {
                for (DataSet.DataRow row : dt.Rows() ) {
                    Boolean isSaved =false;
                    // The duplicate check runs through a separate helper; the insert itself goes
                    // through db.
                    ArrayList<GpsLoggerTracker> sl1 = hp.findRows("ID=" + sqlLiteral(row.getValue("ID").toString()));
                    if (sl1.size() == 0) {
                        ContentValues values = new ContentValues();
                        values.put("timestamp", row.getValue("timestamp"));
                        values.put("StaffID", row.getValue("StaffID"));
                        values.put("StaffName", row.getValue("StaffName"));
                        values.put("latitude", row.getValue("latitude"));
                        values.put("CustomerId", row.getValue("CustomerId"));
                        values.put("longitude", row.getValue("longitude"));
                        values.put("altitude", row.getValue("altitude"));
                        values.put("CustomerVisitStatus", row.getValue("CustomerVisitStatus"));
                        values.put("checkpoint", row.getValue("checkpoint"));
                        values.put("cr_group", row.getValue("cr_group"));
                        values.put("ID", row.getValue("ID"));
                        values.put("ServerCurrentTime", row.getValue("ServerCurrentTime"));
                        if (!isSaved) {
                            db.insert(gl.getTableName(), values);
                        }
                    }
                }
            }
            // Both adapters are closed once, after the whole loop.
            db.close();
            db1.close();
        }
		
    }

    /**
     * Adds reply StaffList rows whose StaffID is not stored yet. Rows already present are left as
     * they are.
     */
    private void InsertStaffAndUpdate( DataSet rs)
    {
        Log.v("app.oms2015"," retrieve StaffList");
        StaffList gl = new StaffList();
        Helper<StaffList> staffListHelper  = new Helper<StaffList>(this, gl);

        Helper<StaffList>hpGL  = new Helper<StaffList>(getContext(), new StaffList());

        staff = AllHelper.getCurrentStaff(getContext());

        if (rs.hasTable("StaffList")) {
            DataSet.DataTable dt = rs.getTable("StaffList");

            Adapter db = staffListHelper.getAdapter();
            Helper<StaffList> hp = new Helper<StaffList>(this, new StaffList());
            Adapter db1 = hp.getAdapter();
            if ( dt.RowsCount()>0 ) {
                for (DataSet.DataRow row : dt.Rows() ) {
                    Boolean isSaved =false;
                    ArrayList<StaffList> sl1 = hp.findRows("StaffID=" + sqlLiteral(row.getValue("StaffID").toString()));
                    if (sl1.size() == 0) {
                        ContentValues values = new ContentValues();
                        values.put("StaffID", row.getValue("StaffID"));
                        values.put("StaffName", row.getValue("StaffName"));
                        values.put("cr_group", row.getValue("cr_group"));
                        // The server's rVersion goes into the version column, which getLastVersion
                        // reads for the next request.
                        values.put("version", row.getValue("rVersion"));
                        values.put("Route_code", row.getValue("Route_code"));
                        if (!isSaved) {
                            db.insert(gl.getTableName(), values);
                        }
                    }
                }
            }
            db.close();
            db1.close();
        }
    }

    /**
     * Staff rows are stored before tracker rows, so new staff are in StaffList by the time the
     * spinner is rebuilt after StaffInit.
     */
    public void transferFinished(final DataSet rsDataset){
        InsertStaffAndUpdate(rsDataset);
        InsertGpsTrackerLogging(rsDataset);
    }
    @Override
    public void onClick(final View v) {
        // The listener is rebuilt on every click and captures v, so the chosen date is written
        // back to the button that opened the picker.
        d = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                calendar.set(Calendar.MONTH, monthOfYear);
                updateDate(v);

            }

        };
        // Only the two date buttons open the date picker; the same method also serves the time
        // buttons below.
        if (v .getId() == R.id.StartDate || v .getId() == R.id.EndDate){
            setDate();
            v.refreshDrawableState();

        }
        t = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfday, int minuteOfDay)  {
                calendar.set(Calendar.HOUR_OF_DAY,  hourOfday);
                calendar.set(Calendar.MINUTE, minuteOfDay);
                // Seconds and milliseconds are zeroed, so the time buttons always read HH:mm:00.
                calendar.set(Calendar.SECOND,0);
                calendar.set(Calendar.MILLISECOND, 0);
                updateTime(v);
            }
        };

        if (v .getId() == R.id.starttime || v .getId() == R.id.endtime){
            setTime();
            v.refreshDrawableState();
        }
    }
    /**
     * Empty; the GPS callbacks that are actually registered are in myLocationListener.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    public void onProviderEnabled(String provider) {

    }
    public void onProviderDisabled(String provider) {

    }


    /**
     * Receives the GPS updates registered in onLoaded. With no current staff it shows a toast on
     * every fix and stores nothing. Otherwise it saves the coordinate to config, keeps the fix as
     * CurrentLocation, and writes a GpsLogger row.
     */
    public class myLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            Staff staff = AllHelper.getCurrentStaff(getContext());
            if (staff == null){
                Toast.makeText(getContext(),"Ажилтан бүртгэлгүй байна.",Toast.LENGTH_LONG).show();
            } else {
                if (loc != null) {
                    // ch is created at the start of onLoaded, before updates are requested, so it
                    // is set by the time a fix arrives.
                    ch.setCoordinate(loc.getLatitude(),loc.getLongitude());
                    CurrentLocation = loc;
                    InsertGpsLogging(loc);
                }
            }
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
    }
}
