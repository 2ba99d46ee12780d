/*
 * Reads the canCheck and leftError integers from JSON through praseFromJson. newObject supplies an
 * empty instance whose fields stay 0 until parsing runs.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 是否允许提交验证
 */
public class CertificateInfo implements RFEntityImp {


	public int canCheck;
	public int leftError;


	@Override
	public CertificateInfo newObject() {
		return new CertificateInfo();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		canCheck = jsonUtils.getInt("canCheck");
		leftError = jsonUtils.getInt("leftError");
	}
}
