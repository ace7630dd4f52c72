/*
 * Holder of string fields that all start empty, plus getPos starting at zero.
 */
package com.weldaro.data;

public class SendData {
	public String s_status = "";
	public String s_id = "";
	public String s_title = "";
	public String per_page = "";
	public String init_per_page = "";
	public String mode = "";
	public int getPos = 0;

}
