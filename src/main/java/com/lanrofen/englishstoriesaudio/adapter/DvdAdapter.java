/*
 * Adapter for a ListView-style widget that shows one text row for each string in dvdNames. getItem
 * returns null and getItemId returns 0 for every position, so callers can only tell rows apart by
 * their position.
 */
package com.lanrofen.englishstoriesaudio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrofen.englishstoriesaudio.R;

public class DvdAdapter extends BaseAdapter {
    private Context context;
    private String[] dvdNames;

    public DvdAdapter(Context context, String[] dvdNames) {
        this.context = context;
        this.dvdNames = dvdNames;
    }

    @Override
    public int getCount() {
        return dvdNames.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = convertView;
        // Each call inflates a new row. convertView is handed back unchanged only when no inflater
        // is found, and if it is null then, the row is null too.
        if (inflater != null) {
            v = inflater.inflate(R.layout.item_dvd, parent, false);
            TextView txtDvdName = v.findViewById(R.id.tvItemDVD);
            txtDvdName.setText(this.dvdNames[position]);
        }

        return v;
    }
}
