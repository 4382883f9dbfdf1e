/*
 * Receives an overlay command with its pts, x, y, plane and rect, and returns an int.
 */
package com.sydelix.nativeplayer;

/**
 * BD overlay 回调接口
 */
public interface IBlurayOverlay {
    int onCallback(int overlayCmd, int pts, int x, int y, int plane, int[] rect);
}
