/*
 * Hosts two activity-creation forms, one for internal and one for public activities, in a pager
 * that cannot be swiped; the two header buttons switch pages and onPageSelected restyles them. The
 * title bar's right text item submits whichever form is on screen. A form's date is picked in two
 * steps: setDate records the target form and opens a date dialog, onDateSet stores the day and
 * opens the time dialog, and onTimeSet appends the time and hands the whole string to the recorded
 * form. The time step relies on the date step having run first.
 */
package com.taltetia.myteam.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.base.adapter.BaseVpAdapter;
import com.taltetia.myteam.fragment.TeamInternalApplyFragment;
import com.taltetia.myteam.fragment.TeamPublicApplyFragment;
import com.taltetia.view.CustomViewPager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PromotionalActivity extends FbBaseActivity implements ViewPager.OnPageChangeListener,TimePickerDialog.OnTimeSetListener,DatePickerDialog.OnDateSetListener{
	private TeamInternalApplyFragment internalAct;
	private TeamPublicApplyFragment publicAct;
	private Button leftBtn;
	private Button rightBtn;
	private CustomViewPager viewPage;
	/**
	 * Order matters: index 0 is the internal form and index 1 the public form, matching the pager
	 * positions and the 0/else checks in the submit, page and time callbacks.
	 */
	private List<FbBaseFragment> list;
	private RelativeLayout relativeRight;
	private TextView textRight;
	/**
	 * Remembers which form asked for a date, so the result of the later time dialog can be routed
	 * back to it.
	 */
	private int fragmentIndex;
	
	/**
	 * Filled in two stages: onDateSet sets the day text and onTimeSet appends the hour and minute.
	 */
	private  String date;
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_promotional_activity;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("发起活动");
		internalAct = new TeamInternalApplyFragment();
		publicAct = new TeamPublicApplyFragment();
		
		list = new ArrayList<FbBaseFragment>();
		list.add(internalAct);
		list.add(publicAct);
		
		relativeRight = getRelativeLayout(R.id.rel_right);
		relativeRight.setVisibility(View.VISIBLE);
		
		// Depends on the child order of the shared title bar layout, where index 3 is the right
		// text view.
		textRight = (TextView)relativeRight.getChildAt(3);
		textRight.setTextColor(getResources().getColor(R.color.white));
		textRight.setText("发布");
		textRight.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		leftBtn = (Button)findViewById(R.id.left_button);
		rightBtn = (Button)findViewById(R.id.right_button);
		viewPage = (CustomViewPager)findViewById(R.id.promotional_activity_viewP);
		// Uses the list built in initValue, so that setup has to run before this method.
		viewPage.setAdapter(new BaseVpAdapter<FbBaseFragment>(getSupportFragmentManager(), list));
		// Swiping is off, so pages change only through the two buttons.
		viewPage.setPagingEnabled(false);
		// A limit of 2 keeps both forms alive, so submit and setDate calls can reach a form that
		// is not on screen.
		viewPage.setOffscreenPageLimit(2);
		viewPage.setOnPageChangeListener(this);
		
		
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPage.setCurrentItem(0);
				
			}
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPage.setCurrentItem(1);
				
			}
		});
		
		relativeRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submits only the form currently shown; any position other than 0 goes to the
				// public form.
				if (viewPage.getCurrentItem() == 0) {
					internalAct.submitActivity();
				}else {
					publicAct.submitActivity();
				}
			}
		});
	
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		// The pager does not report its starting page through onPageSelected, so the buttons are
		// styled for page 0 here.
		setBtnStatus(0);
	}
	/**
	 * Highlights the left button for index 0 and the right button for any other index, giving the
	 * other button the inverse colors.
	 */
	private void setBtnStatus(int index){
		if(index == 0){
			leftBtn.setTextColor(getResources().getColor(R.color.white));
			leftBtn.setBackground(getResources().getDrawable(R.drawable.left_round_green));
			rightBtn.setTextColor(getResources().getColor(R.color.green_09bb07));
			rightBtn.setBackground(getResources().getDrawable(R.drawable.right_round_white));
		}else{
			rightBtn.setTextColor(getResources().getColor(R.color.white));
			rightBtn.setBackground(getResources().getDrawable(R.drawable.right_round_green));
			leftBtn.setTextColor(getResources().getColor(R.color.green_09bb07));
			leftBtn.setBackground(getResources().getDrawable(R.drawable.left_round_white));
		}
	}
	
	/**
	 * Opens the time dialog with the current time preselected; onTimeSet appends to date, so this
	 * is meant to follow onDateSet.
	 */
	public void setTime(){
		Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR_OF_DAY), 
                now.get(Calendar.MINUTE),
                false
        );
        tpd.setAccentColor(Color.parseColor("#09BB07"));
        tpd.vibrate(true);
        // Limits choices to steps of 1 hour, 30 minutes and 10 seconds, so minutes can only be :00
        // or :30.
        tpd.setTimeInterval(1, 30, 10);
        tpd.show(getFragmentManager(), "Timepickerdialog");
	}

	public void setDate(int fragmentIndex) {
		this.fragmentIndex = fragmentIndex;
		Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setAccentColor(Color.parseColor("#09BB07"));
        // Builds today plus the next 356 days (i from 0 to 356, 357 entries), so past days and
        // days further ahead cannot be picked.
        Calendar[] days = new Calendar[357];
        for (int i = 0; i <= 356; i++) {
        	Calendar day=Calendar.getInstance();
        	day.add(Calendar.DAY_OF_YEAR, i);
        	days[i]=day;
		}
        dpd.setSelectableDays(days);
        dpd.vibrate(true);
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
			int dayOfMonth) {
		// The month is zero-based, so 1 is added; monthOfYear 0 is written as 1月.
		date = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
		setTime();
	}
	
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute,
			int second) {
		// Pads to two digits, so hour 9 and minute 5 are appended as "09:05".
		String hourString = hourOfDay < 10 ? "0"+hourOfDay : ""+hourOfDay;
        String minuteString = minute < 10 ? "0"+minute : ""+minute;
		date = date + hourString + ":" + minuteString;
		// Sends the finished date-time text to the form recorded by the last setDate call.
		if (fragmentIndex == 0) {
			internalAct.setDate(date);
		}else {
			publicAct.setDate(date);
		}
	}
	
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		setBtnStatus(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}
