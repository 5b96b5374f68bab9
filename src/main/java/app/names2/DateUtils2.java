/*
 * Date helpers that place a day and month in the current year and format the result with the
 * default locale. nextOccurrence and nextOccurrenceKey apply the same rule, moving the date to
 * next year when this year's occurrence falls before afterDate. formatUpcomingDate formats that
 * result and capitalizes it with capitalizeWords.
 */
package app.names2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public abstract class DateUtils2 {

    /**
     * Splits on single spaces and appends a space after every word, so "monday 3 may" becomes
     * "Monday 3 May " with a trailing space; an empty word, from empty text or two adjacent
     * spaces, makes substring(0, 1) throw.
     */
    public static String capitalizeWords(String text) {
        String[] words = text.split(" ");
        StringBuilder sb = new StringBuilder();

        for(String s : words)
            sb.append(s.substring(0, 1).toUpperCase())
                    .append(s.substring(1))
                    .append(" ");

        return sb.toString();
    }

    public static String formatUpcomingDate(Date start, Date end) {
        Date upcomingDate = DateUtils2.nextOccurrence(start, end);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault());
        return capitalizeWords(simpleDateFormat.format(upcomingDate.getTime()));
    }

    public static String formatDayMonthWithSeparator(Date date, String separator) {
        DateFormat simpleDateFormat = new SimpleDateFormat("dd" + separator + "MM", Locale.getDefault());
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // The year is set even though the pattern omits it: with the lenient calendar, 29 February
        // in a non-leap current year rolls over and formats as 01/03 with separator "/".
        calendar.set(Calendar.YEAR, currentYear);
        return simpleDateFormat.format(calendar.getTime());
    }

    @SuppressWarnings("unused")
    static public String formatDayMonthName(Date date) {
        return capitalizeWords(new SimpleDateFormat("d MMMM", Locale.getDefault()).format(date.getTime()));
    }

    static public String nextOccurrenceKey(Date date, Date afterDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.set(Calendar.YEAR, currentYear);
        // Compares full millisecond times, so the time of day counts; the base year is always the
        // current one, not afterDate's year.
        if(calendar.getTime().getTime() < afterDate.getTime())
            calendar.set(Calendar.YEAR, currentYear +1);
        return simpleDateFormat.format(calendar.getTime());
    }

    static public Date nextOccurrence(Date date, Date afterDate) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.set(Calendar.YEAR, currentYear);
        if(calendar.getTime().getTime() < afterDate.getTime())
            calendar.set(Calendar.YEAR, currentYear +1);
        return calendar.getTime();
    }

}
