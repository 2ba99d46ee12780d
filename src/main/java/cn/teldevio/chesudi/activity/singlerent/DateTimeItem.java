/*
 * Serializable bundle of year, month, day, hour and minute fields, each paired with a same-named
 * field ending in l.
 */
package cn.teldevio.chesudi.activity.singlerent;

import java.io.Serializable;

public class DateTimeItem implements Serializable{

	private static final long serialVersionUID = 1709974230015855730L;
	public int year;
	public int yearl;
	public int month;
	public int monthl;
	public int day;
	public int dayl;
	public int hour;
	public int hourl;
	public int minute;
	public int minutel;
}
