package com.cepheuen.progresspageindicator;

public final class R {
    public static final class styleable {
        public static final int[] ProgressPageIndicator;
        public static final int ProgressPageIndicator_dotGap;
        public static final int ProgressPageIndicator_fillColor;
        public static final int ProgressPageIndicator_radius;
        public static final int ProgressPageIndicator_strokeColor;
        public static final int ProgressPageIndicator_strokeRadius;

        static {
            ProgressPageIndicator_dotGap = 0;
            ProgressPageIndicator_fillColor = 1;
            ProgressPageIndicator_radius = 2;
            ProgressPageIndicator_strokeColor = 3;
            ProgressPageIndicator_strokeRadius = 4;
            ProgressPageIndicator = new int[]{2130968739, 2130968766, 2130968972, 2130969009, 2130969010};
        }
    }
}
