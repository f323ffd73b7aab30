package com.bitmovin.player.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int initialize_player = 2130968901;
        public static final int playback_isAutoPlay = 2130969069;
        public static final int playback_isMuted = 2130969070;
        public static final int playback_isTimeShiftEnabled = 2130969071;
        public static final int style_playerUiCss = 2130969178;
        public static final int style_playerUiJs = 2130969179;
        public static final int style_supplementalPlayerUiCss = 2130969180;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int bitmovin_notification_replay = 2131230799;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ll_container = 2131362083;
        public static final int media_route_menu_item = 2131362092;

        private id() {
        }
    }

    public static final class layout {
        public static final int fragment_bitmovin_player = 2131558449;

        private layout() {
        }
    }

    public static final class menu {
        public static final int expanded_controller = 2131623936;

        private menu() {
        }
    }

    public static final class plurals {
        public static final int item = 2131755010;

        private plurals() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886110;
        public static final int bitmovin_controls_replay_description = 2131886114;
        public static final int dead_lock = 2131886165;
        public static final int downloading = 2131886169;
        public static final int drm_general = 2131886170;
        public static final int drm_key_expired = 2131886171;
        public static final int drm_request_failed = 2131886172;
        public static final int drm_security_level_enforcement_failed = 2131886173;
        public static final int drm_unsupported = 2131886174;
        public static final int file_access_denied = 2131886239;
        public static final int finished = 2131886240;
        public static final int folder_locked = 2131886242;
        public static final int license_authentication_failed = 2131886257;
        public static final int license_key_not_found = 2131886258;
        public static final int media_route_menu_title = 2131886259;
        public static final int metadata_parsing_failed = 2131886260;
        public static final int no_options_available = 2131886261;
        public static final int offline_channel_name = 2131886263;
        public static final int offline_download_failed = 2131886264;
        public static final int offline_general_error = 2131886265;
        public static final int offline_general_warning = 2131886266;
        public static final int offline_insufficient_storage = 2131886267;
        public static final int pending = 2131886268;
        public static final int player_general_error = 2131886269;
        public static final int player_general_warning = 2131886270;
        public static final int remote_device = 2131886273;
        public static final int source_general_error = 2131886275;
        public static final int subtitle_loading_failed = 2131886277;
        public static final int subtitle_parsing_failed = 2131886278;
        public static final int thumbnail_loading_failed = 2131886280;
        public static final int thumbnail_parsing_failed = 2131886281;
        public static final int unsupported_codec_or_format = 2131886282;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] PlayerView = {2130968616, 2130968617, 2130968633, 2130968638, 2130968648, 2130968655, 2130968656, 2130968665, 2130968767, 2130968786, 2130968880, 2130968881, 2130968901, 2130968905, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969112, 2130969113, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969146, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969178, 2130969179, 2130969180, 2130969191, 2130969238, 2130969259, 2130969272, 2130969276, 2130969277};
        public static final int PlayerView_ad_marker_color = 0;
        public static final int PlayerView_ad_marker_width = 1;
        public static final int PlayerView_animation_enabled = 2;
        public static final int PlayerView_artwork_display_mode = 3;
        public static final int PlayerView_auto_show = 4;
        public static final int PlayerView_bar_gravity = 5;
        public static final int PlayerView_bar_height = 6;
        public static final int PlayerView_buffered_color = 7;
        public static final int PlayerView_controller_layout_id = 8;
        public static final int PlayerView_default_artwork = 9;
        public static final int PlayerView_hide_during_ads = 10;
        public static final int PlayerView_hide_on_touch = 11;
        public static final int PlayerView_initialize_player = 12;
        public static final int PlayerView_keep_content_on_player_reset = 13;
        public static final int PlayerView_playback_isAutoPlay = 14;
        public static final int PlayerView_playback_isMuted = 15;
        public static final int PlayerView_playback_isTimeShiftEnabled = 16;
        public static final int PlayerView_played_ad_marker_color = 17;
        public static final int PlayerView_played_color = 18;
        public static final int PlayerView_player_layout_id = 19;
        public static final int PlayerView_repeat_toggle_modes = 20;
        public static final int PlayerView_resize_mode = 21;
        public static final int PlayerView_scrubber_color = 22;
        public static final int PlayerView_scrubber_disabled_size = 23;
        public static final int PlayerView_scrubber_dragged_size = 24;
        public static final int PlayerView_scrubber_drawable = 25;
        public static final int PlayerView_scrubber_enabled_size = 26;
        public static final int PlayerView_show_buffering = 27;
        public static final int PlayerView_show_shuffle_button = 28;
        public static final int PlayerView_show_subtitle_button = 29;
        public static final int PlayerView_show_timeout = 30;
        public static final int PlayerView_show_vr_button = 31;
        public static final int PlayerView_shutter_background_color = 32;
        public static final int PlayerView_style_playerUiCss = 33;
        public static final int PlayerView_style_playerUiJs = 34;
        public static final int PlayerView_style_supplementalPlayerUiCss = 35;
        public static final int PlayerView_surface_type = 36;
        public static final int PlayerView_time_bar_min_update_interval = 37;
        public static final int PlayerView_touch_target_height = 38;
        public static final int PlayerView_unplayed_color = 39;
        public static final int PlayerView_use_artwork = 40;
        public static final int PlayerView_use_controller = 41;

        private styleable() {
        }
    }
}
