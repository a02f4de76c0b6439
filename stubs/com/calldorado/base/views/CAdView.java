/*
 * Stand-in for the ad library's ad view (see AdsAPI): it holds the placeholder ad's view, which has
 * nothing to resume, pause or release.
 */
package com.calldorado.base.views;

import android.view.ViewGroup;

public class CAdView {
    private final ViewGroup view;

    public CAdView(ViewGroup view) {
        this.view = view;
    }

    public ViewGroup getView() {
        return view;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
    }
}
