/*
 * Wraps one notice together with an integer type and a notice count, filled from JSON by
 * praseFromJson.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class XiaoXiList implements RFEntityImp {

	private int type;
	private int noticeNum;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public XiaoXi getXi() {
		return xi;
	}

	public void setXi(XiaoXi xi) {
		this.xi = xi;
	}

	@Override
	public XiaoXiList newObject() {
		return new XiaoXiList();
	}

	private XiaoXi xi;

	public int getNoticeNum() {
		return noticeNum;
	}

	public void setNoticeNum(int noticeNum) {
		this.noticeNum = noticeNum;
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// The nested notice comes from the key notice and is built into a fresh XiaoXi through
		// JSONUtils.getRFEntity.
		setXi(JSONUtils.getRFEntity(jsonUtils.getJSONObject("notice"), new XiaoXi()));
		setType(jsonUtils.getInt("type"));
		setNoticeNum(jsonUtils.getInt("noticeNum"));
	}
}
