/*
 * Wraps the partial_auth_logo layout, whose root view is itself the logo ImageView, and exposes it
 * through the ViewBinding interface. Either inflate overload builds the layout and ends in bind,
 * or callers pass an already inflated view to bind directly.
 */
package com.m360.android.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import com.m360.android.login.R;

public final class PartialAuthLogoBinding implements ViewBinding {
    private final ImageView rootView;

    public final ImageView logo;

    private PartialAuthLogoBinding(ImageView rootView, ImageView logo) {
        this.rootView = rootView;
        this.logo = logo;
    }

    @Override
    public ImageView getRoot() {
        return rootView;
    }

    public static PartialAuthLogoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PartialAuthLogoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.partial_auth_logo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PartialAuthLogoBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The layout has no child lookup: the root must itself be an ImageView or this cast throws
        // ClassCastException, and that one view serves as both root and logo.
        ImageView view = (ImageView) rootView;
        return new PartialAuthLogoBinding((ImageView) rootView, view);
    }
}
