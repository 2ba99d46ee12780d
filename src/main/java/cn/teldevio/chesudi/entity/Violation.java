/*
 * Holds a user's violation deposit figures parsed from JSON, and formats the integer amounts as
 * two-decimal strings for display.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class Violation implements RFEntityImp {
	public int status; // 租客或车主 0未上传或未通过，1待审核，2已通过
	public int money;// 租客或车主违章金额
	public boolean isFrozen;// 违章金额是否冻结
	public int violationAccount; // 可用余额

	@Override
	public Violation newObject() {
		return new Violation();
	}

	public String getMoney() {
		// E.g. money 25 becomes "25.00".
		return String.format("%.2f", (double) money);

	}

	public String getViolationAccount() {
		// Replaces Integer.MIN_VALUE with 0 and stores it back, so later isWeiZhang calls see 0.
		if (violationAccount == Integer.MIN_VALUE)
			violationAccount = 0;
		return String.format("%.2f", (double) violationAccount);

	}

	public boolean isWeiZhang() {
		return (violationAccount) > 0;
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		status = jsonUtils.getInt("violationStatus");
		money = jsonUtils.getInt("violationMoney");
		isFrozen = jsonUtils.getInt("violationLockStatus") == 1;
		violationAccount = jsonUtils.getInt("violationAccount");

	}

}
