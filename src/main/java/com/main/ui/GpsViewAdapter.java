/*
 * Turns a list of GpsRecord into list rows, each showing either a date header or a time range with
 * a count. getView inflates the row layout only when no recycled view is given. It stores the
 * row's child views in a ViewHolder tag and sizes text and rows from screenHeight at that point.
 * It then fills the row from the record at that position. Callers change the shared list and then
 * call refresh so the list asks for counts and rows again.
 */
package com.main.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.mlap.wificamera.R;

import java.util.ArrayList;
import java.util.List;

public class GpsViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<GpsRecord> items;
    /**
     * Measured in pixels. At 0, both the text size and the row heights become 0.
     */
    private int screenHeight = 0;

    /**
     * Keeps the caller's list, so call refresh after changing it.
     */
    public GpsViewAdapter(Context context, ArrayList<GpsRecord> records, int screenHeight) {
        super();
        inflater = LayoutInflater.from(context);
        items = records;
        this.screenHeight = screenHeight;
    }

    /**
     * Logs at error level on every call, then notifyDataSetChanged makes the list call getCount
     * and getView again.
     */
    public void refresh() {
        Log.e("GpsViewAdapter", "update");
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the GpsRecord.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent drops the root's XML layout params, so the list
            // supplies default ones; the child layouts keep theirs.
            convertView = inflater.inflate(R.layout.style_gps_list, null);
            holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.gps_list_style_dateLayout);
            holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.gps_list_style_timeLayout);
            holder.gpsIconLayout = (LinearLayout) convertView.findViewById(R.id.gps_list_style_gpsIcon);
            holder.dateText = (TextView) convertView.findViewById(R.id.gps_list_style_dateText);
            holder.countText = (TextView) convertView.findViewById(R.id.gps_list_style_countText);
            holder.timeText = (TextView) convertView.findViewById(R.id.gps_list_style_timeText);
            // Integer pixel math, then applied as sp. Height 1080 at density 3 gives 1080/35=30,
            // and 30/3 rounds to 10.
            int textSize = (int) ((screenHeight / 35) / convertView.getResources().getDisplayMetrics().density + 0.5f);
            holder.dateText.setTextSize(textSize);
            holder.countText.setTextSize(textSize);
            holder.timeText.setTextSize(textSize);
            // Rows are screenHeight/14 pixels tall, so 77 at height 1080. Sizing only runs on
            // inflation, and recycled rows keep it.
            holder.dateLayout.getLayoutParams().height = screenHeight / 14;
            holder.timeLayout.getLayoutParams().height = screenHeight / 14;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position must be below items.size(). If the list shrinks before refresh, this get can
        // throw IndexOutOfBoundsException.
        GpsRecord record = items.get(position);
        // Both branches set both visibilities so a recycled row drops the other kind's state.
        // INVISIBLE keeps the hidden layout's space.
        if (record.date != null) {
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.timeLayout.setVisibility(View.INVISIBLE);
            holder.dateText.setText(record.date);
        } else {
            holder.dateLayout.setVisibility(View.INVISIBLE);
            holder.timeLayout.setVisibility(View.VISIBLE);
            // Appending "" makes a string; setText with an int would be read as a resource id.
            holder.countText.setText(record.count + "");
            holder.timeText.setText(record.startTime + " - " + record.endTime);
        }
        return convertView;
    }

    /**
     * Caches the child views found at inflation, so recycled rows skip findViewById.
     */
    class ViewHolder {
        public LinearLayout dateLayout;
        public LinearLayout timeLayout;
        public LinearLayout gpsIconLayout;
        public TextView dateText, countText, timeText;
    }

}
