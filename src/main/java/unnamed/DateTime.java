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
    Calendar calendar;
    (calendar = Calendar.getInstance()).get(13);
    calendar.get(12);
    dateTime.hour = calendar.get(11);
    calendar.get(5);
    dateTime.month = (calendar.get(2) + 1);
    calendar.get(1);
    calendar.get(7);
    return dateTime;
  }
}
