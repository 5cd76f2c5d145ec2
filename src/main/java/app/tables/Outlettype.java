package app.tables;

import java.lang.reflect.Field;

import oms2015.lib.db.TableBase;

public class Outlettype extends TableBase {
    /**
     * The key lookup needs ID to stay public under this name.
     */
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException {
        return this.getClass().getField("ID");
    }

    public String ID;
    public String Name;
    public String channel;
    public int rVersion;
}
