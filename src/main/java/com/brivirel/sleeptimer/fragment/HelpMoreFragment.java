/*
 * Shows a tabbed screen whose pager holds two pages, a help page and a banner wall, and opens on
 * the banner wall. The tab labels come from the adapter's page titles. Views are bound while the
 * layout is inflated and unbound in onDestroyView.
 */
package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class HelpMoreFragment extends HelpFragment {

  @Bind(R.id.pager)
  public ViewPager mViewPager;
  @Bind(R.id.tabs)
  public TabLayout mTabLayout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_help, container, false);
    ButterKnife.bind(this, root);

    // The adapter is set before setupWithViewPager so the tabs can be built from its titles
    // straight away; setCurrentItem(1) then selects the banner wall page.
    mViewPager.setAdapter(new HelpPagerAdapter());
    mTabLayout.setupWithViewPager(mViewPager);
    mViewPager.setCurrentItem(1);

    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.unbind(this);
  }


  // --
  // inner classes

  private class HelpPagerAdapter extends FragmentPagerAdapter {

    public HelpPagerAdapter() {
      // Uses the child fragment manager, so the page fragments are owned by this fragment rather
      // than by the activity.
      super(getChildFragmentManager());
    }

    @Override
    public Fragment getItem(int position) {
      // Positions other than 0 and 1 return null, but getCount limits the pager to two pages, so
      // it never asks for them.
      Fragment fragment = null;
      switch (position) {
        case 0:
          fragment = new com.brivirel.helpmorelib.fragment.HelpFragment();
          break;
        case 1:
          fragment = new com.brivirel.helpmorelib.bannerwall.BannerWallFragment();
          break;
        default:
          // do nothing
      }
      return fragment;
    }

    @Override
    public int getCount() {
      return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      int titleRes = 0;
      switch (position) {
        case 0:
          titleRes = R.string.page_title_help;
          break;
        case 1:

          titleRes = R.string.page_title_banner_wall;
          break;
        default:
          // do nothing
      }
      return getString(titleRes);
    }
  }
}
