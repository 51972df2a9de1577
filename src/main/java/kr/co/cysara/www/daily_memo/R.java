package kr.co.cysara.www.daily_memo;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int baseline_add_comment_24 = 2131230983;
        public static final int baseline_arrow_left_24 = 2131230984;
        public static final int baseline_arrow_right_24 = 2131230985;
        public static final int baseline_bug_report_24 = 2131230986;
        public static final int baseline_delete_24 = 2131230987;
        public static final int baseline_document_scanner_24 = 2131230988;
        public static final int baseline_edit_24 = 2131230989;
        public static final int baseline_filter_1_24 = 2131230990;
        public static final int baseline_filter_2_24 = 2131230991;
        public static final int baseline_filter_4_24 = 2131230992;
        public static final int baseline_live_tv_24 = 2131230993;
        public static final int baseline_monetization_on_24 = 2131230994;
        public static final int baseline_payment_24 = 2131230995;
        public static final int baseline_photo_24 = 2131230996;
        public static final int baseline_photo_and_text_24 = 2131230997;
        public static final int baseline_photo_camera_black_24 = 2131230998;
        public static final int baseline_push_pin_24 = 2131230999;
        public static final int baseline_push_pin_outline_24 = 2131231000;
        public static final int baseline_question_answer_24 = 2131231001;
        public static final int baseline_rate_review_24 = 2131231002;
        public static final int baseline_save_24 = 2131231003;
        public static final int baseline_search_24 = 2131231004;
        public static final int baseline_security_24 = 2131231005;
        public static final int baseline_share_24 = 2131231006;
        public static final int baseline_text_fields_24 = 2131231007;
        public static final int baseline_today_24 = 2131231008;
        public static final int baseline_zoom_out_map_24 = 2131231009;
        public static final int btn_close_selector = 2131231014;
        public static final int btn_home_selector = 2131231015;
        public static final int btn_search_selector = 2131231020;
        public static final int btn_search_selector2 = 2131231021;
        public static final int btn_setting_selector = 2131231022;
        public static final int button_basic = 2131231023;
        public static final int cardview_background = 2131231024;
        public static final int cardview_background2 = 2131231025;
        public static final int circle_basic = 2131231026;
        public static final int dialog_background = 2131231051;
        public static final int ic_add_black_24dp = 2131231054;
        public static final int ic_baseline_clear_black_24 = 2131231056;
        public static final int ic_baseline_clear_white_24 = 2131231057;
        public static final int ic_baseline_search_black_24 = 2131231058;
        public static final int ic_baseline_search_gray_24 = 2131231059;
        public static final int ic_baseline_search_white_24 = 2131231060;
        public static final int ic_cloud_download_black_24dp = 2131231069;
        public static final int ic_cloud_upload_black_24dp = 2131231070;
        public static final int ic_edit = 2131231071;
        public static final int ic_home_gray_24dp = 2131231072;
        public static final int ic_home_white_24dp = 2131231073;
        public static final int ic_launcher_background = 2131231075;
        public static final int ic_launcher_foreground = 2131231076;
        public static final int ic_settings_gray_24dp = 2131231088;
        public static final int ic_settings_white_24dp = 2131231089;
        public static final int ic_view = 2131231090;
        public static final int ic_view_icon = 2131231091;
        public static final int item_selector = 2131231093;
        public static final int memo_background = 2131231117;
        public static final int memo_background2 = 2131231118;
        public static final int purchase = 2131231172;
        public static final int rectangle_selected_day = 2131231173;
        public static final int rectangle_today = 2131231174;
        public static final int rounded_button_background = 2131231175;
        public static final int rounded_button_color = 2131231176;
        public static final int rounded_button_white = 2131231177;
        public static final int signout = 2131231178;

        private drawable() {
        }
    }

    public static final class string {
        public static final int admob_app_id = 2131951643;
        public static final int admob_banner1_ad_unit_id = 2131951644;
        public static final int admob_banner2_ad_unit_id = 2131951645;
        public static final int admob_banner3_ad_unit_id = 2131951646;
        public static final int admob_reward1_ad_unit_id = 2131951647;
        public static final int app_name = 2131951705;
        public static final int applovin_sdk_key = 2131951716;
        public static final int com_crashlytics_android_build_id = 2131951737;
        public static final int default_web_client_id = 2131951757;
        public static final int gcm_defaultSenderId = 2131951766;
        public static final int google_api_key = 2131951767;
        public static final int google_app_id = 2131951768;
        public static final int google_crash_reporting_api_key = 2131951769;
        public static final int google_storage_bucket = 2131951770;
        public static final int license_text = 2131951774;
        public static final int menu_tutorial = 2131951813;
        public static final int multi_camera = 2131951876;
        public static final int multi_canceled = 2131951877;
        public static final int multi_delete = 2131951878;
        public static final int multi_download = 2131951879;
        public static final int multi_download_message = 2131951880;
        public static final int multi_download_success = 2131951881;
        public static final int multi_gallery = 2131951882;
        public static final int multi_import_image = 2131951883;
        public static final int multi_import_image_and_text = 2131951884;
        public static final int multi_import_ocr_image = 2131951885;
        public static final int multi_license = 2131951886;
        public static final int multi_loading = 2131951887;
        public static final int multi_login_need_message = 2131951888;
        public static final int multi_memo = 2131951889;
        public static final int multi_memo_remain = 2131951890;
        public static final int multi_no = 2131951891;
        public static final int multi_no_credit = 2131951892;
        public static final int multi_no_credit_message = 2131951893;
        public static final int multi_privacy_policy = 2131951894;
        public static final int multi_purchase = 2131951895;
        public static final int multi_purchase_user = 2131951896;
        public static final int multi_qna = 2131951897;
        public static final int multi_report_bug = 2131951898;
        public static final int multi_request = 2131951899;
        public static final int multi_review_app = 2131951900;
        public static final int multi_search = 2131951901;
        public static final int multi_search_result = 2131951902;
        public static final int multi_setting = 2131951903;
        public static final int multi_setting_login = 2131951904;
        public static final int multi_share_app = 2131951905;
        public static final int multi_show_ads = 2131951906;
        public static final int multi_show_ads_message = 2131951907;
        public static final int multi_thanks_for_purchase = 2131951908;
        public static final int multi_today = 2131951909;
        public static final int multi_upgrade = 2131951910;
        public static final int multi_upload = 2131951911;
        public static final int multi_upload_message = 2131951912;
        public static final int multi_upload_success = 2131951913;
        public static final int multi_yes = 2131951914;
        public static final int pangle_app_id = 2131951930;
        public static final int project_id = 2131951937;

        private string() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132148224;
        public static final int data_extraction_rules = 2132148225;
        public static final int filepaths = 2132148226;

        private xml() {
        }
    }

    public static final class id {
        public static final int ad_view_container_editor = 2131361868;
        public static final int ad_view_container_home = 2131361869;
        public static final int ad_view_container_main = 2131361870;
        public static final int ad_view_container_search = 2131361871;
        public static final int ad_view_container_setting = 2131361872;
        public static final int ad_view_container_view = 2131361873;
        public static final int btnPurchase = 2131361977;
        public static final int btn_camera = 2131361978;
        public static final int btn_clear = 2131361979;
        public static final int btn_download = 2131361980;
        public static final int btn_edit = 2131361981;
        public static final int btn_error = 2131361982;
        public static final int btn_gallery = 2131361983;
        public static final int btn_license = 2131361984;
        public static final int btn_new = 2131361985;
        public static final int btn_pin = 2131361986;
        public static final int btn_privacy = 2131361987;
        public static final int btn_purchase = 2131361988;
        public static final int btn_qna = 2131361989;
        public static final int btn_request = 2131361990;
        public static final int btn_review = 2131361991;
        public static final int btn_reward = 2131361992;
        public static final int btn_share = 2131361993;
        public static final int btn_signout = 2131361994;
        public static final int btn_today = 2131361995;
        public static final int btn_toggle = 2131361996;
        public static final int btn_upload = 2131361997;
        public static final int card_view = 2131362003;
        public static final int dialog_title = 2131362058;
        public static final int et_search = 2131362091;
        public static final int fab_camera = 2131362102;
        public static final int fab_delete = 2131362103;
        public static final int fab_edit = 2131362104;
        public static final int fab_gallery = 2131362105;
        public static final int fab_group = 2131362106;
        public static final int fab_image = 2131362107;
        public static final int fab_image_text = 2131362108;
        public static final int fab_ocr = 2131362109;
        public static final int fab_save = 2131362110;
        public static final int headerTitle = 2131362141;
        public static final int ivPremiumIcon = 2131362174;
        public static final int layout_main_frame = 2131362180;
        public static final int layout_top = 2131362183;
        public static final int license_text_view = 2131362187;
        public static final int linearlayout_toolbar = 2131362192;
        public static final int materialCalendarView = 2131362201;
        public static final int memo_count_text_view = 2131362225;
        public static final int memo_date = 2131362226;
        public static final int memo_webview = 2131362227;
        public static final int menu_bottom = 2131362228;
        public static final int menu_home = 2131362230;
        public static final int menu_search = 2131362232;
        public static final int menu_setting = 2131362233;
        public static final int nextButton = 2131362288;
        public static final int previousButton = 2131362338;
        public static final int re_memo_grid = 2131362343;
        public static final int re_memo_search_grid = 2131362344;
        public static final int result_count_text_view = 2131362348;
        public static final int search_bar = 2131362374;
        public static final int signInButton = 2131362394;
        public static final int tutorial = 2131362495;
        public static final int tv_googleID = 2131362496;
        public static final int webView = 2131362517;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_billing_manager = 2131558428;
        public static final int activity_license = 2131558429;
        public static final int activity_main = 2131558430;
        public static final int activity_memo_editor = 2131558431;
        public static final int activity_memo_editor_bak = 2131558432;
        public static final int activity_memo_view = 2131558433;
        public static final int custom_calendar_header = 2131558451;
        public static final int dialog_custom_layout = 2131558468;
        public static final int fragment_home = 2131558469;
        public static final int fragment_search = 2131558470;
        public static final int fragment_setting = 2131558471;
        public static final int loading_dialog = 2131558474;
        public static final int loading_dialog_download = 2131558475;
        public static final int memo_item = 2131558514;
        public static final int memo_item2 = 2131558515;
        public static final int memo_item_2 = 2131558516;
        public static final int memo_item_bak = 2131558517;

        private layout() {
        }
    }

    public static final class color {
        public static final int BottomNaviColor = 2131099648;
        public static final int BottomNaviIconColor = 2131099649;
        public static final int BottomNaviIconSelected = 2131099650;
        public static final int CalendarBackground = 2131099651;
        public static final int CalendarDotColor = 2131099652;
        public static final int CardViewBackground = 2131099653;
        public static final int CardViewBackgroundBottom = 2131099654;
        public static final int CommonBackground = 2131099655;
        public static final int CommonCardBackground = 2131099656;
        public static final int Day1Background = 2131099657;
        public static final int Toolbar1Background = 2131099658;
        public static final int Toolbar1TextColor = 2131099659;
        public static final int Toolbar2Background = 2131099660;
        public static final int Toolbar2TextColor = 2131099661;
        public static final int TopLine = 2131099662;
        public static final int black = 2131099726;
        public static final int colorAccent = 2131099745;
        public static final int colorPrimary = 2131099746;
        public static final int colorPrimaryDark = 2131099747;
        public static final int icon_fill = 2131099807;
        public static final int icon_fill2 = 2131099808;
        public static final int icon_tint = 2131099809;
        public static final int icon_tint2 = 2131099810;
        public static final int light_blue = 2131099811;
        public static final int line_divider_color = 2131099812;
        public static final int selected_date_background = 2131100486;
        public static final int selected_date_text = 2131100487;
        public static final int textBlack = 2131100494;
        public static final int textCommonColor = 2131100495;
        public static final int textGrayBig = 2131100496;
        public static final int textGraySmall = 2131100497;
        public static final int textOtherDate = 2131100498;
        public static final int textSpinner = 2131100499;
        public static final int textSpinnerTime = 2131100500;
        public static final int textWhiteBig = 2131100501;
        public static final int textWhiteSmall = 2131100502;
        public static final int transparent = 2131100505;
        public static final int white = 2131100585;

        private color() {
        }
    }

    public static final class menu {
        public static final int bottom_menu = 2131689472;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131755008;
        public static final int ic_launcher_foreground = 2131755009;
        public static final int ic_launcher_round = 2131755010;

        private mipmap() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2132017196;
        public static final int DefaultButtonStyle = 2132017476;
        public static final int DefaultDateTextViewStyle = 2132017477;
        public static final int DefaultHeaderViewStyle = 2132017478;
        public static final int DefaultTextViewStyle = 2132017479;
        public static final int DefaultTextViewStyleBig = 2132017480;
        public static final int DefaultWeekViewStyle = 2132017481;
        public static final int DialogButtonStyle = 2132017482;
        public static final int MenuItems = 2132017504;
        public static final int MenuItemsSelected = 2132017505;
        public static final int OutlinedButtonStyle = 2132017506;

        private style() {
        }
    }
}
