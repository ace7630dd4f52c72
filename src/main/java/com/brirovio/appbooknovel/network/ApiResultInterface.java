package com.brirovio.appbooknovel.network;

/**
 * callback interface
 */
public interface ApiResultInterface {
	public void onData(Object obj);	//# Result return
	public void onCancel(boolean bCancel);	//# User canceled
}
