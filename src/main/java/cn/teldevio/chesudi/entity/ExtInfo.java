/*
 * Parses a userType and requestType pair. Each of the three predicates tests one fixed
 * combination: 1 and 4, 0 and 4, or 0 and 3.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class ExtInfo implements RFEntityImp {
	public int requestType;
	public int userType;

	public boolean ownerWantToCancel() {
		return userType == 1 && requestType == 4;
	}

	public boolean renterWantToCancel() {
		return userType == 0 && requestType == 4;
	}

	public boolean renterWantToDelay() {
		return userType == 0 && requestType == 3;
	}

	@Override
	public ExtInfo newObject() {
		return new ExtInfo();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// On a fresh instance both fields are 0, so no predicate is true until parsing sets them.
		userType = jsonUtils.getInt("userType");
		requestType = jsonUtils.getInt("requestType");
	}

}
