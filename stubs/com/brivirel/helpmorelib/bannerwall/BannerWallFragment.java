/*
 * Plain stand-in for the maker's banner wall, a cross-promotion and ad page: the tree holds no
 * data, layout or source for it, so the tab shows an empty page.
 */
package com.brivirel.helpmorelib.bannerwall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BannerWallFragment extends Fragment {

    public BannerWallFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
