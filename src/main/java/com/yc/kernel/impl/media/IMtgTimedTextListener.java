/*
 * Callback for timed-text events, handed the MtgMediaPlayer that raised each one.
 */
package com.yc.kernel.impl.media;

import com.sydelix.nativeplayer.IjkTimedText;

public interface IMtgTimedTextListener {
    void onTimedText(MtgMediaPlayer mtgMediaPlayer, IjkTimedText ijkTimedText);
}
