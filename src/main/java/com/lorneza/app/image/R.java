package com.lorneza.app.image;

public final class R {
    public static final class attr {
        public static final int font = 2130969042;
        public static final int fontProviderAuthority = 2130969045;
        public static final int fontProviderCerts = 2130969046;
        public static final int fontProviderFetchStrategy = 2130969047;
        public static final int fontProviderFetchTimeout = 2130969048;
        public static final int fontProviderPackage = 2130969049;
        public static final int fontProviderQuery = 2130969050;
        public static final int fontStyle = 2130969051;
        public static final int fontWeight = 2130969052;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099856;
        public static final int notification_icon_bg_color = 2131099857;
        public static final int notification_material_background_media_default_color = 2131099858;
        public static final int primary_text_default_material_dark = 2131099874;
        public static final int ripple_material_light = 2131099879;
        public static final int secondary_text_default_material_dark = 2131099880;
        public static final int secondary_text_default_material_light = 2131099881;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165268;
        public static final int compat_button_inset_vertical_material = 2131165269;
        public static final int compat_button_padding_horizontal_material = 2131165270;
        public static final int compat_button_padding_vertical_material = 2131165271;
        public static final int compat_control_corner_material = 2131165272;
        public static final int notification_action_icon_size = 2131165327;
        public static final int notification_action_text_size = 2131165328;
        public static final int notification_big_circle_margin = 2131165329;
        public static final int notification_content_margin_start = 2131165330;
        public static final int notification_large_icon_height = 2131165331;
        public static final int notification_large_icon_width = 2131165332;
        public static final int notification_main_column_padding_top = 2131165333;
        public static final int notification_media_narrow_margin = 2131165334;
        public static final int notification_right_icon_size = 2131165335;
        public static final int notification_right_side_padding_top = 2131165336;
        public static final int notification_small_icon_background_padding = 2131165337;
        public static final int notification_small_icon_size_as_large = 2131165338;
        public static final int notification_subtext_size = 2131165339;
        public static final int notification_top_pad = 2131165340;
        public static final int notification_top_pad_large_text = 2131165341;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231208;
        public static final int notification_bg = 2131231209;
        public static final int notification_bg_low = 2131231210;
        public static final int notification_bg_low_normal = 2131231211;
        public static final int notification_bg_low_pressed = 2131231212;
        public static final int notification_bg_normal = 2131231213;
        public static final int notification_bg_normal_pressed = 2131231214;
        public static final int notification_icon_background = 2131231215;
        public static final int notification_template_icon_bg = 2131231216;
        public static final int notification_template_icon_low_bg = 2131231217;
        public static final int notification_tile_bg = 2131231218;
        public static final int notify_panel_notification_icon_bg = 2131231219;
    }

    public static final class id {
        public static final int action0 = 2131296271;
        public static final int action_container = 2131296279;
        public static final int action_divider = 2131296281;
        public static final int action_image = 2131296282;
        public static final int action_text = 2131296289;
        public static final int actions = 2131296324;
        public static final int async = 2131296335;
        public static final int blocking = 2131296340;
        public static final int cancel_action = 2131296395;
        public static final int chronometer = 2131296417;
        public static final int end_padder = 2131296564;
        public static final int forever = 2131296587;
        public static final int icon = 2131296619;
        public static final int icon_group = 2131296625;
        public static final int info = 2131296723;
        public static final int italic = 2131296727;
        public static final int line1 = 2131296925;
        public static final int line3 = 2131296927;
        public static final int media_actions = 2131297070;
        public static final int normal = 2131297097;
        public static final int notification_background = 2131297098;
        public static final int notification_main_column = 2131297099;
        public static final int notification_main_column_container = 2131297100;
        public static final int right_icon = 2131297154;
        public static final int right_side = 2131297155;
        public static final int status_bar_latest_event_content = 2131297256;
        public static final int text = 2131297280;
        public static final int text2 = 2131297282;
        public static final int time = 2131297707;
        public static final int title = 2131297709;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361797;
        public static final int status_bar_notification_info_maxnum = 2131361805;
    }

    public static final class layout {
        public static final int notification_action = 2131427678;
        public static final int notification_action_tombstone = 2131427679;
        public static final int notification_media_action = 2131427680;
        public static final int notification_media_cancel_action = 2131427681;
        public static final int notification_template_big_media = 2131427682;
        public static final int notification_template_big_media_custom = 2131427683;
        public static final int notification_template_big_media_narrow = 2131427684;
        public static final int notification_template_big_media_narrow_custom = 2131427685;
        public static final int notification_template_custom_big = 2131427686;
        public static final int notification_template_icon_group = 2131427687;
        public static final int notification_template_lines_media = 2131427688;
        public static final int notification_template_media = 2131427689;
        public static final int notification_template_media_custom = 2131427690;
        public static final int notification_template_part_chronometer = 2131427691;
        public static final int notification_template_part_time = 2131427692;
    }

    public static final class string {
        public static final int app_name = 2131624433;
        public static final int notification_channel_upgrade_desc = 2131624746;
        public static final int notification_channel_upgrade_name = 2131624747;
        public static final int status_bar_notification_info_overflow = 2131624891;
        public static final int upgrade_failure = 2131625684;
        public static final int upgrade_success = 2131625685;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689832;
        public static final int TextAppearance_Compat_Notification_Info = 2131689833;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689834;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689835;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689836;
        public static final int TextAppearance_Compat_Notification_Media = 2131689837;
        public static final int TextAppearance_Compat_Notification_Time = 2131689838;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689839;
        public static final int TextAppearance_Compat_Notification_Title = 2131689840;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689841;
        public static final int Widget_Compat_NotificationActionContainer = 2131689963;
        public static final int Widget_Compat_NotificationActionText = 2131689964;
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int FontFamilyFont_font = 0;
        public static final int[] FontFamilyFont = new int[]{R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }

    public static final class xml {
        public static final int file_paths = 2131886080;
    }
}
