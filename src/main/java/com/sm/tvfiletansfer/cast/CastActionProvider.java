/*
 * Media route action provider for the cast menu item that keeps a failing button or dialog setup
 * from throwing. It declines the default action when there is no button and returns no action view
 * on error. It falls back from the custom route dialog to the stock one, then to null.
 */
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
public boolean onPerformDefaultAction() {

        if (getMediaRouteButton() == null) {
        return false;
        }

        return super.onPerformDefaultAction();
        }

@Override
public View onCreateActionView() {
        try {
        return super.onCreateActionView();
        } catch (Exception e) {
        return null;
        }


        }

@Override
public androidx.mediarouter.app.MediaRouteDialogFactory getDialogFactory() {
        try {
        return new CustomMediaRouteDialogFactory(getContext());
        } catch (Exception e) {
        try {
        return new androidx.mediarouter.app.MediaRouteDialogFactory();
        } catch (Exception u) {
        return null;
        }
        }
        }
        }
