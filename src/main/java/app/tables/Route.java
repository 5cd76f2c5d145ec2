/*
 * Table row for a staff member's route, keyed by String ID. setStartDate parses the start date
 * from text with the shared ConfigHelper formatter, and getDay maps the device's current weekday
 * to a 1 to 7 number starting on Monday.
 */
package app.tables;

import app.tables.helper.ConfigHelper;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import oms2015.lib.db.TableBase;

public class Route extends TableBase {
    @Override
    public Field _getPrimary() throws SecurityException, NoSuchFieldException{
        return this.getClass().getField("ID");
    }

    public String ID;
    public String StaffID;
    public int LoopDay;
    public String Name;
    public Date StartDate;

    public void setStartDate(String dd) {
        try {
            StartDate = ConfigHelper.getDateFormater().parse(dd);
        } catch (ParseException e) {
            e.printStackTrace();
            // Date(int, int, int) counts years from 1900 and months from 0
            StartDate = new Date(2014 - 1900, 0, 1);
        }
    }

    /**
     * DAY_OF_WEEK starts at Sunday as 1. After the decrement Monday gives 1, Tuesday 2 and Sunday 7.
     */
    public int getDay() {
        Calendar c = Calendar.getInstance();
        int rtn = c.get(Calendar.DAY_OF_WEEK);
        switch (rtn) {
            // Only Sunday is shifted: 1 becomes 8, so after the decrement it is 7; Saturday's 7
            // simply becomes 6.
            case Calendar.SUNDAY: rtn += 7; break;
        }
        rtn--;
        return rtn;
    }
}
