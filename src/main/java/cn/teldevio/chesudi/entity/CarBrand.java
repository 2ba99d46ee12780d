/*
 * Serializable wrapper pairing a status flag with a CarResult that holds the brand list.
 */
package cn.teldevio.chesudi.entity;

import java.io.Serializable;

public class CarBrand implements Serializable {
	public boolean status;
	public CarResult result;
}
