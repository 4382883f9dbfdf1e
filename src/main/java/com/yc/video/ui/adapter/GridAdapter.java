/*
 * Fills an episode grid from a list of PlayListItem, recycling cells through convertView. Each
 * cell shows the episode number, with smaller text for longer numbers, and carries its item as the
 * view tag. A cell is activated when its 1-based position equals the controller's playing episode.
 * Without a controller no cell is activated.
 */
package com.yc.video.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yc.video.R;
import com.yc.video.entity.PlayListItem;
import com.yc.video.player.ISeasonEpisodeController;

import java.util.List;

//视频选集适配器
public class GridAdapter extends BaseAdapter {
    private Context context;
    private List<PlayListItem> playListItems;
    private ISeasonEpisodeController mSeasonEpisodeController;

    public GridAdapter(Context context, List<PlayListItem> playListItems) {
        this.context = context;
        this.playListItems = playListItems;
    }

    @Override
    public int getCount() {
        return playListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return playListItems.get(position);
    }

    /**
     * getView reads the controller on every call, so the highlight only moves when the grid
     * redraws.
     */
    public void setSeasonEpisodeController(ISeasonEpisodeController seasonEpisodeController) {
        this.mSeasonEpisodeController = seasonEpisodeController;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_episode_item_view, parent,
                    false);
        }

        PlayListItem item = playListItems.get(position);
        TextView textView = convertView.findViewById(R.id.tv_item_info);
        // Trace: "12" keeps 14sp, "123" gets 12sp, "1234" gets 10sp; null or empty keep 14.
        int size = 14;
        String episode = item.getEpisodeNumber();
        if (!TextUtils.isEmpty(episode)) {
            if (episode.length() >= 4) {
                size = 10;
            } else if (episode.length() >= 3) {
                size = 12;
            }
        }
        // A null episode shows as an empty cell instead of the text "null".
        textView.setText(episode == null ? "" : episode);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        // The PlayListItem travels with the view, so a click handler can read it straight from the
        // tag.
        convertView.setTag(item);

        // Position is 0-based and episode numbers 1-based, so position 2 matches episode 3.
        // Activation is set on every call, so a recycled cell drops a highlight left from another
        // row.
        boolean isPlayingItem = mSeasonEpisodeController != null && (position + 1 == mSeasonEpisodeController.getPlayingEpisodeNum());
        Log.i("devuser", "isPlayingItem:" + isPlayingItem + " position:" + position + " getPlayingEpisodeNum:" +
                (mSeasonEpisodeController != null ? mSeasonEpisodeController.getPlayingEpisodeNum() : "mSeasonEpisodeController is null"));
        convertView.setActivated(isPlayingItem);
        return convertView;
    }
}
