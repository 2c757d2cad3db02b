package com.braledor.sniper3d.resources;

public final class R {
    private R() { }

    public static final class mipmap {
        private mipmap() { }

        public static final int ic_launcher = 2131492867;
        public static final int ic_launcher_foreground = 2131492869;
        public static final int ic_launcher_round = 2131492870;
    }

    public static final class drawable {
        private drawable() { }

        public static final int ic_launcher_background = 2131099864;
    }

    public static final class string {
        private string() { }

        public static final int applovin_sdk_key = 2131623968;
        public static final int facebook_app_id = 2131624018;
        public static final int fb_login_protocol_scheme = 2131624022;
        public static final int google_ads_app_id = 2131624029;
        public static final int server_client_id = 2131624085;
    }

    public static final class xml {
        private xml() { }

        public static final int network_security_config = 2131820546;
    }
}
