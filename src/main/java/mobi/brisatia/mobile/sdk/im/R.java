package mobi.brisatia.mobile.sdk.im;

public final class R {
    public static final class styleable {
        public static final int[] CircleImageView = {
                R.attr.civ_border_color,
                R.attr.civ_border_overlay,
                R.attr.civ_border_width,
                R.attr.civ_fill_color
        };
        public static final int[] CirclePageIndicator = {
                android.R.attr.orientation, android.R.attr.background,
                R.attr.centered, R.attr.fillColor, R.attr.pageColor,
                R.attr.radius, R.attr.snap, R.attr.strokeColor,
                R.attr.strokeWidth};
        public static final int CircleImageView_civ_border_color = 0;
        public static final int CircleImageView_civ_border_overlay = 1;
        public static final int CircleImageView_civ_border_width = 2;
        public static final int CircleImageView_civ_fill_color = 3;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;
        public static final int[] FontFamily = {
                R.attr.fontProviderAuthority,
                R.attr.fontProviderCerts,
                R.attr.fontProviderFetchStrategy,
                R.attr.fontProviderFetchTimeout,
                R.attr.fontProviderPackage,
                R.attr.fontProviderQuery
        };
        public static final int[] FontFamilyFont = {
                R.attr.font,
                R.attr.fontStyle,
                R.attr.fontWeight
        };
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }

    public static final class style {
        public static final int RecordDialog = 2131689755;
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

    public static final class string {
        public static final int app_name = 2131624433;
        public static final int file_download = 2131624560;
        public static final int file_downloading = 2131624561;
        public static final int file_open = 2131624562;
        public static final int input_hint = 2131624620;
        public static final int input_send = 2131624622;
        public static final int input_send_fun_camera = 2131624623;
        public static final int input_send_fun_photo = 2131624624;
        public static final int input_validate_null_keywords = 2131624625;
        public static final int input_validate_null_password = 2131624626;
        public static final int input_validate_null_username = 2131624627;
        public static final int input_voice_not_start = 2131624628;
        public static final int input_voice_press_down = 2131624629;
        public static final int input_voice_press_up = 2131624630;
        public static final int input_voice_recorder_fail = 2131624631;
        public static final int input_voice_start_short = 2131624632;
        public static final int input_voice_time_short = 2131624633;
        public static final int loading_waiting = 2131624662;
        public static final int message_action_copy = 2131624669;
        public static final int message_action_delete = 2131624670;
        public static final int message_audio_label = 2131624671;
        public static final int message_copyed = 2131624672;
        public static final int message_file_label = 2131624673;
        public static final int message_image_label = 2131624677;
        public static final int message_video_label = 2131624692;
        public static final int network_error = 2131624728;
        public static final int notification_channel_upgrade_desc = 2131624746;
        public static final int notification_channel_upgrade_name = 2131624747;
        public static final int rc_heartbeat_timer = 2131624813;
        public static final int rc_init_failed = 2131624814;
        public static final int rc_location_sharing_ended = 2131624815;
        public static final int rc_media_message_default_save_path = 2131624816;
        public static final int rc_notification_new_msg = 2131624817;
        public static final int rc_notification_new_plural_msg = 2131624818;
        public static final int rc_notification_ticker_text = 2131624819;
        public static final int rc_quit_custom_service = 2131624820;
        public static final int receive_audio = 2131624821;
        public static final int receive_file = 2131624822;
        public static final int receive_image = 2131624823;
        public static final int receive_message = 2131624824;
        public static final int receive_video = 2131624825;
        public static final int recoder_actionup_cancel = 2131624826;
        public static final int recoder_moveup_cancel = 2131624827;
        public static final int send_audio = 2131624847;
        public static final int send_file = 2131624848;
        public static final int send_image = 2131624849;
        public static final int send_message = 2131624850;
        public static final int send_success = 2131624851;
        public static final int send_video = 2131624852;
        public static final int status_bar_notification_info_overflow = 2131624891;
        public static final int upgrade_failure = 2131625684;
        public static final int upgrade_success = 2131625685;
        public static final int validate_selected_zero = 2131625798;
        public static final int validate_unread_message = 2131625799;
    }

    public static final class layout {
        public static final int im_chat_item_receive = 2131427507;
        public static final int im_chat_item_send = 2131427508;
        public static final int im_dialog_recorder = 2131427509;
        public static final int im_face_gridview_item = 2131427510;
        public static final int im_face_pane = 2131427511;
        public static final int im_layout_toast_failure = 2131427512;
        public static final int im_layout_toast_success = 2131427513;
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

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361797;
        public static final int rc_audio_encoding_bit_rate = 2131361801;
        public static final int rc_image_quality = 2131361802;
        public static final int rc_image_size = 2131361803;
        public static final int status_bar_notification_info_maxnum = 2131361805;
    }

    public static final class drawable {
        public static final int face_qq_1 = 2131230955;
        public static final int face_qq_10 = 2131230956;
        public static final int face_qq_100 = 2131230957;
        public static final int face_qq_101 = 2131230958;
        public static final int face_qq_102 = 2131230959;
        public static final int face_qq_103 = 2131230960;
        public static final int face_qq_104 = 2131230961;
        public static final int face_qq_105 = 2131230962;
        public static final int face_qq_11 = 2131230963;
        public static final int face_qq_12 = 2131230964;
        public static final int face_qq_13 = 2131230965;
        public static final int face_qq_14 = 2131230966;
        public static final int face_qq_15 = 2131230967;
        public static final int face_qq_16 = 2131230968;
        public static final int face_qq_17 = 2131230969;
        public static final int face_qq_18 = 2131230970;
        public static final int face_qq_19 = 2131230971;
        public static final int face_qq_2 = 2131230972;
        public static final int face_qq_20 = 2131230973;
        public static final int face_qq_21 = 2131230974;
        public static final int face_qq_22 = 2131230975;
        public static final int face_qq_23 = 2131230976;
        public static final int face_qq_24 = 2131230977;
        public static final int face_qq_25 = 2131230978;
        public static final int face_qq_26 = 2131230979;
        public static final int face_qq_27 = 2131230980;
        public static final int face_qq_28 = 2131230981;
        public static final int face_qq_29 = 2131230982;
        public static final int face_qq_3 = 2131230983;
        public static final int face_qq_30 = 2131230984;
        public static final int face_qq_31 = 2131230985;
        public static final int face_qq_32 = 2131230986;
        public static final int face_qq_33 = 2131230987;
        public static final int face_qq_34 = 2131230988;
        public static final int face_qq_35 = 2131230989;
        public static final int face_qq_36 = 2131230990;
        public static final int face_qq_37 = 2131230991;
        public static final int face_qq_38 = 2131230992;
        public static final int face_qq_39 = 2131230993;
        public static final int face_qq_4 = 2131230994;
        public static final int face_qq_40 = 2131230995;
        public static final int face_qq_41 = 2131230996;
        public static final int face_qq_42 = 2131230997;
        public static final int face_qq_43 = 2131230998;
        public static final int face_qq_44 = 2131230999;
        public static final int face_qq_45 = 2131231000;
        public static final int face_qq_46 = 2131231001;
        public static final int face_qq_47 = 2131231002;
        public static final int face_qq_48 = 2131231003;
        public static final int face_qq_49 = 2131231004;
        public static final int face_qq_5 = 2131231005;
        public static final int face_qq_50 = 2131231006;
        public static final int face_qq_51 = 2131231007;
        public static final int face_qq_52 = 2131231008;
        public static final int face_qq_53 = 2131231009;
        public static final int face_qq_54 = 2131231010;
        public static final int face_qq_55 = 2131231011;
        public static final int face_qq_56 = 2131231012;
        public static final int face_qq_57 = 2131231013;
        public static final int face_qq_58 = 2131231014;
        public static final int face_qq_59 = 2131231015;
        public static final int face_qq_6 = 2131231016;
        public static final int face_qq_60 = 2131231017;
        public static final int face_qq_61 = 2131231018;
        public static final int face_qq_62 = 2131231019;
        public static final int face_qq_63 = 2131231020;
        public static final int face_qq_64 = 2131231021;
        public static final int face_qq_65 = 2131231022;
        public static final int face_qq_66 = 2131231023;
        public static final int face_qq_67 = 2131231024;
        public static final int face_qq_68 = 2131231025;
        public static final int face_qq_69 = 2131231026;
        public static final int face_qq_7 = 2131231027;
        public static final int face_qq_70 = 2131231028;
        public static final int face_qq_71 = 2131231029;
        public static final int face_qq_72 = 2131231030;
        public static final int face_qq_73 = 2131231031;
        public static final int face_qq_74 = 2131231032;
        public static final int face_qq_75 = 2131231033;
        public static final int face_qq_76 = 2131231034;
        public static final int face_qq_77 = 2131231035;
        public static final int face_qq_78 = 2131231036;
        public static final int face_qq_79 = 2131231037;
        public static final int face_qq_8 = 2131231038;
        public static final int face_qq_80 = 2131231039;
        public static final int face_qq_81 = 2131231040;
        public static final int face_qq_82 = 2131231041;
        public static final int face_qq_83 = 2131231042;
        public static final int face_qq_84 = 2131231043;
        public static final int face_qq_85 = 2131231044;
        public static final int face_qq_86 = 2131231045;
        public static final int face_qq_87 = 2131231046;
        public static final int face_qq_88 = 2131231047;
        public static final int face_qq_89 = 2131231048;
        public static final int face_qq_9 = 2131231049;
        public static final int face_qq_90 = 2131231050;
        public static final int face_qq_91 = 2131231051;
        public static final int face_qq_92 = 2131231052;
        public static final int face_qq_93 = 2131231053;
        public static final int face_qq_94 = 2131231054;
        public static final int face_qq_95 = 2131231055;
        public static final int face_qq_96 = 2131231056;
        public static final int face_qq_97 = 2131231057;
        public static final int face_qq_98 = 2131231058;
        public static final int face_qq_99 = 2131231059;
        public static final int im_anim_play_left = 2131231133;
        public static final int im_anim_play_right = 2131231134;
        public static final int im_anim_progress = 2131231135;
        public static final int im_anim_volume = 2131231136;
        public static final int im_camera = 2131231137;
        public static final int im_camera_default = 2131231138;
        public static final int im_camera_pressed = 2131231139;
        public static final int im_cancel = 2131231140;
        public static final int im_chat_file_excel = 2131231141;
        public static final int im_chat_file_file = 2131231142;
        public static final int im_chat_file_pdf = 2131231143;
        public static final int im_chat_file_ppt = 2131231144;
        public static final int im_chat_file_word = 2131231145;
        public static final int im_chat_file_zip = 2131231146;
        public static final int im_chat_item_bg_left = 2131231147;
        public static final int im_chat_item_bg_right = 2131231148;
        public static final int im_chat_time_bg = 2131231149;
        public static final int im_chat_video = 2131231150;
        public static final int im_customer_send_fail = 2131231151;
        public static final int im_customer_send_loading = 2131231152;
        public static final int im_delete = 2131231153;
        public static final int im_delete_default = 2131231154;
        public static final int im_delete_pressed = 2131231155;
        public static final int im_expand = 2131231156;
        public static final int im_expand_default = 2131231157;
        public static final int im_expand_pressed = 2131231158;
        public static final int im_face = 2131231159;
        public static final int im_face_default = 2131231160;
        public static final int im_face_item_bg = 2131231161;
        public static final int im_face_pressed = 2131231162;
        public static final int im_header_default = 2131231163;
        public static final int im_input_layout_bg = 2131231164;
        public static final int im_keyboard = 2131231165;
        public static final int im_keyboard_default = 2131231166;
        public static final int im_keyboard_pressed = 2131231167;
        public static final int im_loading = 2131231168;
        public static final int im_picture = 2131231169;
        public static final int im_picture_default = 2131231170;
        public static final int im_picture_pressed = 2131231171;
        public static final int im_pictures_default = 2131231172;
        public static final int im_record = 2131231173;
        public static final int im_record_cancel_btn_bg = 2131231174;
        public static final int im_record_default = 2131231175;
        public static final int im_record_dialog_bg = 2131231176;
        public static final int im_record_pressed = 2131231177;
        public static final int im_send_btn = 2131231178;
        public static final int im_send_fail = 2131231179;
        public static final int im_send_loading = 2131231180;
        public static final int im_sound_left = 2131231181;
        public static final int im_sound_left_1 = 2131231182;
        public static final int im_sound_left_2 = 2131231183;
        public static final int im_sound_right = 2131231184;
        public static final int im_sound_right_1 = 2131231185;
        public static final int im_sound_right_2 = 2131231186;
        public static final int im_toast_failure = 2131231187;
        public static final int im_toast_success = 2131231188;
        public static final int im_voice_btn = 2131231189;
        public static final int im_voice_btn_default = 2131231190;
        public static final int im_voice_btn_pressed = 2131231191;
        public static final int im_volume1 = 2131231192;
        public static final int im_volume2 = 2131231193;
        public static final int im_volume3 = 2131231194;
        public static final int im_volume4 = 2131231195;
        public static final int im_volume5 = 2131231196;
        public static final int im_volume6 = 2131231197;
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

    public static final class color {
        public static final int input_layout_background = 2131099812;
        public static final int input_layout_line = 2131099813;
        public static final int notification_action_color_filter = 2131099856;
        public static final int notification_icon_bg_color = 2131099857;
        public static final int notification_material_background_media_default_color = 2131099858;
        public static final int primary_text_default_material_dark = 2131099874;
        public static final int ripple_material_light = 2131099879;
        public static final int secondary_text_default_material_dark = 2131099880;
        public static final int secondary_text_default_material_light = 2131099881;
        public static final int send_btn_bg = 2131099884;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
        public static final int rc_extension_history = 2131034117;
        public static final int rc_typing_status = 2131034118;
    }

    public static final class attr {
        public static final int centered = 2130968760;
        public static final int civ_border_color = 2130968774;
        public static final int civ_border_overlay = 2130968775;
        public static final int civ_border_width = 2130968776;
        public static final int civ_fill_color = 2130968777;
        public static final int fillColor = 2130969041;
        public static final int font = 2130969042;
        public static final int fontProviderAuthority = 2130969045;
        public static final int fontProviderCerts = 2130969046;
        public static final int fontProviderFetchStrategy = 2130969047;
        public static final int fontProviderFetchTimeout = 2130969048;
        public static final int fontProviderPackage = 2130969049;
        public static final int fontProviderQuery = 2130969050;
        public static final int fontStyle = 2130969051;
        public static final int fontWeight = 2130969052;
        public static final int pageColor = 2130969201;
        public static final int radius = 2130969236;
        public static final int snap = 2130969270;
        public static final int strokeColor = 2130969340;
        public static final int strokeWidth = 2130969341;
    }

    public static final class array {
        public static final int rc_reconnect_interval = 2130903125;
    }

    public static final class xml {
        public static final int file_paths = 2131886080;
    }


    public static final class id {
        public static final int blocking = 2131296340;
        public static final int forever = 2131296587;
        public static final int async = 2131296335;
        public static final int normal = 2131297097;
        public static final int italic = 2131296727;
        public static final int cancel_action = 2131296395;
        public static final int action_container = 2131296279;
        public static final int icon = 2131296619;
        public static final int title = 2131297709;
        public static final int chronometer = 2131296417;
        public static final int text = 2131297280;
        public static final int info = 2131296723;
        public static final int text2 = 2131297282;
        public static final int notification_background = 2131297098;
        public static final int right_side = 2131297155;
        public static final int action0 = 2131296271;
        public static final int notification_main_column = 2131297099;
        public static final int end_padder = 2131296564;
        public static final int action_image = 2131296282;
        public static final int media_actions = 2131297070;
        public static final int notification_main_column_container = 2131297100;
        public static final int line3 = 2131296927;
        public static final int right_icon = 2131297154;
        public static final int icon_group = 2131296625;
        public static final int time = 2131297707;
        public static final int action_text = 2131296289;
        public static final int actions = 2131296324;
        public static final int action_divider = 2131296281;
        public static final int line1 = 2131296925;
        public static final int status_bar_latest_event_content = 2131297256;

        public static final int dialog_recorder_layout = 2131296508;
        public static final int dialog_recorder_anim = 2131296505;
        public static final int dialog_recorder_image = 2131296507;
        public static final int dialog_recorder_text = 2131296509;
        public static final int dialog_recorder_text_count = 2131296510;
        public static final int dialog_recorder_content = 2131296506;

        public static final int customer_chat_item_time = 2131296465;
        public static final int customer_chat_item_text = 2131296464;
        public static final int customer_chat_item_content = 2131296457;
        public static final int customer_chat_item_audio = 2131296452;
        public static final int customer_chat_item_fail = 2131296458;
        public static final int customer_chat_item_audio_layout = 2131296454;
        public static final int customer_chat_item_image_loading = 2131296460;
        public static final int customer_chat_item_loading = 2131296461;
        public static final int customer_chat_item_name = 2131296462;
        public static final int customer_chat_item_avatar = 2131296456;
        public static final int customer_chat_item_audio_length = 2131296455;
        public static final int customer_chat_item_image = 2131296459;
        public static final int customer_chat_item_status = 2131296463;
        public static final int customer_chat_item_audio_bg = 2131296453;
        public static final int customer_chat_item_video = 2131296466;
        public static final int customer_chat_item = 2131296451;

        public static final int face_indicator = 2131296573;
        public static final int face_item = 2131296574;
        public static final int face_viewPager = 2131296575;

        public static final int textview_toast_msg = 2131297703;
    }
}
