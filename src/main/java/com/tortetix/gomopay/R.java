package com.tortetix.gomopay;

public final class R {
    public static final class layout {
        public static final int gogame_pay_load_dialog =  2131427564;
    }

    public static final class drawable {
        public static final int gamesdk_progress =  2131231148;
        public static final int gomame_pay_load_diaglog =  2131231161;
        public static final int gomame_pay_load = 2131231160;
    }

    public static final class id {
        public static final int gogame_dialog_root_view = 2131296887;
        public static final int tv_load_dialog =  2131298233;
        public static final int pb_load = 2131297653;
    }

    public static final class string {
        public static final int app_name = 2131624139;
        public static final int gomo_dialog_title = 2131624566;
        public static final int gomo_dialog_message = 2131624563;
        public static final int gomo_progress_dialog_title = 2131624569;
        public static final int gomo_progress_dialog_message = 2131624568;
        public static final int gomo_progress_dialog_incomplete_message = 2131624567;
        public static final int gomo_dialog_positive_button_text = 2131624565;
        public static final int gomo_dialog_negative_button_text = 2131624564;
    }
}
