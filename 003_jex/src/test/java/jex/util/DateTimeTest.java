/*
 * Checks that DateTime formats a millisecond time through an Oracle-style mask in either letter
 * case, and that getCalendar rejects malformed date text with IllegalArgumentException.
 */
package jex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

public class DateTimeTest {
	private final DateTime dt = DateTime.getInstance();

	@Test
	public void formatsOracleMasksInAnyCase() {
		// GregorianCalendar months count from zero, hence the Calendar constant; the time is taken
		// in the default time zone.
		long time = new GregorianCalendar(2024, Calendar.MARCH, 5, 13, 7, 9).getTimeInMillis();

		assertEquals("20240305", dt.getDate(time, "YYYYMMDD"));
		assertEquals("130709", dt.getDate(time, "HH24MISS"));
		assertEquals("20240305130709", dt.getDate(time, "yyyymmddhh24miss"));
		// MI is the minute and MM the month; other characters are copied.
		assertEquals("2024/03/05 13:07:09", dt.getDate(time, "yyyy/mm/dd hh24:mi:ss"));
	}

	@Test
	public void refusesTextThatIsNoDate() {
		// One digit short of the eight-digit form, and at the next line a day its month lacks:
		// both must throw rather than roll over.
		assertThrows(IllegalArgumentException.class, () -> dt.getCalendar("2024031"));
		assertThrows(IllegalArgumentException.class, () -> dt.getCalendar("20240231"));
	}
}
