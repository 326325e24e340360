/*
 * Shows a screen of three table rows inside IMHomeActivity, clearing its right button and setting
 * its title on each view creation. The fragment is the click listener for all three rows, and a
 * tap on any of them shows the same alert with the please-wait text and a single dismiss button.
 */
package com.jalvitix.carcar.ui.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.jalvitix.carcar.R;

public class IMDiscoverFragment extends Fragment implements View.OnClickListener {

    /**
     * These row fields let onClick tell rows apart by reference; they are set in onCreateView
     * before any click can arrive.
     */
    private TableRow groupRow;
    private TableRow activityRow;
    private TableRow nearbyRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        // The cast assumes the host is IMHomeActivity; any other host throws ClassCastException
        // here.
        IMHomeActivity activity = (IMHomeActivity)getActivity();
        activity.setRightButtonWithName(null);
        activity.setTitle(getString(R.string.tabbar_nearby));

        // Inflating with a null parent means the layout root's XML layout parameters are not
        // resolved against the container.
        View rootView = inflater.inflate(R.layout.imdiscover_fragment, null);

        groupRow = (TableRow)rootView.findViewById(R.id.TableRowGroup);
        groupRow.setOnClickListener(this);

        activityRow = (TableRow)rootView.findViewById(R.id.TableRowActivity);
        activityRow.setOnClickListener(this);

        nearbyRow = (TableRow)rootView.findViewById(R.id.tableRowNearby);
        nearbyRow.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so a view that is none of the three rows falls through
        // every branch and nothing happens.
        if(v == groupRow) {
            AlertDialog alert = new AlertDialog.Builder(getActivity())
                    .setTitle("提示：")
                    .setMessage(getActivity().getString(R.string.please_wait_tips))
                    .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The neutral button only closes the dialog; no other action follows
                            // the tap.
                            arg0.dismiss();
                        }
                    }).create();
            alert.show();
        } else if(v == activityRow) {
            AlertDialog alert = new AlertDialog.Builder(getActivity())
                    .setTitle("提示：")
                    .setMessage(getActivity().getString(R.string.please_wait_tips))
                    .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    }).create();
            alert.show();
        } else if(v == nearbyRow) {
            AlertDialog alert = new AlertDialog.Builder(getActivity())
                    .setTitle("提示：")
                    .setMessage(getActivity().getString(R.string.please_wait_tips))
                    .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    }).create();
            alert.show();
        }
    }
}
