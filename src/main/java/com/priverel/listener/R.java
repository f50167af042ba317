package com.priverel.listener;

public final class R {
    private R() {
    }

    public static final class color {
        public static int brand_on_primary = 2131034145;
        public static int brand_on_secondary = 2131034146;
        public static int brand_primary = 2131034147;
        public static int brand_primary_dark = 2131034148;
        public static int brand_secondary = 2131034149;
        public static int card_white = 2131034160;
        public static int cream_bg = 2131034165;
        public static int error_red = 2131034210;
        public static int green_ok = 2131034213;
        public static int splash_bg = 2131035073;
        public static int text_main = 2131035080;
        public static int text_muted = 2131035081;
        public static int white = 2131035084;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165334;
        public static int ic_launcher_foreground = 2131165335;
        public static int ic_status_call = 2131165345;
        public static int info_banner_bg = 2131165347;
        public static int logo_badge_bg = 2131165348;
        public static int logo_splash = 2131165349;

        private drawable() {
        }
    }

    public static final class id {
        public static int aboutInput = 2131230734;
        public static int acceptButton = 2131230737;
        public static int ageInput = 2131230795;
        public static int balanceAvailable = 2131230816;
        public static int balanceChip = 2131230817;
        public static int balanceEarned = 2131230818;
        public static int balanceWithdrawn = 2131230819;
        public static int bottomNav = 2131230828;
        public static int callerAvatar = 2131230836;
        public static int callerNameText = 2131230837;
        public static int changeEmailButton = 2131230848;
        public static int codeInput = 2131230858;
        public static int codeLayout = 2131230859;
        public static int codeSentText = 2131230860;
        public static int declineButton = 2131230881;
        public static int deleteAccountButton = 2131230884;
        public static int durationTimer = 2131230914;
        public static int emailInput = 2131230923;
        public static int emailLayout = 2131230924;
        public static int emailText = 2131230925;
        public static int endCallButton = 2131230928;
        public static int errorText = 2131230933;
        public static int greetingText = 2131230960;
        public static int holdButton = 2131230969;
        public static int homePage = 2131230972;
        public static int logoImage = 2131231015;
        public static int logoutButton = 2131231016;
        public static int muteButton = 2131231081;
        public static int nameInput = 2131231084;
        public static int nav_home = 2131231088;
        public static int nav_profile = 2131231089;
        public static int nav_stats = 2131231090;
        public static int nav_wallet = 2131231091;
        public static int payoutsContainer = 2131231147;
        public static int payoutsEmpty = 2131231148;
        public static int primaryButton = 2131231160;
        public static int profilePage = 2131231161;
        public static int recentCallsContainer = 2131231167;
        public static int resendButton = 2131231170;
        public static int reviewsContainer = 2131231173;
        public static int reviewsEmpty = 2131231174;
        public static int saveProfileButton = 2131231181;
        public static int speakerButton = 2131231221;
        public static int statsCalls = 2131231241;
        public static int statsEmpty = 2131231242;
        public static int statsMinutes = 2131231243;
        public static int statsPage = 2131231244;
        public static int statsRating = 2131231245;
        public static int statusDot = 2131231246;
        public static int statusText = 2131231247;
        public static int subtitleText = 2131231252;
        public static int titleText = 2131231292;
        public static int toggleStatusButton = 2131231295;
        public static int updateButton = 2131231315;
        public static int updateCard = 2131231316;
        public static int updateNotes = 2131231317;
        public static int updateTitle = 2131231318;
        public static int versionText = 2131231320;
        public static int walletPage = 2131231332;
        public static int withdrawAmount = 2131231336;
        public static int withdrawButton = 2131231337;
        public static int withdrawCard = 2131231338;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_active_call = 2131427356;
        public static int activity_home = 2131427357;
        public static int activity_incoming_call = 2131427358;
        public static int activity_main = 2131427359;
        public static int dialog_withdraw = 2131427379;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_listener = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int app_version = 2131755037;
        public static int avatar_failed = 2131755039;
        public static int avatar_picker_unavailable = 2131755040;
        public static int avatar_saved = 2131755041;
        public static int balance_available = 2131755042;
        public static int balance_earned = 2131755043;
        public static int balance_rub = 2131755044;
        public static int balance_title = 2131755045;
        public static int balance_withdrawn = 2131755046;
        public static int brand_name = 2131755058;
        public static int call_active = 2131755059;
        public static int call_connection_lost = 2131755060;
        public static int call_end_button = 2131755061;
        public static int call_ended = 2131755062;
        public static int call_hold = 2131755063;
        public static int call_hold_on = 2131755064;
        public static int call_mute = 2131755065;
        public static int call_mute_on = 2131755066;
        public static int call_speaker = 2131755074;
        public static int cd_hold = 2131755075;
        public static int cd_mute = 2131755076;
        public static int cd_speaker = 2131755077;
        public static int delete_account = 2131755082;
        public static int delete_account_confirm_text = 2131755083;
        public static int delete_account_confirm_title = 2131755084;
        public static int delete_account_done = 2131755085;
        public static int delete_account_no = 2131755086;
        public static int delete_account_yes = 2131755087;
        public static int greeting = 2131755093;
        public static int home_title = 2131755095;
        public static int incoming_accept = 2131755097;
        public static int incoming_calls_channel = 2131755098;
        public static int incoming_countdown = 2131755099;
        public static int incoming_decline = 2131755100;
        public static int incoming_ended = 2131755101;
        public static int incoming_from = 2131755102;
        public static int incoming_hint_text = 2131755103;
        public static int incoming_hint_title = 2131755104;
        public static int incoming_missed = 2131755105;
        public static int incoming_title = 2131755106;
        public static int login_button = 2131755108;
        public static int login_change_email = 2131755109;
        public static int login_code_hint = 2131755110;
        public static int login_code_sent = 2131755111;
        public static int login_email_hint = 2131755112;
        public static int login_error = 2131755113;
        public static int login_name_hint = 2131755114;
        public static int login_resend = 2131755115;
        public static int login_resend_now = 2131755116;
        public static int login_subtitle = 2131755117;
        public static int login_title = 2131755118;
        public static int login_verify_button = 2131755119;
        public static int logout = 2131755120;
        public static int logout_confirm_text = 2131755121;
        public static int logout_confirm_title = 2131755122;
        public static int logout_yes = 2131755123;
        public static int mic_permission_needed = 2131755170;
        public static int minutes_chip = 2131755171;
        public static int nav_home = 2131755249;
        public static int nav_profile = 2131755250;
        public static int nav_stats = 2131755253;
        public static int nav_wallet = 2131755254;
        public static int payout_row = 2131755260;
        public static int payout_status_paid = 2131755261;
        public static int payout_status_pending = 2131755262;
        public static int profile_about_hint = 2131755282;
        public static int profile_age_hint = 2131755283;
        public static int profile_name_hint = 2131755284;
        public static int profile_save = 2131755285;
        public static int profile_saved = 2131755286;
        public static int profile_section_title = 2131755287;
        public static int stats_call_row = 2131755294;
        public static int stats_empty = 2131755295;
        public static int stats_no_reviews = 2131755296;
        public static int stats_rating = 2131755297;
        public static int stats_recent_calls = 2131755298;
        public static int stats_recent_reviews = 2131755299;
        public static int stats_review_row = 2131755300;
        public static int stats_title = 2131755301;
        public static int stats_total_calls = 2131755302;
        public static int stats_total_minutes = 2131755303;
        public static int status_offline = 2131755305;
        public static int status_online = 2131755306;
        public static int status_reconnecting = 2131755307;
        public static int toggle_go_offline = 2131755314;
        public static int toggle_go_online = 2131755315;
        public static int update_available = 2131755316;
        public static int update_button = 2131755317;
        public static int update_downloading = 2131755318;
        public static int update_failed = 2131755319;
        public static int withdraw_amount_hint = 2131755320;
        public static int withdraw_button = 2131755321;
        public static int withdraw_card_hint = 2131755322;
        public static int withdraw_history = 2131755323;
        public static int withdraw_history_empty = 2131755324;
        public static int withdraw_note = 2131755325;
        public static int withdraw_submit = 2131755326;
        public static int withdraw_title = 2131755327;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Slushatelonline = 2131821400;
        public static int Theme_Slushatelonline_Starting = 2131821401;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}
