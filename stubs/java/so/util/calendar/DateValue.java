// Stand-in for the host's DateValue: a date.
package so.util.calendar;

import java.util.Date;

public class DateValue extends Date {

    private static final long serialVersionUID = 1L;

    public DateValue(long time) {
        super(time);
    }
}
