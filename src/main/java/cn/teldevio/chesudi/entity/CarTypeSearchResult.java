/*
 * Serializable pair of a status flag and its SearchResult payload.
 */
package cn.teldevio.chesudi.entity;

import java.io.Serializable;

public class CarTypeSearchResult implements Serializable {

	public boolean status;

	public SearchResult result;

}
