package com.example.mesdk;

public final class R {
    private R() {}

    public static final class xml {
        public static final int network_security_config = 2131623937;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427367;

        private string() {
        }
    }

    public static final class layout {
        public static final int ad_banner_wrap = 2131296284;

        private layout() {
        }
    }

    public static final class id {
        public static final int container = 2131165243;

        private id() {
        }
    }
}
