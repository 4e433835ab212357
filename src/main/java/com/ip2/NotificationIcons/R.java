package com.ip2.NotificationIcons;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int small_push_notification = 2131165347;
    }
}
