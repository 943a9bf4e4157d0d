/*
 * Keeps the application context in a static field, set in onCreate, for code that lacks a Context.
 */
package com.hyphenate.easeui;

import android.app.Application;
import android.content.Context;

public class EaseApplication extends Application{
	
	public static Context context;
	@Override  
    public void onCreate() {  
        super.onCreate();  
       context=getApplicationContext();
    }  
}
