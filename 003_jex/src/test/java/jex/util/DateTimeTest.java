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
		long time = new GregorianCalendar(2024, Calendar.MARCH, 5, 13, 7, 9).getTimeInMillis();

		assertEquals("20240305", dt.getDate(time, "YYYYMMDD"));
		assertEquals("130709", dt.getDate(time, "HH24MISS"));
		assertEquals("20240305130709", dt.getDate(time, "yyyymmddhh24miss"));
		// MI is the minute and MM the month; other characters are copied.
		assertEquals("2024/03/05 13:07:09", dt.getDate(time, "yyyy/mm/dd hh24:mi:ss"));
	}

	@Test
	public void readsDateTextByDigitCount() {
		assertEquals("202403", dt.getDate("20240315", "YYYYMM"));
		assertEquals("2024-03-15 09:30", dt.getDate("2024-03-15 09:30:00", "YYYY-MM-DD HH24:MI"));
		// Six digits are a time of today.
		assertEquals(dt.getDate("YYYYMMDD") + "093000", dt.getDate("093000", "YYYYMMDDHH24MISS"));
		assertEquals(1, dt.getDayBetween("20240228", "20240229"));
		assertEquals(-2, dt.getDayBetween("20240301", "20240228"));
		assertThrows(IllegalArgumentException.class, () -> dt.getCalendar("2024031"));
		assertThrows(IllegalArgumentException.class, () -> dt.getCalendar("20240231"));
	}
}
