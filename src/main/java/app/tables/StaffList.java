/*
 * Table row for a staff member's route code, group, last known coordinates and version, keyed by
 * StaffID instead of an ID field.
 */
package app.tables;

import java.lang.reflect.Field;

import oms2015.lib.db.TableBase;

public class StaffList extends TableBase {

    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return getClass().getField("StaffID");
    }

    public String StaffID;
    public String Route_code;
    public String StaffName;
    public String cr_group;
    public double LastLat;
    public double LastLong;
    public int version;


}
