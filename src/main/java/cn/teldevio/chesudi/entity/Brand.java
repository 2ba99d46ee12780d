/*
 * Serializable holder for one brand: its index letter, id, name and list of car types.
 */
package cn.teldevio.chesudi.entity;

import java.io.Serializable;
import java.util.List;

public class Brand implements Serializable {
	public String letter;
	public String brandId;
	public String brandName;
	public List<CarType> carType;
}
