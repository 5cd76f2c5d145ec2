/*
 * Table row for a city with name, description, coordinates as floats and an rVersion, keyed by its
 * String ID.
 */
package app.tables;

import java.lang.reflect.Field;

import oms2015.lib.db.TableBase;

public class Cities extends TableBase {

    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException {
        return this.getClass().getField("ID");
    }

    public String ID;
    public String Name;
    public String Description;
    public float latitude;
    public float longitude;
    public int rVersion;
}
