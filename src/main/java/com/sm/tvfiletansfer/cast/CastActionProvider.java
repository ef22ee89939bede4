package com.sm.tvfiletansfer.cast;

import android.content.Context;
import android.view.View;

import androidx.mediarouter.app.MediaRouteActionProvider;

import routing.CustomMediaRouteDialogFactory;

public class CastActionProvider extends MediaRouteActionProvider {

public CastActionProvider(Context context) {
        super(context);
        }

@Override
public boolean c() {

        if (n() == null) {
        return false;
        }

        return super.c();
        }

@Override
public View d() {
        // Any exception while building the view yields null instead of propagating.
        try {
        return super.d();
        } catch (Exception e) {
        return null;
        }


        }

@Override
public androidx.mediarouter.app.a_2 o() {
        // Falls back to the library's own factory if the custom one throws; null only if both
        // fail.
        try {
        return new CustomMediaRouteDialogFactory(a());
        } catch (Exception e) {
        try {
        return new androidx.mediarouter.app.a_2(a());
        } catch (Exception u) {
        return null;
        }
        }
        }
        }
