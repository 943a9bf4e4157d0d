package com.taltetia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start under Robolectric (the host of this phone app): opens the launcher activity with the
 *  back-end stand-in running on this machine and prints what the screen shows. Run by the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		System.out.println("back end: " + TestSupport.server().baseUrl());
		Activity activity = LauncherTest.launch();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			System.out.println(indent + "[field] " + edit.getText() + (edit.getHint() != null ? " (" + edit.getHint() + ")" : ""));
		} else if (view instanceof Button) {
			System.out.println(indent + "[button] " + ((Button) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
