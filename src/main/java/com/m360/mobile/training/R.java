package com.m360.mobile.training;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_check_circle = 2131231189;
        public static final int ic_clock = 2131231194;
        public static final int ic_cross_circle_red = 2131231213;

        private drawable() {
        }
    }

    public static final class string {
        public static final int duration_formatted_day = 2131886527;
        public static final int duration_formatted_hour = 2131886528;
        public static final int duration_formatted_minute = 2131886529;
        public static final int duration_formatted_month = 2131886530;
        public static final int duration_formatted_value = 2131886531;
        public static final int duration_formatted_week = 2131886532;
        public static final int training_progress_completed = 2131887569;
        public static final int training_progress_failed = 2131887570;

        private string() {
        }
    }
}
