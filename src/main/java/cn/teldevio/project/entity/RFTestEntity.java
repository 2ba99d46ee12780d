/*
 * Minimal RFEntityImp implementation: parsing does nothing, and newObject returns a fresh empty
 * instance.
 */
package cn.teldevio.project.entity;

import cn.teldevio.project.utils.JSONUtils;

public class RFTestEntity implements RFEntityImp {

	private static final long serialVersionUID = 1L;

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
	}

	@Override
	public RFTestEntity newObject() {
		
		return new RFTestEntity();
	}

}
