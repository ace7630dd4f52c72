/*
 * Holder of a position, text, colour strings, two flags and a row id.
 */
package com.weldaro.data;

public class TagData implements Cloneable{
	public int pos;
	public String textContent;
	public String background;
	public String textColor;
	public boolean isCheckColor;
	public long _id;
	public boolean under;
}
