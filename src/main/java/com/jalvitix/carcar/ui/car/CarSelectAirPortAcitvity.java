/*
 * Lists airports from the AirportName string array and returns the chosen name under "airport" and
 * the matching AirportGPS entry under "latlng". Names and coordinates are paired by index, so both
 * arrays must have the same order and length. Picking the 其他机场 row instead offers a call to the
 * service number and leaves no result.
 */
package com.jalvitix.carcar.ui.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarSelectAirPortAcitvity extends CommonActivity {

    private ListView mListView;
    private List<String> dataSource = new ArrayList<String>();
    List<String> items = new ArrayList<>();
    List<String> gps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_select_air_port_acitvity);
        initTitleBar();

        items.addAll(Arrays.asList(getResources().getStringArray(R.array.AirportName)));
        gps.addAll(Arrays.asList(getResources().getStringArray(R.array.AirportGPS)));
        // dataSource is a copy of items, so the adapter's row positions line up with items and
        // gps.
        dataSource.addAll(items);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(new AirPortAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The special row is found by its text, so it is recognised wherever it sits in
                // the array.
                if (items.get(position).equals("其他机场"))
                {
                    AlertDialog dialog  = new AlertDialog.Builder(CarSelectAirPortAcitvity.this)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonUtil.telCall(CarSelectAirPortAcitvity.this, getResources().getString(R.string.dial_number));
                                }
                            }).create();
                    // The number is shown in the message before dialling. Confirming dials it
                    // through CommonUtil.telCall.
                    dialog.setMessage("该功能需要人工坐席进行服务接洽，将拨号：" + getResources().getString(R.string.dial_number));
                    dialog.show();
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("airport",
                            dataSource.get(position));
                    // The coordinates are passed as the raw string entry at the same index as the
                    // name.
                    intent.putExtra("latlng", gps.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * The adapter reads the outer dataSource list directly instead of keeping its own copy.
     */
    class AirPortAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row returns id 0; the click handler uses only the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only their text is set again.
            if (convertView == null) {
                convertView = LayoutInflater.from(CarSelectAirPortAcitvity.this).inflate(R.layout.airport_item, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            textView.setText(dataSource.get(position));

            return convertView;
        }
    }
}
