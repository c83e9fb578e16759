package com.drararia.push.view;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so the indicator hears page changes from the ViewPager it is bound
 * to.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view
	 */
	public void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view
	 * @param initialPosition
	 *            当前索引
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * Set the current page of both the ViewPager and indicator.
	 * 
	 * @param item
	 */
	public void setCurrentItem(int item);

	/**
	 * 添加OnPageChangeListener
	 * 
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 * 
	 * 数据源改变
	 */
	public void notifyDataSetChanged();
}
