// Stand-in for the host's server clock: the machine's clock.
package un.asyref.sharedUtils;

import java.util.Calendar;
import java.util.Date;

public final class AWTimeUtil {

    private AWTimeUtil() {
    }

    public static Date getServerDate() {
        return new Date();
    }

    public static Calendar getServerCalendar() {
        return Calendar.getInstance();
    }
}
