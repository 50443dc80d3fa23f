package com.tuya.smart.camera.timeline;

public final class R {

    private R() {
    }

    public static final class attr {
        /**
         * 时间轴底部字体留白
         */
        public static final int bottomTextMargin = 0x7f040064;
        /**
         * 气泡颜色
         */
        public static final int bubbleColor = 0x7f040071;
        /**
         * 气泡文字颜色
         */

        public static final int bubbleTextColor = 0x7f040072;
        /**
         * 横屏背景颜色
         */
        public static final int landscapeBgColor = 0x7f0401e0;
        /**
         * 线颜色
         */
        public static final int linesColor = 0x7f04022a;
        /**
         * 竖屏背景颜色
         */
        public static final int portraitBgColor = 0x7f0402c2;
        /**
         * 短线长度
         */
        public static final int smallRulerHeight = 0x7f04030d;
        /**
         * 刻度颜色
         */
        public static final int timeScaleColor = 0x7f040389;
        /**
         * 时间轴顶部字体留白
         */
        public static final int topTextMargin = 0x7f0403a0;

        private attr() {
        }
    }

    public static final class string {
        // string
        public static final int app_name = 0x7f11001b;
        public static final int timer_am;
        public static final int timer_pm;

        static {
            timer_am = 0x7f1101f9;
            timer_pm = 0x7f1101fa;
        }

        private string() {
        }
    }

    // styleable
    public static final class styleable {

        public static final int[] TuyaTimelineView = new int[]{
                attr.bottomTextMargin,
                attr.bubbleColor,
                attr.bubbleTextColor,
                attr.landscapeBgColor,
                attr.linesColor,
                attr.portraitBgColor,
                attr.smallRulerHeight,
                attr.timeScaleColor,
                attr.topTextMargin
        };
        public static final int TuyaTimelineView_bottomTextMargin = 0;
        public static final int TuyaTimelineView_bubbleColor = 1;
        public static final int TuyaTimelineView_bubbleTextColor = 2;
        public static final int TuyaTimelineView_landscapeBgColor = 3;
        public static final int TuyaTimelineView_linesColor = 4;
        public static final int TuyaTimelineView_portraitBgColor = 5;
        public static final int TuyaTimelineView_smallRulerHeight = 6;
        public static final int TuyaTimelineView_timeScaleColor = 7;
        public static final int TuyaTimelineView_topTextMargin = 8;

        private styleable() {
        }
    }
}
