package jex.util;

import java.util.Calendar;

/**
 * Default site calendar: Monday to Friday are business days (1), Saturday and Sunday holidays
 * (2). It knows no public holidays and no half days; a site with those supplies its own
 * BusinessDateUtil.
 */
public class JexDefaultBusinessDateUtil extends BusinessDateUtil
{
	@Override
	public int getBusinessTypeOfToday()
	{
		int nWeekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return (nWeekDay == Calendar.SATURDAY || nWeekDay == Calendar.SUNDAY) ? 2 : 1;
	}
}
