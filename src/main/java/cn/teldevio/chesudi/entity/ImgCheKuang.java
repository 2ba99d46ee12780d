/*
 * Parses a type code and an imgList array into ImageMsg objects. Each array element is read inside
 * its own try block, so one bad element is skipped without losing the others.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImgCheKuang implements RFEntityImp {
	private int type;
	private ArrayList<ImageMsg> list;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<ImageMsg> getList() {
		return list;
	}

	public void setList(ArrayList<ImageMsg> list) {
		this.list = list;
	}

	@Override
	public ImgCheKuang newObject() {
		return new ImgCheKuang();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {

		setType(jsonUtils.getInt("type"));

		// When getJSONArray returns null, list keeps its previous value, which is null on a new
		// instance, rather than becoming empty.
		JSONArray jsonArray = jsonUtils.getJSONArray("imgList");

		ArrayList<ImageMsg> mlist = new ArrayList<ImageMsg>();
		
		if(jsonArray != null){
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj;
				try {
					// An element that is not an object, or lacks carImg or photoTime, throws
					// JSONException. That element is dropped after its stack trace is printed, and
					// the loop goes on.
					obj = jsonArray.getJSONObject(i);
					String carImg = obj.getString("carImg");
					String photoTime = obj.getString("photoTime");
					ImageMsg img = new ImageMsg();
					img.setCarImg(carImg);
					img.setPhotoTime(photoTime);
					mlist.add(img);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A present but empty array yields an empty list, not null.
			setList(mlist);
		}



	}

}
