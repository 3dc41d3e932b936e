/*
 * Holds only the context passed to its constructor and does nothing else.
 */
package com.mivevan.app.smpp.managers;

import android.content.Context;

public class FTPManager 
{
	private String TAG = "FTPManager";
	private Context context;
	
	
	
	public FTPManager(Context context_)
	{
		context = context_;
	}
}
