/*
 * Serializable pair of start and end hour and minute; DateAdapterItem keeps a list of these in
 * notrent.
 */
package cn.teldevio.chesudi.activity.singlerent;

import java.io.Serializable;

public class NotRentrHour implements Serializable{

	private static final long serialVersionUID = 2509933367140307652L;
	public int notrentstarthour;
	public int notrentstartminute;
	public int notrentendhour;
	public int notrentendminute;
}
