package com.taltetia.me;

import static org.junit.Assert.assertEquals;

import com.taltetia.R;
import com.taltetia.me.wallet.IdentifyActivity;
import com.taltetia.me.wallet.drwamoney.DrawMoneyTwoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpOrphanTest {
	@Test
	public void open() {
		DrawMoneyTwoActivity two = Robolectric.buildActivity(DrawMoneyTwoActivity.class).setup().get();
		assertEquals("提现", MeFlow.text(two, R.id.tv_title));
		two.findViewById(R.id.draw_money_button).performClick();
		IdentifyActivity id = Robolectric.buildActivity(IdentifyActivity.class).setup().get();
		assertEquals("身份验证", MeFlow.text(id, R.id.tv_title));
	}
}
