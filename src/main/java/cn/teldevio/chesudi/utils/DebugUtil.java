/*
 * Holds one compile-time switch for debug behaviour, currently turned off.
 */
package cn.teldevio.chesudi.utils;

/**
 * Debug公用类
 *
 *
 */
public class DebugUtil {

	public static final boolean DEBUG = false;

}
