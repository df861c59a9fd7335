/*
 * Hosts a one-page pager whose only page is an F_Music fragment, and acts as that fragment's
 * listener. When a fragment passes changed settings to saveSettings, the activity stores them in
 * the inherited mSettings, persists them through the base class, then asks the tracked F_Music
 * instance to redraw. The adapter records each fragment it instantiates in fragmentMusic, which is
 * how the activity reaches the page it shows.
 */
package com.tallavik.android.nabuutility.views.remote_control;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;
import com.tallavik.android.nabuutility.views.custom_ui.SlidingTabLayout;

public class ActivityRCDetail extends BaseSettingActivity implements F_Camera.F_Camera_Listener, F_Music.F_Music_Listener {
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.sliding_tabs)
    SlidingTabLayout mSlidingTabLayout;
    /**
     * Set by the adapter's instantiateItem and null until the pager has built its page, which is
     * why saveSettings checks it before calling updateUI.
     */
    F_Music fragmentMusic;
    ScreenSlidePagerAdapter adapter;
    /**
     * Page count returned by getCount; with the value 1 the pager shows one page, at position 0.
     */
    int size = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero elevation removes the action bar's shadow, so it sits flush with the content below.
        getSupportActionBar().setElevation(0);
        setContentView(R.layout.a_remote_control_detail);
        ButterKnife.bind(this);

        // pager & tab
        adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mSlidingTabLayout.setViewPager(mViewPager);
        // The tab strip stays linked to the pager but is hidden from view.
        mSlidingTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void saveSettings(NabuSettings settings) {
        // The fragment's copy replaces the activity's settings first, so the inherited no-argument
        // saveSettings works on the new values.
        mSettings = settings;
        saveSettings();
        if (fragmentMusic != null) {
            fragmentMusic.updateUI();
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every position gets the same music title.
            String name = getString(R.string.music_cap);
            return name;
        }

        @Override
        public Fragment getItem(int position) {
            return new F_Music();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // super.instantiateItem may hand back an existing or restored fragment without calling
            // getItem, so the reference is captured here, where both cases pass.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentMusic = (F_Music) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return size;
        }
    }
}
