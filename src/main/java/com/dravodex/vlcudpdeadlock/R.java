package com.dravodex.vlcudpdeadlock;

public final class R {
    public static final class string {
        public static final int app_name=0x7f0701e4;
        public static final int play=0x7f0701eb;
        public static final int play_stop=0x7f0701ec;
        public static final int stop=0x7f0701ed;
    }
    public static final class layout {
        public static final int activity_main=0x7f030006;
    }
    public static final class id {
        public static final int container=0x7f0d00f9;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02007b;
    }
}
