package com.sydelix.nativeplayer;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int ijkplayer_dummy = 2131820668;
    }
}
