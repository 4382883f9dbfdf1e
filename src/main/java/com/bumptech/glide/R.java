package com.bumptech.glide;

/**
 * Glide's R class as the app's build gives it: Glide's one resource, with its id in the app's
 * table (res/values/nas.xml pins it).
 */
public final class R {
    public static final class id {
        public static int glide_custom_view_target_tag = 0x7f09011c;
    }
}
