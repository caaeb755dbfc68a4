/*
 * Forwards crash-reporting data to the Crittercism SDK after the constructor initializes it: a
 * user name, breadcrumb lines, and typed metadata collected in one shared JSON object.
 */
package org.cocos2dx.cpp;

import android.content.Context;

import com.crittercism.app.Crittercism;

import org.json.JSONObject;

public class AppCrittercism {
	private static String APTELIGENT_APP_ID = "YOUR_APTELIGENT_APP_ID";
	/**
	 * Accumulates every pair set so far, and the whole object is resent on each change; reusing a
	 * name replaces its value.
	 */
	private JSONObject metaData;
	
	public AppCrittercism (Context context) {
		Crittercism.initialize(context, APTELIGENT_APP_ID);
		metaData = new JSONObject();
	}
	
	public void setUserName(String userName) {
		Crittercism.setUsername(userName);
	}
	
	public void setValue (String name, String data) {
		try {
			metaData.put(name, data);
			
			Crittercism.setMetadata(metaData);
		} catch (Exception e)
		{
			
		}
	}
		
	public void setValue (String name, int data) {
		try {
			metaData.put(name, data);
			
			Crittercism.setMetadata(metaData);
		} catch (Exception e)
		{
	
		}
	}
	
	public void setValue (String name, boolean data) {
		try {
			metaData.put(name, data);
			Crittercism.setMetadata(metaData);
		} catch (Exception e)
		{
			
		}
	}
	
	public void setValue (String name, float data) {
		try {
			// A NaN or infinite float makes put throw, the exception is swallowed, and nothing is
			// sent.
			metaData.put(name, data);
			Crittercism.setMetadata(metaData);
		} catch (Exception e)
		{
			
		}
	}
	
	public void log (String data) {
		Crittercism.leaveBreadcrumb(data);
	}
	
}
