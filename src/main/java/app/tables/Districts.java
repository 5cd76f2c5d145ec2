/*
 * Table row for a district keyed by String ID, carrying a name, a cityid string, a description and
 * a version.
 */
package app.tables;

import java.lang.reflect.Field;

import oms2015.lib.db.TableBase;

public class Districts extends TableBase {
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException {
        return this.getClass().getField("ID");
    }

    public String ID;
    public String Name;
    public String cityid;
    public String description;
    public int version;
}
