/*
 * Stand-in for MediaInfo's Java binding (not served): the members the app calls, handed on through
 * JNA to MediaInfo's C library (Debian's libmediainfo0v5) and its wide-char MediaInfo_* functions.
 */
package net.mediaarea.mediainfo;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

public class MediaInfo {
    /** MediaInfo_stream_t: the ordinals are the C values. */
    public enum StreamKind { General, Video, Audio, Text }

    /** MediaInfo_info_t: the ordinals are the C values. */
    public enum InfoKind { Name, Text }

    private interface Lib extends Library {
        Lib INSTANCE = Native.load("mediainfo", Lib.class);

        Pointer MediaInfo_New();

        void MediaInfo_Delete(Pointer handle);

        NativeLong MediaInfo_Open(Pointer handle, WString file);

        void MediaInfo_Close(Pointer handle);

        WString MediaInfo_Inform(Pointer handle, NativeLong reserved);

        WString MediaInfo_Get(Pointer handle, int streamKind, NativeLong streamNumber, WString parameter,
                              int infoKind, int searchKind);

        WString MediaInfo_Option(Pointer handle, WString option, WString value);

        NativeLong MediaInfo_Count_Get(Pointer handle, int streamKind, NativeLong streamNumber);
    }

    private Pointer handle = Lib.INSTANCE.MediaInfo_New();

    /** 1 when the file or URL was opened and parsed, 0 otherwise. */
    public int Open(String fileName) {
        return Lib.INSTANCE.MediaInfo_Open(handle, new WString(fileName == null ? "" : fileName)).intValue();
    }

    public void Close() {
        Lib.INSTANCE.MediaInfo_Close(handle);
    }

    /** Frees the library's object; nothing may be called afterwards. */
    public synchronized void dispose() {
        if (handle != null) {
            Lib.INSTANCE.MediaInfo_Delete(handle);
            handle = null;
        }
    }

    /** The text report of everything opened. */
    public String Inform() {
        return text(Lib.INSTANCE.MediaInfo_Inform(handle, new NativeLong(0)));
    }

    /** One field of one stream ("" when absent), e.g. Get(StreamKind.Video, 0, "Width", InfoKind.Text). */
    public String Get(StreamKind streamKind, int streamNumber, String parameter, InfoKind infoKind) {
        return text(Lib.INSTANCE.MediaInfo_Get(handle, streamKind.ordinal(), new NativeLong(streamNumber),
                new WString(parameter), infoKind.ordinal(), InfoKind.Name.ordinal()));
    }

    /** How many streams of this kind the opened file has. */
    public int Count_Get(StreamKind streamKind) {
        return Lib.INSTANCE.MediaInfo_Count_Get(handle, streamKind.ordinal(), new NativeLong(-1)).intValue();
    }

    /** Sets a library option such as ("ParseSpeed", "0.000000"); returns the library's answer. */
    public String Option(String option, String value) {
        return text(Lib.INSTANCE.MediaInfo_Option(handle, new WString(option), new WString(value)));
    }

    private static String text(WString value) {
        return value == null ? "" : value.toString();
    }
}
