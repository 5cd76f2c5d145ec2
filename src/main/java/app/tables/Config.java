/*
 * Key/value table row whose primary key is the int ckey, with a String value.
 */
package app.tables;

import java.lang.reflect.Field;

import oms2015.lib.db.TableBase;

public class Config extends TableBase {
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        // getField finds only public fields, so ckey must stay public under this name.
        return getClass().getField("ckey");
    }

    public int ckey;
    public String value;
}
