/*
 * Table row for a channel, with a String ID as its primary key plus a name and description.
 */
package app.tables;

import java.lang.reflect.Field;

import oms2015.lib.db.TableBase;

public class Channels extends TableBase {

    /**
     * getField finds only public fields, so ID must stay public and keep this name for the lookup
     * to succeed.
     */
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return this.getClass().getField("ID");
    }

    public String ID;
    public String Name;
    public String Description;
}
