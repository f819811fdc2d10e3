package jex.util;

/**
 * Site calendar, supplied by the business class manager. Batches and service time windows ask
 * it what kind of day today is.
 */
public abstract class BusinessDateUtil
{
	/**
	 * @return 1 for a business day, 8 for a half business day, 2 or any other value for a holiday
	 */
	public abstract int getBusinessTypeOfToday();
}
