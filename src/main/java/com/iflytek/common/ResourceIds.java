/*
 * Holds fixed integer resource identifiers, grouped into nested classes by kind. Nothing here
 * computes anything. AnimResources, IdResources, LayoutResources and StringResources are flat
 * lists of int constants. Styleable pairs each int array with index constants that pick entries
 * out of that array. Every scalar field is a static final int with a literal value, so the Java
 * compiler copies the value into each class that reads it. Editing a number here therefore takes
 * effect only after those reading classes are recompiled.
 */
package com.iflytek.common;

/**
 * 资源id
 *
 */
public final class ResourceIds {
 
    /**
     * Holds three constants with consecutive values. No code in this class checks them, so a
     * mistyped number shows up only where it is used.
     */
    public static final class AnimResources {
        /** @hide */
        public static final int com_cycle = 2130968589;
        /** @hide */
        public static final int com_rotate = 2130968590;
        /** @hide */
        public static final int com_shake = 2130968591;
    }
    
    /**
     * Holds seven id constants whose values do not follow name order. download_progress is the
     * smallest and progress is the largest. The five ptr_classic_header constants sit close
     * together between them, differing only in their last digit, from 3 to 7.
     */
    public static final class IdResources {
        /** @hide */
        public static final int download_progress = 2131558559;
        /** @hide */
        public static final int progress = 2131558787;
        /** @hide */
        public static final int ptr_classic_header_rotate_view = 2131558574;
        /** @hide */
        public static final int ptr_classic_header_rotate_view_header_last_update = 2131558577;
        /** @hide */
        public static final int ptr_classic_header_rotate_view_header_text = 2131558573;
        /** @hide */
        public static final int ptr_classic_header_rotate_view_header_title = 2131558576;
        /** @hide */
        public static final int ptr_classic_header_rotate_view_progressbar = 2131558575;
    }
    
    /**
     * Holds six layout constants. The three cube_ptr entries have consecutive values, and so do
     * progress_dialog and progress_text_dialog.
     */
    public static final class LayoutResources {
        /** @hide */
        public static final int circle_percent_dialog = 2130903071;
        /** @hide */
        public static final int cube_ptr_classic_custom_header = 2130903075;
        /** @hide */
        public static final int cube_ptr_classic_default_header = 2130903076;
        /** @hide */
        public static final int cube_ptr_simple_loading = 2130903077;
        /** @hide */
        public static final int progress_dialog = 2130903147;
        /** @hide */
        public static final int progress_text_dialog = 2130903148;
    }
 
    /**
     * Holds eleven string constants. The nine cube_ptr entries are consecutive and also follow
     * name order, from hours_ago to seconds_ago. The last two constants stand apart from that run.
     */
    public static final class StringResources {
        /** @hide */
        public static final int cube_ptr_hours_ago = 2131230740;
        /** @hide */
        public static final int cube_ptr_last_update = 2131230741;
        /** @hide */
        public static final int cube_ptr_minutes_ago = 2131230742;
        /** @hide */
        public static final int cube_ptr_pull_down = 2131230743;
        /** @hide */
        public static final int cube_ptr_pull_down_to_refresh = 2131230744;
        /** @hide */
        public static final int cube_ptr_refresh_complete = 2131230745;
        /** @hide */
        public static final int cube_ptr_refreshing = 2131230746;
        /** @hide */
        public static final int cube_ptr_release_to_refresh = 2131230747;
        /** @hide */
        public static final int cube_ptr_seconds_ago = 2131230748;
        /** @hide */
        public static final int empty_content_hint = 2131230761;
        /** @hide */
        public static final int pscom_max_input_tip = 2131230848;
    }
 
    /**
     * Holds nine int arrays, each followed by index constants named Array_attr that address the
     * array's entries. For example, CirclePercentView_radius = 0 picks the first of nine values,
     * and CirclePercentView_textMarginFromCircle = 8 picks the last. Each array is sorted in
     * ascending order, and its indices cover 0 to length-1 exactly once. Inserting an entry
     * therefore shifts every later position, and each affected index must be renumbered to match.
     * Index constants are listed by name rather than by position, so neighbouring fields can hold
     * far-apart indices. The three HorizontalListView_android_ indices address the first three
     * entries, and phone_show_dividerWidth addresses the fourth.
     */
    public static final class Styleable {
        /** @hide */
        public static final int[] AlphabetView = {
            0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029,
            0x7f01002a, 0x7f01002b
        };
        /** @hide */
        public static final int AlphabetView_alphabetTextSize = 4;
        /** @hide */
        public static final int AlphabetView_default_textcolor = 3;
        /** @hide */
        public static final int AlphabetView_maxHeight = 5;
        /** @hide */
        public static final int AlphabetView_select_textcolor = 2;
        /** @hide */
        public static final int AlphabetView_touch_down_bg = 0;
        /** @hide */
        public static final int AlphabetView_touch_up_bg = 1;
        /** @hide */
        public static final int[] CirclePercentView = {
            0x7f0100a8, 0x7f0100a9, 0x7f0100aa, 0x7f0100ab,
            0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af,
            0x7f0100b0
        };
        /** @hide */
        public static final int CirclePercentView_bigColor = 5;
        /** @hide */
        public static final int CirclePercentView_centerTextColor = 7;
        /** @hide */
        public static final int CirclePercentView_centerTextSize = 6;
        /** @hide */
        public static final int CirclePercentView_percent = 2;
        /** @hide */
        public static final int CirclePercentView_radius = 0;
        /** @hide */
        public static final int CirclePercentView_smallColor = 3;
        /** @hide */
        public static final int CirclePercentView_smallFullColor = 4;
        /** @hide */
        public static final int CirclePercentView_stripeWidth = 1;
        /** @hide */
        public static final int CirclePercentView_textMarginFromCircle = 8;
        /** @hide */
        public static final int[] HorizontalListView = {
            0x010100e0, 0x01010129, 0x010103a5, 0x7f0100d4
        };
        /** @hide */
        public static final int HorizontalListView_android_divider = 1;
        /** @hide */
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        /** @hide */
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        /** @hide */
        public static final int HorizontalListView_phone_show_dividerWidth = 3;
        /** @hide */
        public static final int[] PhoneShowCircleProgressBar = {
            0x7f0100f3, 0x7f0100f4, 0x7f0100f5,
            0x7f0100f6, 0x7f0100f7
        };
        /** @hide */
        public static final int PhoneShowCircleProgressBar_Inside_Interval = 4;
        /** @hide */
        public static final int PhoneShowCircleProgressBar_Paint_Color = 3;
        /** @hide */
        public static final int PhoneShowCircleProgressBar_Paint_Width = 2;
        /** @hide */
        public static final int PhoneShowCircleProgressBar_fill = 1;
        /** @hide */
        public static final int PhoneShowCircleProgressBar_max = 0;
        /** @hide */
        public static final int[] PtrClassicHeader = {
            0x7f0100fa
        };
        /** @hide */
        public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
        /** @hide */
        public static final int[] PtrFrameLayout = {
            0x7f0100fb, 0x7f0100fc, 0x7f0100fd,
            0x7f0100fe, 0x7f0100ff, 0x7f010100,
            0x7f010101, 0x7f010102, 0x7f010103
        };
        /** @hide */
        public static final int PtrFrameLayout_ptr_content = 1;
        /** @hide */
        public static final int PtrFrameLayout_ptr_duration_to_close = 4;
        /** @hide */
        public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
        /** @hide */
        public static final int PtrFrameLayout_ptr_fix_content_top_padding = 8;
        /** @hide */
        public static final int PtrFrameLayout_ptr_header = 0;
        /** @hide */
        public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
        /** @hide */
        public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
        /** @hide */
        public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
        /** @hide */
        public static final int PtrFrameLayout_ptr_resistance = 2;
        /** @hide */
        public static final int[] RoundImageView = {
            0x7f010108, 0x7f010109
        };
        /** @hide */
        public static final int RoundImageView_phone_show_rate = 0;
        /** @hide */
        public static final int RoundImageView_phone_show_round = 1;
        /** @hide */
        public static final int[] SlideUnlockButton = {
            0x7f010118, 0x7f010119, 0x7f01011a,
            0x7f01011b, 0x7f01011c, 0x7f01011d,
            0x7f01011e, 0x7f01011f
        };
        /** @hide */
        public static final int SlideUnlockButton_arrowRightMargin = 7;
        /** @hide */
        public static final int SlideUnlockButton_rightArrow = 6;
        /** @hide */
        public static final int SlideUnlockButton_slideUnlockBackgroundResource = 0;
        /** @hide */
        public static final int SlideUnlockButton_slideUnlockBlockResource = 1;
        /** @hide */
        public static final int SlideUnlockButton_text = 3;
        /** @hide */
        public static final int SlideUnlockButton_textColor = 4;
        /** @hide */
        public static final int SlideUnlockButton_textSize = 5;
        /** @hide */
        public static final int SlideUnlockButton_unLockState = 2;
        /** @hide */
        public static final int[] SlideUnlockView2 = {
            0x7f010120, 0x7f010121, 0x7f010122, 0x7f010123,
            0x7f010124, 0x7f010125, 0x7f010126, 0x7f010127,
            0x7f010128
        };
        /** @hide */
        public static final int SlideUnlockView2_blockImage = 0;
        /** @hide */
        public static final int SlideUnlockView2_blockPadding = 1;
        /** @hide */
        public static final int SlideUnlockView2_leftImage = 2;
        /** @hide */
        public static final int SlideUnlockView2_leftText = 4;
        /** @hide */
        public static final int SlideUnlockView2_rightImage = 3;
        /** @hide */
        public static final int SlideUnlockView2_rightText = 5;
        /** @hide */
        public static final int SlideUnlockView2_slideUnlockView2TextColor = 8;
        /** @hide */
        public static final int SlideUnlockView2_slideUnlockView2TextSize = 7;
        /** @hide */
        public static final int SlideUnlockView2_textPadding = 6;
    }
}
