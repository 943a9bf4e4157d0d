/*
 * A Handler subclass that only keeps the Context it is built with and adds no message handling.
 */
package com.taltetia.find.circleImage;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler{
	
	Context context;
	public CycleViewPagerHandler(Context context){
		this.context = context;
	}

}
