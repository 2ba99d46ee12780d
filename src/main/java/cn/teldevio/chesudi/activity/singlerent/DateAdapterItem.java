/*
 * Serializable state for one grid cell: its date, timemills holding the day's local midnight in
 * seconds, the display text, and the flags that NotRentTimeCalUtils sets and DateAdapter1 reads to
 * pick the cell's look.
 */
package cn.teldevio.chesudi.activity.singlerent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DateAdapterItem implements Serializable{

	private static final long serialVersionUID = 5374315201038839268L;
	public int day;
	public int year;
	public int month;
	public boolean alldaynotrent;
	public boolean halfdaynotrent;
	public long timemills;
	public String show;
	public boolean isAfterMoonNotRent;
	public boolean isMoonNotRent;
	public boolean isselect;
	public boolean ispast;
	public boolean istoday;
	public boolean isspace;
	public List<NotRentrHour> notrent = new ArrayList<NotRentrHour>();
	public int hour;
	public int minute;
}
