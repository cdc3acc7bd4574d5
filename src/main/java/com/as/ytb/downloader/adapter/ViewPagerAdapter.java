/*
 * Feeds a fixed list of views to a ViewPager page by page and returns each view itself as the page
 * key, so isViewFromObject can compare by identity. When the last page is created, its start
 * button is wired to record in shared preferences that the first run is done. The same click then
 * opens the main screen and closes the current activity. The preference file "first_pref" and its
 * key "isFirstIn" are the state this class writes.
 */
package com.as.ytb.downloader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.as.ytb.downloader.Main;
import com.as.ytb.downloader.R;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    // 界面列表  
    private List<View> pages;
    private Activity activity;

    public ViewPagerAdapter(List<View> pages, Activity activity) {
        this.pages = pages;
        this.activity = activity;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        // A null page list counts as zero pages instead of failing.
        if (pages != null) {
            return pages.size();
        }
        return 0;
    }

    // 滑动界面加载  
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);

        // Only the last page is given the start button, and the lookup runs on the container,
        // which now includes that page.
        if (position == pages.size() - 1) {
            ImageView startButton = (ImageView) container.findViewById(R.id.iv_start_weibo);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes the flag synchronously, so it is saved before this activity is
                    // finished.
                    markFirstRunDone();
                    openMain();
                }
            });
        }
        return pages.get(position);
    }

    private void openMain() {
        Intent mainIntent = new Intent(activity, Main.class);
        activity.startActivity(mainIntent);
        // Finishing removes this activity from the back stack, so Back from the main screen does
        // not return here.
        activity.finish();
    }

    private void markFirstRunDone() {
        //标记第一次运行已完成
        SharedPreferences preferences = activity.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstIn", false);
        editor.commit();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
