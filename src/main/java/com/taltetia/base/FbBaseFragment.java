/*
 * Base fragment that inflates getContentLayoutId() and runs initValue, initWidget, initListener
 * and initData once, lazily. The page set as index 0 initialises in onActivityCreated. Other pages
 * initialise on their first setUserVisibleHint(true) once the root view exists. initDone is set by
 * the base initValue, so overrides must call super.
 */
package com.taltetia.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hx.library.task.IUIController;

/**
 * Fragment的基类.第0页(setFragmentIndex(0))在onActivityCreated时初始化,
 * 其它页在第一次可见时初始化
 */
public abstract class FbBaseFragment extends Fragment implements IUIController {
	protected Context context;
	protected boolean isFirst = true;
	private View rootView;
	private int fragmentIndex = -1;
	private boolean initDone;

	protected abstract int getContentLayoutId();

	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		// Inflated without attaching to container, since the fragment manager adds the returned
		// view itself.
		rootView = inflater.inflate(getContentLayoutId(), container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Page 0 is shown without a visibility change, so it is set up here. The index must be
		// assigned before the fragment reaches this stage.
		if (fragmentIndex == 0 && !initDone) {
			initFragment();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint may arrive before onCreateView. The rootView check defers such a call, and
		// isFirst and initDone stop a second run.
		if (isVisibleToUser && isFirst && !initDone && rootView != null) {
			initFragment();
		}
	}

	public void setFragmentIndex(int index) {
		fragmentIndex = index;
	}

	public void initFragment() {
		// Cleared first, so a hint arriving during the init chain does not start it again.
		isFirst = false;
		initValue();
		initWidget();
		initListener();
		initData();
	}

	public View findViewById(int id) {
		// Valid only after onCreateView, since rootView is null before then.
		return rootView.findViewById(id);
	}

	protected void initValue() {
		initDone = true;
	}

	protected void initWidget() {
	}

	protected void initListener() {
	}

	protected void initData() {
	}
}
