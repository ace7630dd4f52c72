/*
 * Serializable holder for a notice: a status flag, message, view value and URL.
 */
package com.weldaro.data;

import java.io.Serializable;

public class NoticeData implements Serializable {
	public boolean status;
	public String msg;
	public String view;
	public String notice_url;
}
