// Stand-in for the EaseUI library (Hyphenate chat UI kit): com.hyphenate.easeui.CircleImageView, a round
// image view; here the app's own com.taltetia.view.CircleImageView.
package com.hyphenate.easeui;

import android.content.Context;
import android.util.AttributeSet;

public class CircleImageView extends com.taltetia.view.CircleImageView {
	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
