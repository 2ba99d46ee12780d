/*
 * Holds the CarType list of one search as a Serializable object.
 */
package cn.teldevio.chesudi.entity;

import java.io.Serializable;
import java.util.List;

public class SearchResult implements Serializable {

    public List<CarType> list;
}
