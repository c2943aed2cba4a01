/*
 * A snapshot of the current local time from Calendar. now() keeps only the hour (0 to 23) and the
 * month, which it shifts from Calendar's zero-based count to 1 to 12.
 */
package unnamed;

import java.util.Calendar;

public final class DateTime
{
  public int month = 0;
  public int hour = 0;
  
  private DateTime(int second, int minute, int hour, int day, int month, int year, int dayOfWeek)
  {
  }
  
  public static DateTime now()
  {
    DateTime dateTime = new DateTime(0, 0, 0, 0, 0, 0, 0);
    Calendar calendar = Calendar.getInstance();
    calendar.get(Calendar.SECOND);
    calendar.get(Calendar.MINUTE);
    dateTime.hour = calendar.get(Calendar.HOUR_OF_DAY);
    calendar.get(Calendar.DAY_OF_MONTH);
    dateTime.month = (calendar.get(Calendar.MONTH) + 1);
    calendar.get(Calendar.YEAR);
    calendar.get(Calendar.DAY_OF_WEEK);
    return dateTime;
  }
}
