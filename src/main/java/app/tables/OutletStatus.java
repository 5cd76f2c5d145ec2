/*
 * Records and reads an outlet's status history. setStatus builds a new row for the current staff
 * member, with an ID made from the staff ID, the day and a per-install counter kept through
 * ConfigHelper, and inserts it. getStatus returns the status of the row with the highest ID for an
 * outlet, or -1 when it has none.
 */
package app.tables;

import android.content.Context;
import android.database.DatabaseUtils;

import app.tables.helper.AllHelper;
import app.tables.helper.ConfigHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import oms2015.lib.db.Adapter;
import oms2015.lib.db.Helper;
import oms2015.lib.db.TableBase;

public class OutletStatus extends TableBase {
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return this.getClass().getField("ID");
    }

    public String ID;
    public Date regDate;
    public int Status;
    public String OutletID;



    public static void setStatus(Outlet ot, int statusOutlet, Context context) {
        Staff staff = AllHelper.getCurrentStaff(context);
        // Without a current staff member nothing is written and the counter is left untouched.
        if ( staff!=null ) {
            ConfigHelper conf;
            conf = new ConfigHelper(context, ConfigHelper.VersionOutletStatus);
            int v = conf.getVersion();
            // The counter is advanced before the insert, so a failed insert still uses up its
            // number.
            conf.setVersion(v+1);

            OutletStatus os = new OutletStatus();
            Date date = new Date();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
            // The counter is zero-padded to at least four digits: staff "S7" with counter 12 gives
            // "S7-" followed by the yyMMdd day and "-0012".
            os.ID = String.format("%s-%s-%s", staff.ID, dateFormat.format(date), String.format("%04d", v));
            os.regDate = date;
            os.Status = statusOutlet;
            os.OutletID = ot.ID;

            Helper<OutletStatus> h = new Helper<OutletStatus>(context, os);
            Adapter db = new Adapter(context);
            // Insert errors are printed and swallowed, and the adapter is closed in either case.
            try {
                h.insert(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();
        }
    }

    public static int getStatus(Outlet ot, Context context) {
        Helper<OutletStatus> h = new Helper<OutletStatus>(context, new OutletStatus());
        // The IDs are compared as strings; for one staff member, the yyMMdd part and the
        // zero-padded counter place the most recent row first.
        ArrayList<OutletStatus> rows = h.findRows(String.format("OutletID = %s", DatabaseUtils.sqlEscapeString(String.valueOf(ot.ID))), "ID DESC");
        return rows.size()>0 ? rows.get(0).Status : -1;
    }
}
