package com.yc.video.ui.model;

/**
 * One row of the player menu. icon is the name of a drawable (e.g. "ic_player_speed"), which
 * VideoMenuItemView looks up by name; an empty name leaves the row without an icon.
 */
public class MenuItem {
    private String icon;

    public MenuItem(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }
}
