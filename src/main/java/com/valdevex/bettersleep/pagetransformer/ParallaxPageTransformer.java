package com.valdevex.bettersleep.pagetransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 改变透明度切换的动画
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		// Only pages fully off-screen (position below -1 or above 1) are touched; visible pages
		// keep whatever alpha they already have.
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			page.setAlpha(1);
		} else if (position > 1) { // (1,+Infinity]
			// This page is way off-screen to the right.
			page.setAlpha(1);
		}
	}

}
