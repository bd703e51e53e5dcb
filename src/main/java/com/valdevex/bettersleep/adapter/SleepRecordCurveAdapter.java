package com.valdevex.bettersleep.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows the given views as pages, one each, in order.
 */
public class SleepRecordCurveAdapter extends PagerAdapter {
	private List<View> views;

	/**
	 * The context and the int are the caller's; this adapter needs only the views.
	 */
	public SleepRecordCurveAdapter(Context context, List<View> views, int type) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the view itself, as instantiateItem returns it.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have one parent at a time, so the pager must have removed a page before it is
		// shown again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
