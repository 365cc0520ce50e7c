package com.yc.video;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int anim_window_enter = 2130771983;
        public static final int anim_window_exit = 2130771984;

        private anim() {
        }
    }

    public static final class attr {
        public static final int enableAudioFocus = 2130968889;
        public static final int looping = 2130969151;
        public static final int playerBackgroundColor = 2130969259;
        public static final int screenScaleType = 2130969316;

        private attr() {
        }
    }

    public static final class color {
        public static final int alpha_25_black = 2131099676;
        public static final int dialog_bg = 2131099790;
        public static final int redTab = 2131099914;
        public static final int select_change_clarity_color = 2131099925;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_change_clarity_checked = 2131230850;
        public static final int bg_change_clarity_normal = 2131230851;
        public static final int bg_radius_4 = 2131230856;
        public static final int bg_retry = 2131230857;
        public static final int ic_back_close = 2131231091;
        public static final int ic_palyer_share = 2131231112;
        public static final int ic_palyer_volume = 2131231113;
        public static final int ic_player_audio = 2131231116;
        public static final int ic_player_back = 2131231117;
        public static final int ic_player_center_start = 2131231118;
        public static final int ic_player_dl = 2131231120;
        public static final int ic_player_menu = 2131231125;
        public static final int ic_player_replay = 2131231128;
        public static final int ic_player_share = 2131231129;
        public static final int ic_player_tv = 2131231131;
        public static final int icon_action_refresh = 2131231136;
        public static final int pb_change = 2131231218;
        public static final int pb_loading_bg = 2131231219;
        public static final int pb_loading_ring = 2131231220;
        public static final int player_mask_bottom = 2131231379;
        public static final int player_mask_top = 2131231380;
        public static final int progress_bar_style = 2131231383;
        public static final int seek_progress = 2131231398;
        public static final int seek_thumb = 2131231399;
        public static final int seek_thumb_normal = 2131231400;
        public static final int seek_thumb_pressed = 2131231401;
        public static final int select_change_clarity = 2131231402;
        public static final int selector_bot_play_button = 2131231407;
        public static final int selector_full_screen_button = 2131231409;
        public static final int selector_lock_button = 2131231410;
        public static final int selector_play_button = 2131231411;
        public static final int shape_back_bg = 2131231413;
        public static final int shape_lock_bg = 2131231417;
        public static final int shape_play_bg = 2131231418;
        public static final int shape_status_view_bg = 2131231422;
        public static final int battery_10 = 2131230841;
        public static final int battery_100 = 2131230842;
        public static final int battery_20 = 2131230843;
        public static final int battery_50 = 2131230844;
        public static final int battery_80 = 2131230845;
        public static final int battery_charging = 2131230846;
        public static final int battery_full = 2131230847;
        public static final int ic_palyer_brightness = 2131231111;
        public static final int ic_player_close = 2131231119;
        public static final int ic_player_fast_forward = 2131231121;
        public static final int ic_player_fast_rewind = 2131231122;
        public static final int ic_player_lock_close = 2131231123;
        public static final int ic_player_lock_open = 2131231124;
        public static final int ic_player_open = 2131231126;
        public static final int ic_player_pause = 2131231127;
        public static final int ic_player_start = 2131231130;
        public static final int ic_player_volume_off = 2131231132;
        public static final int ic_player_volume_up = 2131231133;
        public static final int icon_pause_center = 2131231138;
        public static final int icon_play_center = 2131231139;
        public static final int shape_float_window_bg = 2131231416;

        private drawable() {
        }
    }

    public static final class id {

        public static final int ll_layout = 2131296800;
        public static final int type_16_9 = 2131297274;
        public static final int type_4_3 = 2131297275;
        public static final int type_center_crop = 2131297276;
        public static final int type_default = 2131297277;
        public static final int type_match_parent = 2131297278;
        public static final int type_original = 2131297279;
        public static final int video_player = 2131297313;
        public static final int back = 2131296376;
        public static final int battery = 2131296383;
        public static final int bottom = 2131296393;
        public static final int center_start = 2131296434;
        public static final int change_brightness = 2131296438;
        public static final int change_brightness_progress = 2131296439;
        public static final int change_position = 2131296440;
        public static final int change_position_current = 2131296441;
        public static final int change_position_progress = 2131296442;
        public static final int change_volume = 2131296443;
        public static final int change_volume_progress = 2131296444;
        public static final int clarity = 2131296457;
        public static final int complete_container = 2131296477;
        public static final int completed = 2131296478;
        public static final int desc = 2131296514;
        public static final int duration = 2131296541;
        public static final int error = 2131296557;
        public static final int fl_lock = 2131296604;
        public static final int fl_net_warning = 2131296606;
        public static final int full_screen = 2131296621;
        public static final int image = 2131296663;
        public static final int iv_audio = 2131296696;
        public static final int iv_back = 2131296698;
        public static final int iv_battery = 2131296700;
        public static final int iv_close = 2131296702;
        public static final int iv_download = 2131296705;
        public static final int iv_full_screen = 2131296708;
        public static final int iv_fullscreen = 2131296709;
        public static final int iv_hor_audio = 2131296710;
        public static final int iv_hor_tv = 2131296711;
        public static final int iv_icon = 2131296712;
        public static final int iv_lock = 2131296716;
        public static final int iv_menu = 2131296717;
        public static final int iv_play = 2131296722;
        public static final int iv_refresh = 2131296724;
        public static final int iv_replay = 2131296725;
        public static final int iv_share = 2131296727;
        public static final int iv_skip = 2131296728;
        public static final int iv_start_play = 2131296731;
        public static final int iv_stop_fullscreen = 2131296733;
        public static final int iv_thumb = 2131296736;
        public static final int length = 2131296764;
        public static final int line = 2131296767;
        public static final int ll_bottom_container = 2131296792;
        public static final int ll_center_container = 2131296793;
        public static final int ll_horizontal = 2131296798;
        public static final int ll_replay = 2131296803;
        public static final int ll_share = 2131296806;
        public static final int ll_title_container = 2131296808;
        public static final int ll_top_other = 2131296809;
        public static final int load_text = 2131296813;
        public static final int loading = 2131296814;
        public static final int lock = 2131296815;
        public static final int pb_bottom_progress = 2131296917;
        public static final int pb_loading = 2131296918;
        public static final int pb_loading_qq = 2131296919;
        public static final int pb_loading_ring = 2131296920;
        public static final int pb_play_bar = 2131296922;
        public static final int position = 2131296951;
        public static final int pro_percent = 2131296973;
        public static final int replay = 2131297007;
        public static final int restart_or_pause = 2131297008;
        public static final int retry = 2131297013;
        public static final int seek = 2131297072;
        public static final int seekBar = 2131297073;
        public static final int share = 2131297080;
        public static final int time = 2131297182;
        public static final int title = 2131297185;
        public static final int toastTextView = 2131297192;
        public static final int top = 2131297194;
        public static final int tv_clarity = 2131297229;
        public static final int tv_curr_time = 2131297233;
        public static final int tv_error = 2131297236;
        public static final int tv_message = 2131297245;
        public static final int tv_percent = 2131297247;
        public static final int tv_retry = 2131297252;
        public static final int tv_start = 2131297258;
        public static final int tv_sys_time = 2131297260;
        public static final int tv_title = 2131297264;
        public static final int tv_total_time = 2131297270;


        private id() {
        }
    }

    public static final class layout {

        public static final int old_video_player_completed = 2131493109;

        public static final int old_video_player_line = 2131493111;

        public static final int old_video_player_top = 2131493112;
        public static final int old_view_window_dialog = 2131493113;

        public static final int old_video_player_error = 2131493110;
        public static final int old_video_player_bottom = 2131493108;
        public static final int custom_video_player_change_position = 2131492955;
        public static final int custom_video_player_change_volume = 2131492956;
        public static final int custom_video_player_standard = 2131492965;
        public static final int custom_toast_view = 2131492952;
        public static final int custom_video_player_bottom = 2131492953;
        public static final int custom_video_player_change_brightness = 2131492954;
        public static final int custom_video_player_completed = 2131492957;
        public static final int custom_video_player_error = 2131492958;
        public static final int custom_video_player_float = 2131492959;
        public static final int custom_video_player_gesture = 2131492960;
        public static final int custom_video_player_live = 2131492961;
        public static final int custom_video_player_loading = 2131492962;
        public static final int custom_video_player_once_live = 2131492963;
        public static final int custom_video_player_prepare = 2131492964;
        public static final int custom_video_player_top = 2131492966;
        public static final int custom_view_guide = 2131492967;
        public static final int old_video_clarity = 2131493106;
        public static final int old_video_player = 2131493107;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755046;
        public static final int continue_play = 2131755137;
        public static final int error_message = 2131755157;
        public static final int net_wifi_tip = 2131755339;
        public static final int replay = 2131755446;
        public static final int retry = 2131755459;
        public static final int share = 2131755478;
        public static final int lock_tip = 2131755254;
        public static final int locked = 2131755255;
        public static final int unlocked = 2131755527;

        private string() {
        }
    }

    public static final class style {
        public static final int FloatWindowAnimation = 2131820822;
        public static final int dialog_change_clarity = 2131821313;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] VideoPlayer = new int[]{2130968889, 2130969151, 2130969259, 2130969316};
        public static final int VideoPlayer_enableAudioFocus = 0;
        public static final int VideoPlayer_looping = 1;
        public static final int VideoPlayer_playerBackgroundColor = 2;
        public static final int VideoPlayer_screenScaleType = 3;

        private styleable() {
        }
    }
}
