package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * CarId char(11) 车编号 Y ImgPos1 varchar(50) 车牌照 Y ImgPos2 varchar(50) 左前45度照
 * Y ImgPos3 varchar(50) 前照 Y ImgPos4 varchar(50) 仪表盘 Y ImgPos5 varchar(50) 后门
 * Y ImgPos6 varchar(50) 右侧 N ImgPos7 varchar(50) 行驶证（正面照） N ImgPos8 varchar(50)
 * 行驶证(副本照) N BranchId char(6)
 *                               ​ImgPos1:车牌照，ImgPos2:左前斜视照,ImgPos3:前摄像头照,ImgPos4:仪表盘，
 *                               ​ImgPos5:后摄像头照，ImgPos6:右侧视照，ImgPos7:行驶证(正面),ImgPos8:行驶证(副本)
 */
public class CarImage implements RFEntityImp {
	/**
	 * Positions 1 to 8 follow the list in the class comment. Each is parsed as a nested entity in
	 * praseFromJson.
	 */
	public CarImageDetail imgPos1;
	public CarImageDetail imgPos2;
	public CarImageDetail imgPos3;
	public CarImageDetail imgPos4;
	public CarImageDetail imgPos5;
	public CarImageDetail imgPos6;
	public CarImageDetail imgPos7;
	public CarImageDetail imgPos8;

	@Override
	public CarImage newObject() {
		return new CarImage();
	}

	/**
	 * All eight positions are read the same way from the keys "imgPos1" to "imgPos8". Adding a
	 * position means adding a field and a line here.
	 */
	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		this.imgPos1 = jsonUtils.getRFEntity(
				jsonUtils.getJSONObject("imgPos1"), new CarImageDetail());
		this.imgPos2 = jsonUtils.getRFEntity(
				jsonUtils.getJSONObject("imgPos2"), new CarImageDetail());
		this.imgPos3 = jsonUtils.getRFEntity(
				jsonUtils.getJSONObject("imgPos3"), new CarImageDetail());
		this.imgPos4 = jsonUtils.getRFEntity(
				jsonUtils.getJSONObject("imgPos4"), new CarImageDetail());
		this.imgPos5 = jsonUtils.getRFEntity(
				jsonUtils.getJSONObject("imgPos5"), new CarImageDetail());
		this.imgPos6 = jsonUtils.getRFEntity(
				jsonUtils.getJSONObject("imgPos6"), new CarImageDetail());
		this.imgPos7 = jsonUtils.getRFEntity(
				jsonUtils.getJSONObject("imgPos7"), new CarImageDetail());
		this.imgPos8 = jsonUtils.getRFEntity(
				jsonUtils.getJSONObject("imgPos8"), new CarImageDetail());

	}

}
