/*
 * A placeholder personal page whose whole view is one centred title text made in code. newInstance
 * stores its int under "arg", and onCreateView does not read it.
 */
package com.valdevex.bettersleep.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 个人中心
 */
public class PersonalCenterFragment extends Fragment {

	public static PersonalCenterFragment newInstance(int arg) {
		PersonalCenterFragment fragment = new PersonalCenterFragment();
		Bundle args = new Bundle();
		args.putInt("arg", arg);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView title = new TextView(getActivity());
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		// setPadding takes raw pixels, while setTextSize(22) is in sp, so the gap changes with
		// screen density differently from the text.
		title.setPadding(0, 48, 0, 0);
		title.setTextSize(22);
		title.setText("个人中心");
		return title;
	}
}
