/*
 * Runs the app under Robolectric as an interactive console. main runs the single test through
 * JUnitCore, and run launches the host, then reads one command per line from standard input. After
 * each command it prints a text dump of the top activity or dialog and saves a PNG of the screen.
 * command maps the first word to a host call; show walks the view tree with print, adds the map
 * state, menu titles and any new toasts, then calls save. The toasts counter lives across show
 * calls, so each toast is printed only once.
 */
package app.oms2015;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app under Robolectric: opens the manifest's launcher activity, prints the screen on
 * top and saves it as target/screen.png, then takes commands from standard input, one a line
 * (see README), printing and saving the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-mdpi")
public class Start {
    private Host host;
    private int toasts;

    /**
     * The failures' traces are printed and the JVM exits with 0 on success and 1 otherwise, so a
     * script can check the result.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // the framework's own warnings go to a log file, away from the screen's print
        System.setErr(new PrintStream(new FileOutputStream("target/start.log"), true));
        // The app must be launched before the first show, because show reads host.top().
        host = new Host();
        host.launch();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // Blank lines and lines starting with # are skipped; every other line is echoed with
            // "> " before it runs, and the loop ends at end of input.
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                // The line is split into at most three words, so the last word keeps its spaces:
                // "type txtName Bat Erdene" gives type, txtName and "Bat Erdene".
                command(line.trim().split("\\s+", 3));
                Dialog d = host.dialog();
                // When a command leaves a progress dialog open, the transfer is awaited, so the
                // dump shows its outcome rather than the progress.
                if (d instanceof ProgressDialog) host.awaitTransfer();
            } catch (Throwable e) {
                System.out.println("! " + e);
            }
            show();
        }
    }

    private void command(String[] w) throws Exception {
        // rest joins every word after the first, for commands whose argument may hold spaces, such
        // as click and menu; with a single word it is empty.
        String rest = String.join(" ", Arrays.copyOfRange(w, 1, w.length));
        switch (w[0]) {
            case "click": host.click(rest); break;
            // type with no text passes the empty string.
            case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
            case "menu": host.menu(rest); break;
            case "item": host.item(Integer.parseInt(w[1])); break;
            case "context": host.contextItem(Integer.parseInt(w[1]), w[2]); break;
            // pick and seek cast the view found by that id, so naming a view of another kind
            // throws ClassCastException, which run catches.
            case "pick": ((Spinner) host.view(w[1])).setSelection(Integer.parseInt(w[2])); break;
            case "seek": ((SeekBar) host.view(w[1])).setProgress(Integer.parseInt(w[2])); break;
            case "date": {
                // The date is year-month-day and the month is shifted to the picker's zero-based
                // months, so "2026-12-10" sets month 11; the positive button then confirms it.
                String[] p = w[1].split("-");
                DatePickerDialog d = (DatePickerDialog) host.dialog();
                d.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
                d.getButton(Dialog.BUTTON_POSITIVE).performClick();
                break;
            }
            case "time": {
                String[] p = w[1].split(":");
                TimePickerDialog d = (TimePickerDialog) host.dialog();
                d.updateTime(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
                d.getButton(Dialog.BUTTON_POSITIVE).performClick();
                break;
            }
            case "fix": host.fix(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
            case "wait": {
                // wait n passes host.waitFor a condition that only becomes true after n seconds of
                // wall time, so "wait 2" lasts about 2000 ms.
                long end = System.currentTimeMillis() + Long.parseLong(w[1]) * 1000;
                host.waitFor(() -> System.currentTimeMillis() > end);
                break;
            }
            case "back":
                // back dismisses an open dialog first and finishes the top activity only when no
                // dialog is showing.
                if (host.dialog() != null) host.dialog().dismiss();
                else host.top().finish();
                break;
            case "show": break;
            default: System.out.println("! commands: click type menu item context pick seek date time fix wait back show");
        }
        // follow runs after every command, including unknown ones.
        host.follow();
    }

    private void show() throws Exception {
        host.follow();
        StringBuilder out = new StringBuilder();
        Dialog d = host.dialog();
        out.append("== ").append(host.top().getClass().getSimpleName()).append(" ==\n");
        // While a dialog is open, only its window is printed; the activity's views, map and menu
        // are printed only when no dialog is showing.
        if (d != null) {
            out.append("== dialog ").append(d.getClass().getSimpleName()).append(" over it ==\n");
            print(d.getWindow().getDecorView(), out);
        } else {
            print(host.top().getWindow().getDecorView(), out);
            for (android.app.Fragment f : host.top().getFragmentManager().getFragments())
                if (f instanceof MapFragment) map(((MapFragment) f).getMap(), out);
            // The options menu is built into a fresh RoboMenu on every call, only to list its
            // titles.
            Menu menu = new RoboMenu(host.top());
            if (host.top().onCreateOptionsMenu(menu))
                for (int i = 0; i < menu.size(); i++) out.append("menu: ").append(menu.getItem(i).getTitle()).append('\n');
        }
        // toasts counts the toasts already printed, so this loop prints only the new ones and
        // advances the counter.
        for (List<String> all = host.toasts(); toasts < all.size(); toasts++)
            out.append("toast: ").append(all.get(toasts)).append('\n');
        System.out.print(out);
        save(d);
    }

    /** The map stand-in draws nothing: what it was given is printed instead. */
    private static void map(GoogleMap map, StringBuilder out) {
        // Any map type other than normal or satellite is printed as hybrid.
        out.append("[map] type ").append(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? "normal"
                : map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? "satellite" : "hybrid");
        if (map.getCamera() != null) out.append(", centred on ").append(map.getCamera().target);
        out.append('\n');
        for (MarkerOptions m : map.getMarkers())
            out.append("[map] marker ").append(m.getTitle()).append(" at ").append(m.getPosition()).append('\n');
        for (Polyline p : map.getPolylines())
            out.append("[map] track of ").append(p.getPoints().size()).append(" points: ").append(p.getPoints()).append('\n');
    }

    private void print(View v, StringBuilder out) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only ids with 0x7f in the top byte are named, the package id Android gives the app's own
        // resources; framework ids and views without an id get null.
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        String kind = v.getClass().getSimpleName();
        // A ListView prints its row count and each row's texts joined with " | ", and its children
        // are not walked.
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            out.append("[ListView ").append(id).append("] ").append(lv.getCount()).append(" rows\n");
            for (int i = 0; i < lv.getCount(); i++)
                out.append("  ").append(i).append(": ").append(String.join(" | ", host.rowTexts(lv, i))).append('\n');
            return;
        }
        if (v instanceof Spinner) {
            Spinner s = (Spinner) v;
            out.append("[Spinner ").append(id).append("] ").append(s.getSelectedItem()).append(" (").append(s.getCount()).append(" items)\n");
            return;
        }
        // A TextView, Button included, is printed when it has an id or shows text, and a
        // CompoundButton also shows its checked state.
        if (v instanceof TextView && (id != null || ((TextView) v).length() > 0)) {
            out.append('[').append(kind).append(id == null ? "" : " " + id).append(']');
            if (v instanceof CompoundButton) out.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
            out.append(' ').append(((TextView) v).getText()).append('\n');
        } else if (v instanceof SeekBar) {
            out.append("[SeekBar ").append(id).append("] ").append(((SeekBar) v).getProgress()).append('/').append(((SeekBar) v).getMax()).append('\n');
        } else if (v instanceof ImageView && id != null) {
            out.append("[ImageView ").append(id).append("]\n");
        }
        // Children of other AdapterViews are not walked.
        if (v instanceof ViewGroup && !(v instanceof AdapterView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), out);
    }

    private void save(Dialog d) throws Exception {
        View screen = host.top().getWindow().getDecorView();
        // Both sides are at least 1 pixel, because createBitmap rejects zero; a window that has
        // not been laid out yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // The dialog is drawn centred over the activity: on the 400-pixel-wide mdpi screen, a
            // 300-pixel-wide dialog is shifted right by 50.
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        // Every save overwrites the same file.
        File file = new File("target/screen.png");
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("(screen saved to " + file.getPath() + ")");
    }
}
