package com.welderia.parser;

public final class R {

    public static final class array {
        public static final int licenced_packages = 2131361792;
    }

    public static final class string {
        public static final int demo_channels_country_specific = 2131165670;
        public static final int demo_channels_url = 2131165671;
        public static final int gnClientID = 2131165674;
        public static final int gracenote_lang = 2131165625;
        public static final int super_tv_communicator_version = 2131165678;
    }

    public static final class style {
        public static final int AppTheme = 2131296257;
    }
}
