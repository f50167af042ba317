package com.priverel.slushatelonline.core;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int nameInputLayout = 2131231085;
        public static int nameInput = 2131231084;
        public static int nameError = 2131231083;
        public static int nameContinueButton = 2131231082;
        public static int nameSubtitle = 2131231086;
        public static int nameTitle = 2131231087;

        public static int dot1 = 2131230901;
        public static int dot2 = 2131230902;
        public static int dot3 = 2131230903;
        public static int dot4 = 2131230904;
        public static int pinError = 2131231152;
        public static int pinLogo = 2131231153;
        public static int pinSecondary = 2131231154;
        public static int pinSubtitle = 2131231155;
        public static int pinTitle = 2131231156;

        public static int key1 = 2131230994;
        public static int key2 = 2131230995;
        public static int key3 = 2131230996;
        public static int key4 = 2131230997;
        public static int key5 = 2131230998;
        public static int key6 = 2131230999;
        public static int key7 = 2131231000;
        public static int key8 = 2131231001;
        public static int key9 = 2131231002;
        public static int key0 = 2131230993;
        public static int keyBackspace = 2131231003;
        public static int keypad = 2131231004;

        public static int termsCheckbox = 2131231270;
        public static int termsLinks = 2131231272;
        public static int termsContinue = 2131231271;
    }

    public static final class layout {
        private layout() {}

        public static int activity_name = 2131427360;
        public static int activity_pin = 2131427361;
        public static int activity_terms = 2131427362;
    }

    public static final class string {
        private string() {}

        public static int name_title = 2131755248;
        public static int name_subtitle = 2131755247;
        public static int name_hint = 2131755246;
        public static int name_continue = 2131755244;
        public static int name_empty = 2131755245;

        public static int pin_enter_title = 2131755270;
        public static int pin_enter_subtitle = 2131755269;
        public static int pin_hint = 2131755271;

        public static int pin_set_title = 2131755276;
        public static int pin_set_subtitle = 2131755275;
        public static int pin_confirm_subtitle = 2131755265;
        public static int pin_mismatch = 2131755273;

        public static int pin_use_email = 2131755280;

        public static int pin_backspace = 2131755263;
        public static int pin_change = 2131755264;
        public static int pin_continue = 2131755266;
        public static int pin_disable = 2131755267;
        public static int pin_disabled = 2131755268;
        public static int pin_logo_desc = 2131755272;
        public static int pin_saved = 2131755274;
        public static int pin_settings_off = 2131755277;
        public static int pin_settings_on = 2131755278;
        public static int pin_settings_title = 2131755279;
        public static int pin_wrong = 2131755281;

        public static int terms_title = 2131755313;
        public static int terms_subtitle = 2131755311;
        public static int terms_links = 2131755310;
        public static int terms_accept_checkbox = 2131755308;
        public static int terms_continue = 2131755309;
        public static int terms_summary = 2131755312;
    }

    public static final class drawable {
        private drawable() {}

        public static int pin_dot_empty = 2131165482;
        public static int pin_dot_filled = 2131165483;
        public static int pin_key_bg = 2131165484;
        public static int pin_logo = 2131165485;
        public static int pin_logo_bg = 2131165486;
        public static int ic_backspace = 2131165322;
    }

    public static final class xml {
        private xml() {}
        public static int update_paths = 2131951623;
    }

    public static final class color {
        private color() {}

        public static int cream_bg = 2131034165;
        public static int text_muted = 2131035081;
        public static int line_soft = 2131034216;
        public static int error_red = 2131034210;
        public static int white = 2131035084;
        public static int text_main = 2131035080;
    }

    public static final class style {
        private style() {}

        public static int PinKey = 2131820890;
        public static int Theme_Slushatelonline = 2131821400;
    }
}
