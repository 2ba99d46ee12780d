/*
 * Serializable wrapper around the list of Brand entries inside a CarBrand.
 */
package cn.teldevio.chesudi.entity;

import java.io.Serializable;
import java.util.List;

public class CarResult implements Serializable {
	public List<Brand> brand;
}
