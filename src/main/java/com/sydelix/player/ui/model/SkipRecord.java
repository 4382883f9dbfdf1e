/*
 * Mutable holder for the skip-intro and skip-outro setting: an on/off flag plus head and tail
 * amounts, with the flag off and both amounts zero by default.
 */
package com.sydelix.player.ui.model;

/**
 * 跳过片头片尾
 */
public class SkipRecord {
    private boolean open;//是否开启跳过
    private int skipHead = 0;//跳过片头
    private int skipEnd = 0;//跳过片尾

    /**
     * Yields a disabled record with both amounts at zero, the same state the field initializers
     * already give.
     */
    public SkipRecord() {
        open = false;
        skipHead = 0;
        skipEnd = 0;
    }

    public SkipRecord(boolean open, int skipHead, int skipEnd) {
        this.open = open;
        this.skipHead = skipHead;
        this.skipEnd = skipEnd;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getSkipHead() {
        return skipHead;
    }

    public void setSkipHead(int skipHead) {
        this.skipHead = skipHead;
    }

    public int getSkipEnd() {
        return skipEnd;
    }

    public void setSkipEnd(int skipEnd) {
        this.skipEnd = skipEnd;
    }
}
