package cn.teldevio.project.entity;

import cn.teldevio.project.utils.JSONUtils;

import java.io.Serializable;

/**
 * @Description: 解析json以生成各种对象
 */
public  interface RFEntityImp extends Serializable {

	/**
	 * 解析json方法
	 */
	public void praseFromJson(JSONUtils jsonUtils);
	
	/**
	 * 在创建对象的子类中实现此方法
	 * @return
	 */
	public<T extends RFEntityImp>  T newObject();
}
