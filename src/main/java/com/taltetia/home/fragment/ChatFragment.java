/*
 * Chat tab fragment that only supplies its layout to the base fragment; it ignores refreshUI
 * messages and reports a null identification.
 */
package com.taltetia.home.fragment;

import com.hx.library.task.MSG;
import com.taltetia.R;
import com.taltetia.base.FbBaseFragment;

/**
 * @ClassName:ChatFragment
 * @Description:微聊Fragment
 */
public class ChatFragment extends FbBaseFragment {
	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_chat;
	}
	@Override
	public void refreshUI(int id, MSG msg) {

	}

	@Override
	public String getIdentification() {
		return null;
	}
}
