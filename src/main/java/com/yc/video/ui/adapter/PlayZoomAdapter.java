/*
 * Lists zoom options whose entries are string resource ids, using the speed row layouts in
 * horizontal or vertical form by the landscape flag. Each row shows the resolved string and
 * carries its position as tag. No row is marked activated.
 */
package com.yc.video.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yc.video.R;

public class PlayZoomAdapter extends BaseAdapter {

    private Context context;
    private int[] zoomList;
    private boolean isLandscapeModel;

    public PlayZoomAdapter(Context context, int[] zoomList,boolean isLandscapeModel) {
        this.context = context;
        this.zoomList = zoomList;
        this.isLandscapeModel = isLandscapeModel;
    }

    @Override
    public int getCount() {
        return zoomList.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed resource id, not the displayed text.
        return zoomList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if(isLandscapeModel) {
                convertView = LayoutInflater.from(context).inflate(R.layout.menu_speed_h_item_view, parent,
                        false);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.menu_speed_v_item_view, parent,
                        false);
            }
        }
        int zoomResId = zoomList[position];
        // Every zoomList entry must be a valid string resource id, or getString throws
        // Resources.NotFoundException.
        String zoomTip = context.getResources().getString(zoomResId);
        TextView textView = convertView.findViewById(R.id.tv_item_info);
        textView.setText("" + zoomTip);
        // Tags with the position, unlike the speed adapter's value, so handlers look the id up in
        // zoomList.
        convertView.setTag(position);
        return convertView;
    }
}
