package android.support.graphics.drawable;

public final class R {
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131625466;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165297;
        public static final int compat_button_inset_vertical_material = 2131165298;
        public static final int compat_button_padding_horizontal_material = 2131165299;
        public static final int compat_button_padding_vertical_material = 2131165300;
        public static final int compat_control_corner_material = 2131165301;
        public static final int notification_action_icon_size = 2131165440;
        public static final int notification_action_text_size = 2131165441;
        public static final int notification_big_circle_margin = 2131165442;
        public static final int notification_content_margin_start = 2131165443;
        public static final int notification_large_icon_height = 2131165444;
        public static final int notification_large_icon_width = 2131165445;
        public static final int notification_main_column_padding_top = 2131165446;
        public static final int notification_media_narrow_margin = 2131165447;
        public static final int notification_right_icon_size = 2131165448;
        public static final int notification_right_side_padding_top = 2131165449;
        public static final int notification_small_icon_background_padding = 2131165450;
        public static final int notification_small_icon_size_as_large = 2131165451;
        public static final int notification_subtext_size = 2131165452;
        public static final int notification_top_pad = 2131165453;
        public static final int notification_top_pad_large_text = 2131165454;
    }
    public static final class drawable {
        public static final int notification_action_background = 2131231908;
        public static final int notification_bg = 2131231909;
        public static final int notification_bg_low = 2131231910;
        public static final int notification_bg_low_normal = 2131231911;
        public static final int notification_bg_low_pressed = 2131231912;
        public static final int notification_bg_normal = 2131231913;
        public static final int notification_bg_normal_pressed = 2131231914;
        public static final int notification_icon_background = 2131231915;
        public static final int notification_template_icon_bg = 2131231916;
        public static final int notification_template_icon_low_bg = 2131231917;
        public static final int notification_tile_bg = 2131231918;
        public static final int notify_panel_notification_icon_bg = 2131231919;
    }
    public static final class id {
        public static final int action_container = 2131296297;
        public static final int action_divider = 2131296299;
        public static final int action_image = 2131296300;
        public static final int action_text = 2131296307;
        public static final int actions = 2131296308;
        public static final int async = 2131296359;
        public static final int blocking = 2131296437;
        public static final int chronometer = 2131296547;
        public static final int forever = 2131296817;
        public static final int icon = 2131297025;
        public static final int icon_group = 2131297030;
        public static final int info = 2131297073;
        public static final int italic = 2131297092;
        public static final int line1 = 2131297339;
        public static final int line3 = 2131297342;
        public static final int normal = 2131297586;
        public static final int notification_background = 2131297604;
        public static final int notification_main_column = 2131297606;
        public static final int notification_main_column_container = 2131297607;
        public static final int right_icon = 2131297806;
        public static final int right_side = 2131297812;
        public static final int text = 2131298064;
        public static final int text2 = 2131298065;
        public static final int time = 2131298080;
        public static final int title = 2131298105;
    }
    public static final class layout {
        public static final int notification_action = 2131427802;
        public static final int notification_action_tombstone = 2131427803;
        public static final int notification_template_custom_big = 2131427811;
        public static final int notification_template_icon_group = 2131427812;
        public static final int notification_template_part_chronometer = 2131427816;
        public static final int notification_template_part_time = 2131427817;
    }
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361819;
    }
    public static final class color {
        public static final int notification_action_color_filter = 2131099865;
        public static final int notification_icon_bg_color = 2131099866;
        public static final int ripple_material_light = 2131099877;
        public static final int secondary_text_default_material_light = 2131099880;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }
    public static final class attr {
        public static final int font = 2130968811;
        public static final int fontProviderAuthority = 2130968813;
        public static final int fontProviderCerts = 2130968814;
        public static final int fontProviderFetchStrategy = 2130968815;
        public static final int fontProviderFetchTimeout = 2130968816;
        public static final int fontProviderPackage = 2130968817;
        public static final int fontProviderQuery = 2130968818;
        public static final int fontStyle = 2130968819;
        public static final int fontWeight = 2130968820;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689789;
        public static final int TextAppearance_Compat_Notification_Info = 2131689790;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689792;
        public static final int TextAppearance_Compat_Notification_Time = 2131689795;
        public static final int TextAppearance_Compat_Notification_Title = 2131689797;
        public static final int Widget_Compat_NotificationActionContainer = 2131689922;
        public static final int Widget_Compat_NotificationActionText = 2131689923;
    }
    public static final class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818};
        public static final int[] FontFamilyFont = {2130968811, 2130968819, 2130968820};
    }
}
