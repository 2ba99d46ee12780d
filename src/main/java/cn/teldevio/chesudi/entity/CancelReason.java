/*
 * Holds two cancellation reason texts, one for the renter and one for the owner, read from the
 * JSON keys renter and owner.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class CancelReason implements RFEntityImp {
	private String renter;
	private String owner;
	public String getRenter() {
		return renter;
	}
	public String getOwner() {
		return owner;
	}
	@Override
	public CancelReason newObject() {
		return new CancelReason();
	}
	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		this.renter=jsonUtils.getString("renter");
		this.owner=jsonUtils.getString("owner");
	}

}
