/*
 * Shows a three-page introduction in a ViewPager, with a row of dot indicators in which the
 * current page's dot is shown disabled. initPages must run before initDots, because the number of
 * dots comes from the page list. Page-selection callbacks then move the disabled dot through
 * setCurrentDot.
 */
package com.as.ytb.downloader;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.as.ytb.downloader.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private ViewPagerAdapter pagerAdapter;
	private List<View> guideViews;
	private ImageView[] dots;
	private int currentPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		initPages();
		initDots();
	}
	
	private void initPages() {
		LayoutInflater inflater = LayoutInflater.from(this);
		guideViews = new ArrayList<View>();
		View one = inflater.inflate(R.layout.guide_one, null);
		View two = inflater.inflate(R.layout.guide_two, null);
		View three = inflater.inflate(R.layout.guide_three, null);
		guideViews.add(one);
		guideViews.add(two);
		guideViews.add(three);
		pagerAdapter = new ViewPagerAdapter(guideViews, this);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
	}
	
	/**
	 * Uses the first N children of the "ll" layout as dots, where N is the page count. That layout
	 * must hold at least three ImageView children in page order.
	 */
	private void initDots() {
		LinearLayout pointLayout = (LinearLayout) findViewById(R.id.ll);
		dots = new ImageView[guideViews.size()];
		for(int i = 0; i < guideViews.size(); i++) {
			dots[i] = (ImageView) pointLayout.getChildAt(i);
			dots[i].setEnabled(true);
		}
		currentPage = 0;
		dots[currentPage].setEnabled(false);
	}
	
	/**
	 * Ignores out-of-range positions and reselecting the current page. For example, moving from
	 * page 0 to page 2 disables dot 2, re-enables dot 0 and sets currentPage to 2.
	 */
	private void setCurrentDot(int position) {
		if(position < 0 || position > guideViews.size() - 1 || currentPage == position) {
			return;
		}
		dots[position].setEnabled(false);
		dots[currentPage].setEnabled(true);
		currentPage = position;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);
	}
}
