package com.weldaro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Task Service Excute Class
 */
public class MyService extends Service {

	/**
	 * constructor
	 */
	public MyService() {}

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
