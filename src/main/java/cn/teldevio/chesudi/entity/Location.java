/*
 * Parses a location from JSON: an address string, a nested Point, and an electronic-fence status
 * and value, which arrive as text and fall back to defaults when empty.
 */
package cn.teldevio.chesudi.entity;

import android.text.TextUtils;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class Location implements RFEntityImp {

	private String address;
	private Point point;
	public int electronicFenceStatus;
	public float electronicFence;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	@Override
	public Location newObject() {
		return new Location();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		setAddress(jsonUtils.getString("address"));
		setPoint(JSONUtils.getRFEntity(jsonUtils.getJSONObject("point"), new Point()));

		// An empty or absent status becomes -1; any other text must be an integer, as
		// Integer.parseInt throws NumberFormatException otherwise, e.g. "1" gives 1.
		String elecStatus = jsonUtils.getString("electronicFenceStatus");
		if(TextUtils.isEmpty(elecStatus)){
			electronicFenceStatus = -1;
		}else{
			electronicFenceStatus = Integer.parseInt(elecStatus);
		}

		String elec = jsonUtils.getString("electronicFence");
		// Defaults to 50 when absent. The text is parsed as a float, so a decimal such as "50.5"
		// keeps its fractional part.
		if(TextUtils.isEmpty(elec)){
			electronicFence = 50;
		}else{
			electronicFence = Float.parseFloat(elec);
		}
	}

	@Override
	public String toString() {
		// The fence fields are left out of this text.
		return "Location [address=" + address + ", point=" + point + "]";
	}
}
