package com.m360.android.history;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int trainingHistory_courseCount = 2131887561;
        public static final int trainingHistory_coursePathCount = 2131887562;
        public static final int trainingHistory_courseProgramCount = 2131887563;
        public static final int trainingHistory_courseProgramPathCount = 2131887564;
        public static final int trainingHistory_pathCount = 2131887565;
        public static final int trainingHistory_programCount = 2131887566;
        public static final int trainingHistory_programPathCount = 2131887567;

        private string() {
        }
    }
}
