/*
 * Does double arithmetic through BigDecimal values built from each operand's Double.toString form,
 * so 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004. Each method converts both operands,
 * applies one operation and returns a double.
 */
package cn.teldevio.project.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的浮点数运算（加减乘除），避免 double 直接运算的误差
 */
public class DecimalUtils {

	/** 除法默认保留的小数位数（金额、元/公里等按两位显示） */
	private static final int DEF_DIV_SCALE = 2;

	// 加
	public static double add(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	// 减
	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	// 乘
	public static double mul(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * 除，结果四舍五入保留两位小数，例如 48.75 / 100 得 0.49
	 */
	public static double div(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// Rounds the quotient to two places, half up. A zero divisor makes BigDecimal throw
		// ArithmeticException, and NaN or infinite operands already fail in the constructor.
		return b1.divide(b2, DEF_DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
	}
}
