package com.welderia.supertvcommunicator;

public final class R {

    public static final class array {
        public static final int licenced_packages = 2131361792;
    }

    public static final class string {
        public static final int demo_channels_country_specific = 2131165670;
        public static final int demo_channels_url = 2131165671;
        public static final int super_tv_communicator_version = 2131165678;
    }
}
