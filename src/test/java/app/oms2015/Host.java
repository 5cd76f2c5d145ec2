package app.oms2015;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.oms2015.pages.ProductMoreActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the part of Android for the app under Robolectric: opens the screens and services that the
 * app starts, closes the screens it finishes, and lets a test or a user act on the screen on top.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Boolean> paused = new ArrayList<>();
    public final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** Static state of the app lives on across Robolectric's tests: clear it as a new process would. */
    public static void resetApp() throws Exception {
        ((Map<?, ?>) field(oms2015.lib.db.Helper.class, "hasTables").get(null)).clear();
        ((Map<?, ?>) field(app.tables.helper.ConfigHelper.class, "data").get(null)).clear();
        field(app.tables.helper.AllHelper.class, "_staff").set(null, null);
        field(app.tables.helper.AllHelper.class, "_route").set(null, null);
        field(app.tables.helper.OrderHelper.class, "_order").set(null, null);
        field(app.tables.helper.OrderHelper.class, "isRunning").set(null, false);
        ((List<?>) field(ActivityBase.class, "openScreens").get(null)).clear();
        field(ActivityBase.class, "topActivity").set(null, main.class);
        ProductMoreActivity.currentProduct = null;
        ProductMoreActivity.currTextView = null;
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Starts the manifest's launcher activity, as the home screen would. */
    public Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(app, found.get(0).activityInfo.name);
        open(intent);
        follow();
        return top();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        if (!screens.isEmpty() && !paused.get(paused.size() - 1)) {
            screens.get(screens.size() - 1).pause().stop();
            paused.set(paused.size() - 1, true);
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.add(Robolectric.buildActivity(cls, intent).setup());
        paused.add(false);
    }

    /** Runs the work posted to the UI thread and follows what it started and finished. */
    public void follow() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
                changed = true;
                continue;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                services.add(Robolectric.buildService(cls, service).create().startCommand(0, 1));
                changed = true;
            }
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (screens.get(i).get().isFinishing()) {
                    if (!paused.get(i)) screens.get(i).pause().stop();
                    screens.get(i).destroy();
                    screens.remove(i);
                    paused.remove(i);
                    changed = true;
                }
            }
            int last = screens.size() - 1;
            if (last >= 0 && paused.get(last)) {
                screens.get(last).restart().resume();
                paused.set(last, false);
                changed = true;
            }
        }
    }

    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** The dialog shown last that still shows, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The window the user acts on: a showing dialog, else the screen on top. */
    public View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** A view of the window on top, by its id name or by the text it shows. */
    public View view(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        View v = id != 0 ? root().findViewById(id) : null;
        if (v == null) v = byText(root(), name);
        if (v == null) throw new AssertionError("no view " + name);
        return v;
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup && !(v instanceof AdapterView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    public String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    public void click(String name) throws Exception {
        view(name).performClick();
        follow();
    }

    public void type(String name, String text) throws Exception {
        ((EditText) view(name)).setText(text);
        follow();
    }

    /** Picks the option menu item of the screen on top that bears this title. */
    public void menu(String title) throws Exception {
        Menu menu = new RoboMenu(top());
        top().onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                MenuItem item = menu.getItem(i);
                top().onOptionsItemSelected(item);
                follow();
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    public ListView list() {
        return (ListView) view("listView");
    }

    /** Taps row n of the screen's list. */
    public void item(int n) throws Exception {
        ListView lv = list();
        lv.performItemClick(row(n), n, lv.getItemIdAtPosition(n));
        follow();
    }

    /** Long-presses row n of the screen's list and picks the context menu item of this title. */
    public void contextItem(int n, String title) throws Exception {
        ListView lv = list();
        lv.setSelection(n);
        follow();
        lv.showContextMenuForChild(row(n));
        follow();
        AlertDialog menu = (AlertDialog) dialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (title.contentEquals(((MenuItem) items.getItemAtPosition(i)).getTitle())) {
                shadowOf(menu).clickOnItem(i);
                follow();
                return;
            }
        throw new AssertionError("no context item " + title);
    }

    private View row(int n) {
        ListView lv = list();
        View v = lv.getChildAt(n - lv.getFirstVisiblePosition());
        return v != null ? v : lv.getAdapter().getView(n, null, lv);
    }

    /** The texts that row n of the screen's list shows. */
    public List<String> rowTexts(int n) {
        return rowTexts(list(), n);
    }

    public List<String> rowTexts(ListView lv, int n) {
        List<String> texts = new ArrayList<>();
        collect(lv.getAdapter().getView(n, null, lv), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ImageView) texts.add("[" + icon((ImageView) v) + "]");
        if (v instanceof ViewGroup && !(v instanceof AdapterView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    /** The texts of every toast shown so far, oldest first. */
    public List<String> toasts() throws Exception {
        List<String> texts = new ArrayList<>();
        for (android.widget.Toast t : shadowOf(app).getShownToasts())
            texts.add((String) field(org.robolectric.shadows.ShadowToast.class, "text").get(shadowOf(t)));
        return texts;
    }

    /** The name of the drawable an image view shows, or "icon" where the shadow can't tell. */
    public static String icon(ImageView v) {
        try {
            int id = shadowOf(v.getDrawable()).getCreatedFromResId();
            return v.getResources().getResourceEntryName(id);
        } catch (Throwable e) {
            return v.getDrawable() == null ? "no icon" : "icon";
        }
    }

    /** Stops the services the app started, as Android does when its process ends. */
    public void stopServices() {
        for (ServiceController<? extends Service> s : services) s.destroy();
    }

    /** Hands the device a GPS fix. */
    public void fix(double lat, double lon) throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(lat, lon));
        follow();
    }

    public static Location location(double lat, double lon) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setTime(System.currentTimeMillis());
        return loc;
    }

    /** Waits, running the UI thread's work, until the condition holds. */
    public void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            follow();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits until the transfer whose progress dialog shows has ended. */
    public void awaitTransfer() throws Exception {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof ProgressDialog) {
                Dialog pd = shown.get(i);
                waitFor(() -> !pd.isShowing());
                return;
            }
        throw new AssertionError("no transfer started");
    }
}
