/*
 * Lists playback speeds in a choice menu, inflating the horizontal or vertical row layout
 * according to the landscape flag. Each row shows the speed with an X suffix and carries the float
 * as its tag. It is activated when it equals the controller's current speed, treated as 1 when no
 * controller is set.
 */
package com.yc.video.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydelix.nativeplayer.Alog;
import com.yc.video.R;
import com.yc.video.player.IVideoPlayController;

/**
 * 选择倍速适配器
 */
public class PlaySpeedAdapter extends BaseAdapter {

    private Context context;
    private float[] playSpeeds;
    private boolean isLandscapeModel;
    private IVideoPlayController mVideoPlayController;

    /**
     * The layout choice is fixed for the adapter's lifetime, since the flag has no setter.
     */
    public PlaySpeedAdapter(Context context, float[] playSpeeds, boolean isLandscapeModel) {
        this.context = context;
        this.playSpeeds = playSpeeds;
        this.isLandscapeModel = isLandscapeModel;
    }

    @Override
    public int getCount() {
        return playSpeeds.length;
    }

    @Override
    public Object getItem(int position) {
        return playSpeeds[position];
    }

    public void setVideoPlayController(IVideoPlayController controller) {
        this.mVideoPlayController = controller;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (isLandscapeModel) {
                convertView = LayoutInflater.from(context).inflate(R.layout.menu_speed_h_item_view, parent,
                        false);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.menu_speed_v_item_view, parent,
                        false);
            }
        }

        final float speed = playSpeeds[position];
        // With no controller, the row whose value is 1 shows as selected.
        float curSpeed = mVideoPlayController != null ? mVideoPlayController.getCurPlaySpeed() : 1f;
        // Exact float comparison: a row is selected only when the controller reports the identical
        // value, such as 1.5f against 1.5f.
        boolean isSelected = curSpeed == speed;

        Alog.i("PlaySpeedAdapter", "getView(" + position + ") speed:" + speed
                + " curSpeed:" + curSpeed + " isSelected:" + isSelected);

        TextView textView = convertView.findViewById(R.id.tv_item_info);
        // Tagged with the boxed Float speed itself, not the position.
        convertView.setTag(speed);
        // Example: 1.5f shows "1.5X" and 1.0f shows "1.0X".
        textView.setText("" + speed + "X");
        convertView.setActivated(isSelected);
        return convertView;
    }
}
