/*
 * Hosts a MapView as this controller's only view and connects it to the session and the title bar.
 * onCreateView builds the map and registers this controller as its loading and selection listener,
 * so the map calls back into the loading callbacks, the two error handlers and onSelect. The
 * title-bar buttons, onStart and refresh feed the session's selected habitat and night setting
 * into the map, and the showOnMap overloads let callers point it at a location, a player or an
 * alliance. The dialog field ties the loading callbacks together: onBeginLoading creates and shows
 * it, and onCompletedLoading dismisses it.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkProgressDialog;
import com.dorrefen.bk.map.data.MapHabitat;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.MapView;

public class MapController extends Controller implements MapView.OnHabitatSelectionListener, MapView.OnLoadingListener {
    public final static String TAG = MapController.class.toString();

    private MapView mapView;

    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // mapView is assigned only here, and every other method and button listener dereferences
        // it, so they rely on this having run first.
        mapView = new MapView(getContext());
        mapView.setNight(Session.current.night());
        mapView.setDeviceType(format());
        mapView.setOnLoadingListener(this);
        mapView.setOnHabitatSelectionListener(this);
        return mapView;
    }

    public boolean isMultiTouch() {
        return true;
    }

    public void showOnMap(Point point) {
        // Mode 0 is set before centering on a point, while the player and alliance overloads
        // switch to mode 1 before selecting.
        mapView.setMode(0);
        mapView.center(point.x, point.y);
    }

    public void showOnMap(Player player) {
        mapView.setMode(1);
        mapView.selectPlayer(player);
    }

    public void onResetMap() {
        mapView.resetMap();
    }

    public void showOnMap(Alliance alliance) {
        mapView.setMode(1);
        mapView.selectAlliance(alliance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setLeftButton(R.drawable.center_habitat_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the map's selection to the session's selected habitat before centering on
                // the selection.
                mapView.selectHabitat(Session.current.selectedHabitat());
                mapView.centerSelected();
            }
        });
        setRightButton(R.drawable.button_political_map, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.toggleMode();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
        // The title follows the session's selected habitat, so it has to be set again whenever
        // that habitat may have changed, as refresh also does.
        setTitle(Session.current.selectedHabitat().name);
        updateTitleBar();
    }

    @Override
    public void refresh() {
        super.refresh();
        setTitle(Session.current.selectedHabitat().name);
        updateTitleBar();
        mapView.setNight(Session.current.night());
        mapView.update();
    }

    @Override
    public void onSelect(MapHabitat mapHabitat) {
        Bundle params = new Bundle();
        // MapActionController gets the tapped habitat as a serializable argument under the key
        // map_habitat, which must match the key that controller reads.
        params.putSerializable("map_habitat", mapHabitat);
        getParentController().openController(MapActionController.class, params);
    }

    @Override
    public void onBeginLoading() {
        // The dialog is built and shown through runOnUiThread, so the map may call this from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new BkProgressDialog.Builder(getActivity()).setMessage(getString(R.string.loading)).create();
                dialog.show();
            }
        });
    }

    @Override
    public void onCompletedLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses the dialog stored by onBeginLoading, so this depends on that callback
                // having run first.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onLoadingException(final NetworkException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().getErrorDialogHandler().showError(e, getActivity());
            }
        });
    }

    @Override
    public void onLoadingError(final NetworkError e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The NetworkError is wrapped in an Exception that carries its message and keeps
                // it as the cause, so it goes through the same showError path as a
                // NetworkException.
                getActivity().getErrorDialogHandler().showError(new Exception(e.getMessage(), e), getActivity());
            }
        });
    }
}
