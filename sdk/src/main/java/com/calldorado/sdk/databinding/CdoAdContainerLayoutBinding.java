/*
 * Wraps the inflated ad container layout so callers get its root FrameLayout as a typed field; it
 * can only be built through the static inflate.
 */
package com.calldorado.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.calldorado.sdk.R;

/**
 * The view binding that Android's build generates from res/layout/cdo_ad_container_layout.xml,
 * whose root FrameLayout is the ad container.
 */
public final class CdoAdContainerLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout adContainer;

    private CdoAdContainerLayoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adContainer) {
        this.rootView = rootView;
        this.adContainer = adContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CdoAdContainerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to true would return the parent instead of the layout's root.
        // The root is therefore inflated unattached and added by hand.
        View root = inflater.inflate(R.layout.cdo_ad_container_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root is the container itself, so rootView and adContainer are the same
        // view.
        FrameLayout adContainer = (FrameLayout) root;
        return new CdoAdContainerLayoutBinding(adContainer, adContainer);
    }
}
