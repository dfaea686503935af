/*
 * Builds one pager page per city held by WeatherDataManager, creating each page's fragment only
 * when the pager first asks for it. refreshPages rebuilds the entries from the current city count,
 * and notifyDataSetChanged runs it before the superclass.
 */
package com.garbera.iweather.citymanager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garbera.iweather.main.WeatherDataManager;
import com.garbera.iweather.ui.WeatherInfoFragment2;

import java.util.ArrayList;

public class WeatherPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<WeatherPagerAdapter.PageEntry> pages = new ArrayList<WeatherPagerAdapter.PageEntry>();

    public WeatherPagerAdapter(FragmentManager fm) {
        super(fm);
        refreshPages();
    }

    private void refreshPages(){
        // Clearing drops cached fragments, so pages are rebuilt after each refresh; with no data
        // the list stays empty and getCount returns 0.
        pages.clear();
        if (WeatherDataManager.getInstance().getWeatherData()!=null
                && WeatherDataManager.getInstance().getWeatherData().getData()!=null
                ) {
            for (int i = 0;i< WeatherDataManager.getInstance().getWeatherData().getData().size();i++){
                WeatherPagerAdapter.PageEntry pageEntry = new WeatherPagerAdapter.PageEntry();
                pages.add(pageEntry);
            }

        }

    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        final WeatherPagerAdapter.PageEntry pageEntry = pages.get(position);

        // The fragment is kept in its entry, so repeated calls for one position return the same
        // instance until the next refresh.
        if (pageEntry.fragment == null) {
            final int row = position;
            pageEntry.fragment = WeatherInfoFragment2.newInstance(row);
        }
        return pageEntry.fragment;
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }

    @Override
    public void notifyDataSetChanged(){
        // Must precede super, which reads getCount; after removing one of three cities, the pager
        // then sees two pages.
        refreshPages();
        super.notifyDataSetChanged();
    }

    static final class PageEntry {
        private Fragment fragment;
    }
}
