package com.evsania.industloan.platform;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130968741;
        public static final int fontProviderAuthority = 2130968743;
        public static final int fontProviderCerts = 2130968744;
        public static final int fontProviderFetchStrategy = 2130968745;
        public static final int fontProviderFetchTimeout = 2130968746;
        public static final int fontProviderPackage = 2130968747;
        public static final int fontProviderQuery = 2130968748;
        public static final int fontStyle = 2130968749;
        public static final int fontWeight = 2130968750;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131099839;
        public static final int notification_icon_bg_color = 2131099840;
        public static final int notification_material_background_media_default_color = 2131099841;
        public static final int primary_text_default_material_dark = 2131099857;
        public static final int ripple_material_light = 2131099867;
        public static final int secondary_text_default_material_dark = 2131099868;
        public static final int secondary_text_default_material_light = 2131099869;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131165279;
        public static final int compat_button_inset_vertical_material = 2131165280;
        public static final int compat_button_padding_horizontal_material = 2131165281;
        public static final int compat_button_padding_vertical_material = 2131165282;
        public static final int compat_control_corner_material = 2131165283;
        public static final int notification_action_icon_size = 2131165393;
        public static final int notification_action_text_size = 2131165394;
        public static final int notification_big_circle_margin = 2131165395;
        public static final int notification_content_margin_start = 2131165396;
        public static final int notification_large_icon_height = 2131165397;
        public static final int notification_large_icon_width = 2131165398;
        public static final int notification_main_column_padding_top = 2131165399;
        public static final int notification_media_narrow_margin = 2131165400;
        public static final int notification_right_icon_size = 2131165401;
        public static final int notification_right_side_padding_top = 2131165402;
        public static final int notification_small_icon_background_padding = 2131165403;
        public static final int notification_small_icon_size_as_large = 2131165404;
        public static final int notification_subtext_size = 2131165405;
        public static final int notification_top_pad = 2131165406;
        public static final int notification_top_pad_large_text = 2131165407;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131230915;
        public static final int notification_bg = 2131230916;
        public static final int notification_bg_low = 2131230917;
        public static final int notification_bg_low_normal = 2131230918;
        public static final int notification_bg_low_pressed = 2131230919;
        public static final int notification_bg_normal = 2131230920;
        public static final int notification_bg_normal_pressed = 2131230921;
        public static final int notification_icon_background = 2131230922;
        public static final int notification_template_icon_bg = 2131230923;
        public static final int notification_template_icon_low_bg = 2131230924;
        public static final int notification_tile_bg = 2131230925;
        public static final int notify_panel_notification_icon_bg = 2131230926;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131296266;
        public static final int action_container = 2131296274;
        public static final int action_divider = 2131296276;
        public static final int action_image = 2131296277;
        public static final int action_text = 2131296283;
        public static final int actions = 2131296284;
        public static final int async = 2131296301;
        public static final int blocking = 2131296328;
        public static final int cancel_action = 2131296344;
        public static final int chronometer = 2131296350;
        public static final int end_padder = 2131296407;
        public static final int forever = 2131296461;
        public static final int icon = 2131296547;
        public static final int icon_group = 2131296548;
        public static final int info = 2131296572;
        public static final int italic = 2131296574;
        public static final int line1 = 2131296720;
        public static final int line3 = 2131296721;
        public static final int media_actions = 2131296764;
        public static final int normal = 2131296788;
        public static final int notification_background = 2131296790;
        public static final int notification_main_column = 2131296791;
        public static final int notification_main_column_container = 2131296792;
        public static final int right_icon = 2131296947;
        public static final int right_side = 2131296948;
        public static final int status_bar_latest_event_content = 2131297027;
        public static final int text = 2131297033;
        public static final int text2 = 2131297034;
        public static final int time = 2131297046;
        public static final int title = 2131297047;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361801;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131427527;
        public static final int notification_action_tombstone = 2131427528;
        public static final int notification_media_action = 2131427529;
        public static final int notification_media_cancel_action = 2131427530;
        public static final int notification_template_big_media = 2131427531;
        public static final int notification_template_big_media_custom = 2131427532;
        public static final int notification_template_big_media_narrow = 2131427533;
        public static final int notification_template_big_media_narrow_custom = 2131427534;
        public static final int notification_template_custom_big = 2131427535;
        public static final int notification_template_icon_group = 2131427536;
        public static final int notification_template_lines_media = 2131427537;
        public static final int notification_template_media = 2131427538;
        public static final int notification_template_media_custom = 2131427539;
        public static final int notification_template_part_chronometer = 2131427540;
        public static final int notification_template_part_time = 2131427541;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755065;
        public static final int status_bar_notification_info_overflow = 2131756081;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131820830;
        public static final int TextAppearance_Compat_Notification_Info = 2131820831;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820832;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820833;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820834;
        public static final int TextAppearance_Compat_Notification_Media = 2131820835;
        public static final int TextAppearance_Compat_Notification_Time = 2131820836;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820837;
        public static final int TextAppearance_Compat_Notification_Title = 2131820838;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820839;
        public static final int Widget_Compat_NotificationActionContainer = 2131820960;
        public static final int Widget_Compat_NotificationActionText = 2131820961;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {2130968741, 2130968749, 2130968750};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
    }
}
