package jex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Date formatting with Oracle-style masks, case-insensitive: YYYY, YY, MM, DD, HH24, HH12 or
 * HH, MI (minute), SS and FF3 or FF (milliseconds). Any other character is copied as it is, so
 * "yyyy/mm/dd hh24:mi:ss" gives "2024/03/01 13:05:09".
 */
public class DateTime
{
	private static final DateTime _instance = new DateTime();

	/** Oracle tokens, longest first, and their SimpleDateFormat letters. */
	private static final String[][] TOKENS = {
		{ "YYYY", "yyyy" }, { "HH24", "HH" }, { "HH12", "hh" }, { "FF3", "SSS" },
		{ "YY", "yy" }, { "MM", "MM" }, { "DD", "dd" }, { "HH", "hh" },
		{ "MI", "mm" }, { "SS", "ss" }, { "FF", "SSS" } };

	public static DateTime getInstance() {
		return _instance;
	}

	/**
	 * @return the current time in the given format
	 */
	public String getDate(String format) {
		return getDate(System.currentTimeMillis(), format);
	}

	/**
	 * @return the current time in the given format
	 */
	public String getSysDate(String format) {
		return getDate(format);
	}

	/**
	 * @return the time (epoch milliseconds) in the given format
	 */
	public String getDate(long time, String format) {
		return new SimpleDateFormat(toPattern(format)).format(new Date(time));
	}

	/**
	 * @param date a date text as read by {@link #getCalendar(String)}
	 * @return that date in the given format, e.g. ("20240315", "YYYYMM") gives "202403"
	 */
	public String getDate(String date, String format) {
		return getDate(getCalendar(date).getTimeInMillis(), format);
	}

	/**
	 * Reads a date text; only its digits count: 6 digits HHMISS (today at that time), 8
	 * YYYYMMDD, 12 YYYYMMDDHH24MI, 14 YYYYMMDDHH24MISS, 17 YYYYMMDDHH24MISSFF3.
	 *
	 * @throws IllegalArgumentException for any other length or an impossible date
	 */
	public Calendar getCalendar(String date) {
		String strDigits = date.replaceAll("[^0-9]", "");
		String strPattern;
		switch (strDigits.length()) {
			case 6:
				strDigits = getDate("YYYYMMDD") + strDigits;
				strPattern = "yyyyMMddHHmmss";
				break;
			case 8:
				strPattern = "yyyyMMdd";
				break;
			case 12:
				strPattern = "yyyyMMddHHmm";
				break;
			case 14:
				strPattern = "yyyyMMddHHmmss";
				break;
			case 17:
				strPattern = "yyyyMMddHHmmssSSS";
				break;
			default:
				throw new IllegalArgumentException("unknown date [" + date + "]");
		}
		SimpleDateFormat format = new SimpleDateFormat(strPattern);
		format.setLenient(false);
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(format.parse(strDigits));
		} catch (ParseException e) {
			throw new IllegalArgumentException("unknown date [" + date + "]", e);
		}
		return cal;
	}

	/**
	 * @return the number of calendar days from from to to (negative when to is earlier); both
	 *         as read by {@link #getCalendar(String)}
	 */
	public int getDayBetween(String from, String to) {
		return (int) (toDayNumber(getCalendar(to)) - toDayNumber(getCalendar(from)));
	}

	private static long toDayNumber(Calendar cal) {
		long lLocal = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		return Math.floorDiv(lLocal, TimeUnit.DAYS.toMillis(1));
	}

	/**
	 * Oracle mask to SimpleDateFormat pattern; other letters are quoted.
	 */
	private static String toPattern(String format) {
		StringBuilder sb = new StringBuilder();
		String strUpper = format.toUpperCase();
		int nPos = 0;
		next:
		while (nPos < format.length()) {
			for (String[] token : TOKENS) {
				if (strUpper.startsWith(token[0], nPos)) {
					sb.append(token[1]);
					nPos += token[0].length();
					continue next;
				}
			}
			char c = format.charAt(nPos++);
			if (c == '\'') {
				sb.append("''");
			} else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
				sb.append('\'').append(c).append('\'');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
