/*
 * Checks the tracks screen and the location receiver. Staff and GPS rows are fetched from the
 * server for a date and time range chosen in the picker dialogs. The track is drawn as a polyline
 * with a marker on its last point, the seek bar moves the camera along it, and the toggle cycles
 * the map type. Fixes from the screen and from a LocationReceiver broadcast are logged with a
 * staff, time and counter ID. Nothing is fetched or logged when the server is down or the staff
 * lacks rights.
 */
package app.oms2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import app.tables.GpsLogger;
import app.tables.GpsLoggerTracker;
import app.tables.StaffList;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** J12 the GPS tracks screen and J13 the location receiver. */
public class TrackTest extends AppCase {

    /**
     * m is 1-based and is turned into the picker's 0-based month; the positive button confirms the
     * date, and follow lets the screen take it.
     */
    private void setDate(String button, int y, int m, int d) throws Exception {
        host.click(button);
        DatePickerDialog picker = (DatePickerDialog) host.dialog();
        picker.updateDate(y, m - 1, d);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        host.follow();
    }

    private void setTime(String button, int h, int m) throws Exception {
        host.click(button);
        TimePickerDialog picker = (TimePickerDialog) host.dialog();
        picker.updateTime(h, m);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        host.follow();
    }

    private String background(View v) {
        // Names the drawable resource the view's background was created from, using Robolectric's
        // shadow.
        return v.getResources().getResourceEntryName(shadowOf(v.getBackground()).getCreatedFromResId());
    }

    private GoogleMap map() {
        // The map comes from the MapFragment at R.id.mapNew on the top activity, so the tracks
        // screen must already be open.
        return ((MapFragment) host.top().getFragmentManager().findFragmentById(R.id.mapNew)).getMap();
    }

    @Test
    public void tracksAreFetchedAndDrawn() throws Exception {
        register("bat", "1234");
        host.click("btnTracks");
        GoogleMap map = map();
        host.click("refreshStaffBTN");
        assertEquals(2, rows(new StaffList()).size());
        Spinner staff = (Spinner) host.view("StaffsSpinner");
        // Spinner items read as ID and name, for example "7 Bat".
        assertEquals("7 Bat", staff.getItemAtPosition(0));

        setDate("StartDate", 2026, 12, 10);
        setTime("starttime", 0, 0);
        setDate("EndDate", 2026, 12, 11);
        setTime("endtime", 23, 59);
        assertEquals("2026-12-10", host.text("StartDate"));
        assertEquals("23:59:00", host.text("endtime"));
        host.click("GetDataBtn");
        // 10 rows are fetched for the range from the 10th, 00:00, to the 11th, 23:59.
        assertEquals("10 Бичлэг олдлоо", host.text("recordcount3"));
        assertEquals(10, rows(new GpsLoggerTracker()).size());

        host.click("LocateCustomer");
        // 7 of those rows are drawn; startframe shows the later time and endframe the earlier one.
        assertEquals("7 бичлэг байна. ", host.text("recordcount3"));
        assertEquals("2026-12-11 11:30:00", host.text("startframe"));
        assertEquals("2026-12-10 09:00:00", host.text("endframe"));
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        assertEquals(7, points.size());
        assertEquals(new LatLng(47.918, 106.917), points.get(0));
        assertEquals(new LatLng(47.922, 106.934), points.get(6));
        // The marker sits on the last point of the track and carries the staff name.
        assertEquals(points.get(6), map.getMarkers().get(0).getPosition());
        assertEquals("Bat", map.getMarkers().get(0).getTitle());
        ((SeekBar) host.view("timesearchSEEKBAR")).setProgress(1);
        // Progress 1 selects the second point: the label shows its time, 10:00:00, and the camera
        // moves to points[1].
        assertEquals("10:00:00", host.text("datecurrent"));
        assertEquals(points.get(1), map.getCamera().target);

        setDate("StartDate", 2026, 12, 11);
        host.click("SelectedTimeFrame");
        host.click("LocateCustomer");
        // With the start moved to the 11th and the time frame selected, 3 points remain, drawn as
        // one polyline that replaces the earlier one.
        assertEquals("3 бичлэг байна. ", host.text("recordcount3"));
        assertEquals(1, map.getPolylines().size());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());

        View toggle = host.view("mapTypeToggle");
        // Each click moves normal to satellite, satellite to hybrid and hybrid back to normal, and
        // the toggle's background changes with it.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        host.click("mapTypeToggle");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals("satellite", background(toggle));
        host.click("mapTypeToggle");
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals("hybrid", background(toggle));
        host.click("mapTypeToggle");
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals("maptype", background(toggle));
    }

    @Test
    public void aFixOnTheTracksScreenIsLoggedWithItsTime() throws Exception {
        register("bat", "1234");
        host.click("btnTracks");
        GoogleMap map = map();
        SimpleDateFormat stamp = new SimpleDateFormat("yyMMddHHmmss");
        // The middle part of the ID is a yyMMddHHmmss stamp; before and after bracket the fix, and
        // the 12-digit strings compare in time order.
        String before = stamp.format(new Date());
        host.fix(47.9, 106.9);
        String after = stamp.format(new Date());
        List<GpsLogger> logged = rows(new GpsLogger());
        assertEquals(1, logged.size());
        assertEquals(47.9, logged.get(0).latitude, 0);
        assertEquals("7", logged.get(0).StaffID);
        // A log ID is the staff ID, the stamp and a five-digit counter, such as 7-<12
        // digits>-00001.
        String[] id = logged.get(0).ID.split("-");
        assertEquals("7", id[0]);
        assertTrue(id[1], id[1].length() == 12 && id[1].compareTo(before) >= 0 && id[1].compareTo(after) <= 0);
        assertEquals("00001", id[2]);
        host.click("CheckCurrentLocation");
        // The current-location button centres the camera on the last fix.
        assertEquals(new LatLng(47.9, 106.9), map.getCamera().target);
        host.fix(47.91, 106.91);
        logged = rows(new GpsLogger());
        assertEquals(2, logged.size());
        // The counter rises to 00002 for the second fix.
        assertTrue(logged.get(1).ID, logged.get(1).ID.endsWith("-00002"));
    }

    @Test
    public void withTheServerDownTheTracksScreenStaysUp() throws Exception {
        register("bat", "1234");
        // The server is stopped before the screen opens; every button still returns, nothing is
        // stored and the count label stays empty.
        server.stop();
        host.click("btnTracks");
        host.click("refreshStaffBTN");
        host.click("LocateCustomer");
        host.click("selectedEmployee");
        host.click("GetDataBtn");
        assertEquals(0, rows(new StaffList()).size());
        assertEquals("", host.text("recordcount3"));
    }

    @Test
    public void aStaffWithoutTheRightsAsksNothingAndIsNotLogged() throws Exception {
        // dorj is registered with both tracking flags set to N, so no GPS rows are fetched and no
        // fix is logged.
        register("dorj", "5678");
        host.click("btnTracks");
        setDate("StartDate", 2026, 12, 1);
        host.click("GetDataBtn");
        assertEquals(0, rows(new GpsLoggerTracker()).size());
        assertEquals("", host.text("recordcount3"));
        host.fix(47.9, 106.9);
        assertEquals(0, rows(new GpsLogger()).size());
    }

    @Test
    public void theReceiverLogsABroadcastFix() throws Exception {
        register("bat", "1234");
        Intent intent = new Intent(host.app, LocationReceiver.class);
        // The fix travels under the extra name the receiver reads, and Host.location builds the
        // Location for it.
        intent.putExtra("com.commonsware.cwac.locpoll.EXTRA_LOCATION", Host.location(48.1, 107.2));
        host.app.sendBroadcast(intent);
        host.follow();
        List<GpsLogger> logged = rows(new GpsLogger());
        assertEquals(1, logged.size());
        assertEquals(107.2, logged.get(0).longitude, 0);
        // A broadcast fix gets the same ID form as a fix taken on the tracks screen.
        assertTrue(logged.get(0).ID.matches("7-\\d{12}-00001"));
    }
}
