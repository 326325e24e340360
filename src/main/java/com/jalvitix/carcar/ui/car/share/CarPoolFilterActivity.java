/*
 * Lets the user edit a car-pool search filter and hands it back to the caller. onCreate reads the
 * SearchFilter passed under FILTER, binds five clickable rows and shows each current value; a null
 * value shows the no-limit label, except for time, which keeps its layout text. Each row opens a
 * list dialog whose choice updates both that row's text and the shared filter object in place.
 * Only the title bar's right button returns that filter with RESULT_OK, so leaving any other way
 * sets no result and the edits are not delivered.
 */
package com.jalvitix.carcar.ui.car.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;

public class CarPoolFilterActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Extra key used both to receive the filter in the starting intent and to return it in the
     * result intent.
     */
    public static final String FILTER = "filter";
    private View timeFilter;
    private TextView timeText;
    private View maxNFilter;
    private TextView numberText;
    private View maxLugFilter;
    private TextView lugText;
    private View freeFilter;
    private TextView freeText;
    private View sureGoFilter;
    private TextView sureGoText;

    /**
     * Shared by every dialog callback and returned as-is by rightBtnClick; a null field in it
     * means that criterion is not constrained.
     */
    private SearchFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_pool_filter);
        initTitleBar();
        // The caller must supply this extra, since the reads below dereference filter without a
        // check.
        filter = (SearchFilter) getIntent().getSerializableExtra(FILTER);
        timeFilter = findViewById(R.id.time_filter);
        timeFilter.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.time_text);
        maxNFilter = findViewById(R.id.number_filter);
        maxNFilter.setOnClickListener(this);
        numberText = (TextView) findViewById(R.id.number_text);
        maxLugFilter = findViewById(R.id.lug_filter);
        maxLugFilter.setOnClickListener(this);
        lugText = (TextView) findViewById(R.id.lug_text);
        sureGoFilter = findViewById(R.id.sure_go_filter);
        sureGoFilter.setOnClickListener(this);
        sureGoText = (TextView) findViewById(R.id.sure_go_text);
        freeFilter = findViewById(R.id.free_filter);
        freeFilter.setOnClickListener(this);
        freeText = (TextView) findViewById(R.id.free_text);
        // The yes/no criteria are stored as 1 for yes, and any other non-null value is shown as
        // no.
        if (filter.getAllowFree() != null) {
            freeText.setText(filter.getAllowFree() == 1 ? "是" : "否");
        } else {
            freeText.setText("不限制");
        }
        if (filter.getSureGo() != null) {
            sureGoText.setText(filter.getSureGo() == 1 ? "是" : "否");
        } else {
            sureGoText.setText("不限制");
        }
        if (filter.getMaxNumber() != null) {
            numberText.setText(String.valueOf(filter.getMaxNumber()));
        } else {
            numberText.setText("不限制");
        }
        if (filter.getLugNumber() != null) {
            lugText.setText(String.valueOf(filter.getLugNumber()));
        } else {
            lugText.setText("不限制");
        }
        // Times are milliseconds after midnight: hours come from dividing by 3,600,000, and
        // minutes from dividing by 60,000 modulo 60. So 27,000,000 gives 7 and 450 % 60 = 30,
        // shown as 07:30.
        if (filter.getStartTime() != null) {
            timeText.setText(String.format("%02d:%02d-%02d:%02d", filter.getStartTime() / 3600000, filter.getStartTime() / 60000 % 60,
                    filter.getEndTime() / 3600000, filter.getEndTime() / 60000 % 60));
        }

    }


    /**
     * Sends the edited filter back to the caller and closes; this is the only path that sets a
     * result.
     */
    @Override
    public void rightBtnClick() {
        Intent intent = new Intent();
        intent.putExtra(FILTER, filter);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each branch builds a fresh dialog on every tap. The first list item always maps to null
        // (no limit), and a pick updates the row label before the filter.
        if (v == freeFilter) {
            final String[] items = new String[]{"无限制", "是", "否"};
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("是否允许化缘")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            freeText.setText(items[which]);
                            if (which == 0) {
                                filter.setAllowFree(null);
                            } else {
                                // Index 1 stores 1 (yes) and index 2 stores 0 (no), matching how
                                // onCreate reads them back.
                                filter.setAllowFree(which == 1 ? 1 : 0);
                            }
                        }
                    })
                    .setPositiveButton("取消", null).create();
            // The single button has no listener, so it only dismisses the dialog and leaves the
            // filter unchanged.
            alertDialog.show();
        } else if (v == sureGoFilter) {
            final String[] items = new String[]{"无限制", "是", "否"};
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("是否一定发车")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sureGoText.setText(items[which]);
                            if (which == 0) {
                                filter.setSureGo(null);
                            } else {
                                filter.setSureGo(which == 1 ? 1 : 0);
                            }
                        }
                    })
                    .setPositiveButton("取消", null).create();
            alertDialog.show();
        } else if (v == timeFilter) {
            // Every label after the first must stay in HH:mm-HH:mm form, because the handler
            // parses the label text itself to get the bounds. The last slot ends at 24:00, stored
            // as 86,400,000.
            final String[] items = new String[]{"无限制", "00:00-06:00", "06:00-07:30", "07:30-09:00", "09:00-11:00", "11:00-13:00", "13:00-16:00", "16:00-18:00", "18:00-24:00"};
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("发车时间段")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row text and the stored slot both come from the same item
                            // string, so they cannot disagree.
                            timeText.setText(items[which]);
                            if (which == 0) {
                                filter.setStartTime(null);
                                filter.setEndTime(null);
                            } else {
                                // The slot is kept as milliseconds after midnight, read from its
                                // "HH:mm-HH:mm" label: "06:00-07:30" stores 21,600,000 to 27,000,000.
                                String[] bounds = items[which].split("[:-]");
                                filter.setStartTime(Integer.parseInt(bounds[0]) * 3600000L + Integer.parseInt(bounds[1]) * 60000L);
                                filter.setEndTime(Integer.parseInt(bounds[2]) * 3600000L + Integer.parseInt(bounds[3]) * 60000L);
                            }
                        }
                    })
                    .setPositiveButton("取消", null).create();
            alertDialog.show();
        } else if (v == maxNFilter) {
            final String[] items = new String[]{"无限制", "1", "2", "3", "4"};
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("拼车人数上限")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            numberText.setText(items[which]);
                            if (which == 0) {
                                filter.setMaxNumber(null);
                            } else {
                                // The list index equals the count shown, because items[i] is i for
                                // every i from 1, so picking "3" stores 3.
                                filter.setMaxNumber(which);
                            }
                        }
                    })
                    .setPositiveButton("取消", null).create();
            alertDialog.show();
        } else if (v == maxLugFilter) {
            final String[] items = new String[]{"无限制", "1", "2", "3"};
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("没人可携带大件行李数")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            lugText.setText(items[which]);
                            if (which == 0) {
                                filter.setLugNumber(null);
                            } else {
                                // Uses the same index-as-value mapping as the passenger limit,
                                // here capped at 3 by the item list.
                                filter.setLugNumber(which);
                            }
                        }
                    })
                    .setPositiveButton("取消", null).create();
            alertDialog.show();
        }

    }


}
