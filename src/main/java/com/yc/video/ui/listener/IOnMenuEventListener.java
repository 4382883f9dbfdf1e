/*
 * Receives menu actions: open a menu by MenuType, play next, forward, rewind.
 */
package com.yc.video.ui.listener;

public interface IOnMenuEventListener {
    public void showMenu(MenuType menuType);
    public void playNext();
    public void playForward();
    public void playRewind();
}
