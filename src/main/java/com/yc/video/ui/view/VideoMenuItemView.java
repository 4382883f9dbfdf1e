/*
 * Wraps one inflated menu row: the constructor finds its icon and title views, tags the root with
 * this wrapper and, if the menu item names one, sets a drawable icon. The other methods forward
 * listeners and title text and track a selection state that swaps the icon between two fixed
 * drawables. Equality and hashing both go by the displayed title.
 */
package com.yc.video.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.video.R;
import com.yc.video.ui.model.MenuItem;

public class VideoMenuItemView {

    private View rootView;
    private ImageView icon;
    private android.widget.TextView title;
    private boolean bIsSelected;
    private Context mContext;
    private MenuItem menuItem;
    private int position = -1;//在列表中的位置

    public VideoMenuItemView(Context context, MenuItem menuItem, int position) {
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.player_menu_item_view, null);
        // Tagging the root lets a listener that only receives the View get this wrapper back
        // through getTag.
        rootView.setTag(this);
        icon = rootView.findViewById(R.id.player_menu_icon);
        title = rootView.findViewById(R.id.player_menu_title);
        this.menuItem = menuItem;
        this.position = position;
        if (!(menuItem == null || TextUtils.isEmpty(menuItem.getIcon()))) {
            setIcon(this.menuItem.getIcon());
        }
    }

    /**
     * Looks the name up as a drawable in the app's own package; getIdentifier returns 0 when no
     * such resource exists.
     */
    public void setIcon(String name) {
        int drawableID =
                mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
        icon.setImageResource(drawableID);
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public View getView() {
        return rootView;
    }

    public void setOnKeyListener(View.OnKeyListener onKeyListener) {
        rootView.setOnKeyListener(onKeyListener);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        rootView.setOnClickListener(onClickListener);
    }

    public void setSelected(boolean bSelected) {
        bIsSelected = bSelected;
        // Selection replaces any icon set from the menu item with one of the two fixed drawables.
        if (!bSelected) {
            icon.setImageResource(R.drawable.play_menu_icon_unselect);
        } else {
            icon.setImageResource(R.drawable.play_menu_icon_select_unfocus);
        }
    }

    public boolean isSelected() {
        return bIsSelected;
    }

    public void setTitle(String sTitle) {
        title.setText(sTitle);
    }

    public void setTitle(int res) {
        title.setText(res);
    }

    public String getTitle() {
        return title.getText().toString();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object obj) {
        // Items with the same title text are equal even when their menu items or positions differ;
        // otherwise equality falls back to identity.
        if (obj instanceof VideoMenuItemView) {
            if (TextUtils
                    .equals(((VideoMenuItemView) (obj)).getTitle(), VideoMenuItemView.this.getTitle())) {
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Equal items have the same title, so they hash alike; two items without one are equal too.
        return getTitle() == null ? 0 : getTitle().hashCode();
    }
}
