package com.ip2.MPQCustomTheme;

public final class R {
    private R() {}

    public static final class style {
        private style() {}

        public static int MPQGameActivityTheme = 2131755178;
    }
}
