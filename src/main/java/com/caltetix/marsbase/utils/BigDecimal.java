/*
 * Mutable decimal number built on java.math.BigDecimal for chained arithmetic. Every overload
 * widens its operand to double and ends in the Double variant, which parses Double.toString so
 * that 0.1 enters as exactly 0.1. Each operation replaces the wrapped value and returns this, so a
 * chain changes the receiver itself. Static helpers sum doubles and format values with
 * DecimalFormat.
 */
package com.caltetix.marsbase.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BigDecimal {
	
	private java.math.BigDecimal _decimal;
	
	public BigDecimal()
	{
		this(0D);
	}
	
	public BigDecimal(Integer i)
	{
		this((double)i);
	}
	
	public BigDecimal(Long i)
	{
		this((double)i);
	}
	
	public BigDecimal(Float i)
	{
		this((double)i);
	}
	
	public BigDecimal(Double i)
	{
		// toString gives the double's shortest decimal form; NaN or an infinity throws
		// NumberFormatException here. A Float arrives already widened, so 0.1f becomes
		// 0.10000000149011612.
		_decimal = new java.math.BigDecimal(i.toString());
	}
	
	/*
	 * 加上一个数
	 */
	public BigDecimal add(BigDecimal value)
	{
		// The other operand is read back as a double, so digits beyond double precision are lost.
		return add(value.doubleValue());
	}
	
	public BigDecimal add(Integer i)
	{
		return add((double)i);
	}
	
	public BigDecimal add(Long i)
	{
		return add((double)i);
	}
	
	public BigDecimal add(Float i)
	{
		return add((double)i);
	}
	
	public BigDecimal add(Double i)
	{
		// 0.1 plus 0.2 gives exactly 0.3 here, where double addition gives 0.30000000000000004.
		_decimal = _decimal.add(new java.math.BigDecimal(i.toString()));
		return this;
	}
	
	/*
	 * 减去一个数
	 */
	public BigDecimal subtract(BigDecimal value)
	{
		return subtract(value.doubleValue());
	}
	
	public BigDecimal subtract(Integer i)
	{
		return subtract((double)i);
	}
	
	public BigDecimal subtract(Long i)
	{
		return subtract((double)i);
	}
	
	public BigDecimal subtract(Float i)
	{
		return subtract((double)i);
	}
	
	public BigDecimal subtract(Double i)
	{
		_decimal = _decimal.subtract(new java.math.BigDecimal(i.toString()));
		return this;
	}
	
	/*
	 * 乘以一个数
	 */
	public BigDecimal multiply(BigDecimal value)
	{
		return multiply(value.doubleValue());
	}
	
	public BigDecimal multiply(Integer i)
	{
		return multiply((double)i);
	}
	
	public BigDecimal multiply(Long i)
	{
		return multiply((double)i);
	}
	
	public BigDecimal multiply(Float i)
	{
		return multiply((double)i);
	}
	
	public BigDecimal multiply(Double i)
	{
		_decimal = _decimal.multiply(new java.math.BigDecimal(i.toString()));
		return this;
	}
	
	/*
	 * 除以一个数
	 */
	public BigDecimal divide(BigDecimal value)
	{
		return divide(value.doubleValue());
	}
	
	public BigDecimal divide(Integer i)
	{
		return divide((double)i);
	}
	
	public BigDecimal divide(Long i)
	{
		return divide((double)i);
	}
	
	public BigDecimal divide(Float i)
	{
		return divide((double)i);
	}
	
	/**
	 * Quotients keep 6 decimals rounded half up: 2 divided by 3 gives 0.666667. A zero divisor
	 * throws ArithmeticException.
	 */
	public BigDecimal divide(Double i)
	{
		// 保留6位小数，四舍五入
		_decimal = _decimal.divide(new java.math.BigDecimal(i.toString()), 6, RoundingMode.HALF_UP);
		return this;
	}
	
	/*
	 * 小数点
	 */
	public BigDecimal toFixed(int value)
	{
		// 2.345 with toFixed(2) becomes 2.35; a negative argument rounds left of the point, so
		// toFixed(-1) turns 125 into 1.3E+2.
		_decimal = _decimal.setScale(value, java.math.BigDecimal.ROUND_HALF_UP);
		return this;
	}
	
	public Integer intValue()
	{
		// The fraction is dropped, not rounded: 2.9 gives 2.
		return _decimal.intValue();
	}
	
	public Long longValue()
	{
		return _decimal.longValue();
	}
	
	public Float floatValue()
	{
		return _decimal.floatValue();
	}
	
	public Double doubleValue()
	{
		return _decimal.doubleValue();
	}
	
	public String format()
	{
		return format(null);
	}
	
	public String format(String p)
	{
		DecimalFormat f;
		// A null or empty pattern falls back to the default-locale DecimalFormat; the value is
		// formatted as a double.
		if(StringUtil.isNullOrEmpty(p))
		{
			f = new DecimalFormat();
		}
		else
		{
			f = new DecimalFormat(p);
		}
		return f.format(this.doubleValue());
	}
	
	@Override
	public String toString()
	{
		return _decimal.toString();
	}
	
	
	/*
	 * static 
	 */
	public static BigDecimal getInstance()
	{
		return new BigDecimal();
	}
	
	public static BigDecimal getInstance(Double value)
	{
		return new BigDecimal(value);
	}
	
	/**
	 * Starts from zero, so a call with no arguments gives 0.0.
	 */
	public static Double add(double ... values)
	{
		BigDecimal b = getInstance();
		for(double i : values)
		{
			b = b.add(i);
		}
		return b.doubleValue();
	}
	
	public static String format(double d)
	{
		return format(d, null);
	}
	
	public static String format(double d, String p)
	{
		DecimalFormat f;
		if(StringUtil.isNullOrEmpty(p))
		{
			f = new DecimalFormat();
		}
		else
		{
			f = new DecimalFormat(p);
		}
		return f.format(d);
	}
	
	public static String format(long d)
	{
		return format(d, null);
	}
	
	public static String format(long d, String p)
	{
		DecimalFormat f;
		if(StringUtil.isNullOrEmpty(p))
		{
			f = new DecimalFormat();
		}
		else
		{
			f = new DecimalFormat(p);
		}
		return f.format(d);
	}
}
