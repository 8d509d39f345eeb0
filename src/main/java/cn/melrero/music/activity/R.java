package cn.melrero.music.activity;

public final class R {
    public static final class attr {
        public static final int adType = 0x7f010004;
        public static final int backgroundColor = 0x7f010000;
        public static final int refreshInterval = 0x7f010003;

        public static final int testing = 0x7f010002;
        public static final int textColor = 0x7f010001;
    }

    public static final class drawable {
        public static final int arrow = 0x7f020000;
        public static final int bg = 0x7f020001;
        public static final int bg_notice = 0x7f020002;
        public static final int bg_title = 0x7f020003;
        public static final int cd_cover = 0x7f020004;
        public static final int cover_bg = 0x7f020005;
        public static final int cover_default = 0x7f020006;
        public static final int deep_grey = 0x7f020055;
        public static final int divider = 0x7f020007;
        public static final int gradient_reflect = 0x7f020008;
        public static final int home_logo = 0x7f020009;
        public static final int icon = 0x7f02000a;
        public static final int icon_32 = 0x7f02000b;
        public static final int icon_artist_with_text = 0x7f02000c;
        public static final int icon_artist_with_text_onpress = 0x7f02000d;
        public static final int icon_cancel = 0x7f02000e;
        public static final int icon_cancel_all = 0x7f02000f;
        public static final int icon_cancel_all_onpress = 0x7f020010;
        public static final int icon_canceled = 0x7f020011;
        public static final int icon_circle = 0x7f020012;
        public static final int icon_download = 0x7f020013;
        public static final int icon_download_all = 0x7f020014;
        public static final int icon_download_all_onpress = 0x7f020015;
        public static final int icon_download_onpress = 0x7f020016;
        public static final int icon_download_pause = 0x7f020017;
        public static final int icon_download_pause_onpress = 0x7f020018;
        public static final int icon_download_play = 0x7f020019;
        public static final int icon_download_play_onpress = 0x7f02001a;
        public static final int icon_download_with_text = 0x7f02001b;
        public static final int icon_download_with_text_onpress = 0x7f02001c;
        public static final int icon_downloaded = 0x7f02001d;
        public static final int icon_menu_artist = 0x7f02001e;
        public static final int icon_menu_download = 0x7f02001f;
        public static final int icon_menu_search = 0x7f020020;
        public static final int icon_menu_setting = 0x7f020021;
        public static final int icon_menu_top = 0x7f020022;
        public static final int icon_new_with_text = 0x7f020023;
        public static final int icon_new_with_text_onpress = 0x7f020024;
        public static final int icon_ok = 0x7f020025;
        public static final int icon_pause = 0x7f020026;
        public static final int icon_paused = 0x7f020027;
        public static final int icon_play = 0x7f020028;
        public static final int icon_played = 0x7f020029;
        public static final int icon_refresh = 0x7f02002a;
        public static final int icon_search_no_circle = 0x7f02002b;
        public static final int icon_search_no_circle_onpress = 0x7f02002c;
        public static final int icon_search_with_text = 0x7f02002d;
        public static final int icon_search_with_text_onpress = 0x7f02002e;
        public static final int icon_top_with_text = 0x7f02002f;
        public static final int icon_top_with_text_onpress = 0x7f020030;
        public static final int imagebutton_artist_with_text = 0x7f020031;
        public static final int imagebutton_cancel_all = 0x7f020032;
        public static final int imagebutton_cancel_without_text = 0x7f020033;
        public static final int imagebutton_download_all = 0x7f020034;
        public static final int imagebutton_download_pause = 0x7f020035;
        public static final int imagebutton_download_play = 0x7f020036;
        public static final int imagebutton_download_with_text = 0x7f020037;
        public static final int imagebutton_download_without_text = 0x7f020038;
        public static final int imagebutton_new_with_text = 0x7f020039;
        public static final int imagebutton_pause_without_text = 0x7f02003a;
        public static final int imagebutton_play_next = 0x7f02003b;
        public static final int imagebutton_play_prev = 0x7f02003c;
        public static final int imagebutton_search_no_text = 0x7f02003d;
        public static final int imagebutton_search_with_text = 0x7f02003e;
        public static final int imagebutton_top_with_text = 0x7f02003f;
        public static final int item_selected = 0x7f020040;
        public static final int light_blue = 0x7f020054;
        public static final int list_normal = 0x7f020041;
        public static final int player_back_background = 0x7f020042;
        public static final int player_next = 0x7f020043;
        public static final int player_next_light = 0x7f020044;
        public static final int player_pause_light = 0x7f020045;
        public static final int player_play_light = 0x7f020046;
        public static final int player_prev = 0x7f020047;
        public static final int player_prev_light = 0x7f020048;
        public static final int player_repeat = 0x7f020049;
        public static final int player_repeat_all = 0x7f02004a;
        public static final int player_repeat_all_off = 0x7f02004b;
        public static final int player_shuffle_light = 0x7f02004c;
        public static final int player_shuffle_off = 0x7f02004d;
        public static final int progress_bar = 0x7f02004e;
        public static final int progress_dotted = 0x7f02004f;
        public static final int thumb = 0x7f020050;
        public static final int thumb_light = 0x7f020051;
        public static final int timeline_bkg = 0x7f020052;
        public static final int timeline_frg = 0x7f020053;
    }

    public static final class string {
        public static final int add_to_download_list_complete = 0x7f060007;
        public static final int app_name = 0x7f060000;
        public static final int cancel = 0x7f06000d;
        public static final int cancel_shuffle = 0x7f06001c;
        public static final int cansel_repeat = 0x7f06001e;
        public static final int common_error = 0x7f060002;
        public static final int download = 0x7f06000f;
        public static final int download_progress_notification = 0x7f060004;
        public static final int downloaded_list = 0x7f060021;
        public static final int downloading_list = 0x7f060020;
        public static final int exit_confrim = 0x7f060022;
        public static final int have_no_found_search_result = 0x7f060016;
        public static final int item = 0x7f060015;
        public static final int loading_data = 0x7f060006;
        public static final int local_manager = 0x7f06000a;
        public static final int must_be_download = 0x7f060013;
        public static final int must_be_selected_to_download = 0x7f060008;
        public static final int must_be_selected_to_remove = 0x7f060009;
        public static final int network_error = 0x7f060001;
        public static final int network_not_fit = 0x7f060003;
        public static final int next = 0x7f060017;
        public static final int ok = 0x7f06000e;
        public static final int pause = 0x7f060019;
        public static final int play = 0x7f060012;
        public static final int prev = 0x7f060018;
        public static final int remove = 0x7f060010;
        public static final int remove_complete = 0x7f060011;
        public static final int selected = 0x7f060014;
        public static final int setting = 0x7f06000b;
        public static final int shuffle = 0x7f06001b;
        public static final int stop = 0x7f06001a;
        public static final int top_title = 0x7f060005;
        public static final int repeat = 0x7f06001d;
        public static final int repeat_one = 0x7f06001f;
        public static final int retry = 0x7f06000c;
    }

    public static final class style {
        public static final int Theme = 0x7f070000;
        public static final int Widget_ListView = 0x7f070001;
    }
    
    public static final class id {
        public static final int AlbumCover = 0x7f090013;
        public static final int AlbumList = 0x7f090000;
        public static final int AlbumName = 0x7f090014;
        public static final int ArtistName = 0x7f09000b;
        public static final int ArtistTextView = 0x7f090025;
        public static final int ButtonMyDownloaded = 0x7f090006;
        public static final int CancelALL = 0x7f090003;
        public static final int CoverImageView = 0x7f09002b;
        public static final int CoverLayout = 0x7f090022;
        public static final int CurrentTimeTextView = 0x7f090028;
        public static final int Download = 0x7f090018;
        public static final int DownloadALL = 0x7f090019;
        public static final int DownloadCancel = 0x7f09000e;
        public static final int DownloadList = 0x7f090005;
        public static final int DownloadPause = 0x7f090007;
        public static final int DownloadPlay = 0x7f090008;
        public static final int FourWayMediaLayout = 0x7f090021;
        public static final int ImageButtonArtist = 0x7f090011;
        public static final int ImageButtonDownload = 0x7f090012;
        public static final int ImageButtonSearch = 0x7f090010;
        public static final int ImageButtonTop = 0x7f09000f;
        public static final int Keyword = 0x7f090031;
        public static final int LocalList = 0x7f09001b;
        public static final int LvSearchResult = 0x7f090032;
        public static final int MediaLayout = 0x7f09002d;
        public static final int MenuLocal = 0x7f090036;
        public static final int MenuSetting = 0x7f090035;
        public static final int NextImageButton = 0x7f090030;
        public static final int Notice = 0x7f090004;
        public static final int NoticeTitle = 0x7f09001a;
        public static final int NotificationCurrentProgress = 0x7f09001f;
        public static final int NotificationIcon = 0x7f09001c;
        public static final int NotificationProgress = 0x7f09001e;
        public static final int NotificationText = 0x7f09001d;
        public static final int Oid = 0x7f090009;
        public static final int Play = 0x7f090017;
        public static final int PlayImageButton = 0x7f09002e;
        public static final int PrevImageButton = 0x7f09002f;
        public static final int ProgressBar = 0x7f09000c;
        public static final int ReflectShade = 0x7f09002c;
        public static final int RepeatImageButton = 0x7f090027;
        public static final int SeekBar = 0x7f09002a;
        public static final int SelectAll = 0x7f090001;
        public static final int SelectItem = 0x7f090016;
        public static final int ShortDescription = 0x7f090015;
        public static final int ShuffleImageButton = 0x7f090023;
        public static final int SongName = 0x7f09000a;
        public static final int SongTextView = 0x7f090026;
        public static final int Speed = 0x7f09000d;
        public static final int TextBar = 0x7f090024;
        public static final int Title = 0x7f090002;
        public static final int TopBar = 0x7f090020;
        public static final int TopList = 0x7f090033;
        public static final int TotalTimeTextView = 0x7f090029;
        public static final int menuGroup_Main = 0x7f090034;
        public static final int menu_download_item = 0x7f090038;
        public static final int menu_play_item = 0x7f090037;
    }

    public static final class layout {
        public static final int album = 0x7f030000;
        public static final int cancel_list_title_with_extras = 0x7f030001;
        public static final int download = 0x7f030002;
        public static final int download_list_title_with_extras = 0x7f030003;
        public static final int download_song_item = 0x7f030004;
        public static final int home = 0x7f030005;
        public static final int list_album = 0x7f030006;
        public static final int list_item = 0x7f030007;
        public static final int list_song_item = 0x7f030008;
        public static final int list_title = 0x7f030009;
        public static final int list_title_with_extras = 0x7f03000a;
        public static final int local = 0x7f03000b;
        public static final int notification = 0x7f03000c;
        public static final int player = 0x7f03000d;
        public static final int search = 0x7f03000e;
        public static final int search_result = 0x7f03000f;
        public static final int top = 0x7f030010;
    }
    
    public static final class menu {
        public static final int menu = 0x7f080000;
        public static final int song_item_menu = 0x7f080001;

    }
    
    public static final class raw {
        public static final int artist_category = 0x7f050000;
        public static final int artists_1 = 0x7f050001;
        public static final int artists_10 = 0x7f050002;
        public static final int artists_11 = 0x7f050003;
        public static final int artists_12 = 0x7f050004;
        public static final int artists_2 = 0x7f050005;
        public static final int artists_3 = 0x7f050006;
        public static final int artists_4 = 0x7f050007;
        public static final int artists_5 = 0x7f050008;
        public static final int artists_6 = 0x7f050009;
        public static final int artists_7 = 0x7f05000a;
        public static final int artists_8 = 0x7f05000b;
        public static final int artists_9 = 0x7f05000c;
        public static final int top = 0x7f05000d;
    }

    public static final class styleable {
        public static final int com_wooboo_adlib_android_WoobooAdView_adType = 4;
        public static final int com_wooboo_adlib_android_WoobooAdView_backgroundColor = 0;
        public static final int com_wooboo_adlib_android_WoobooAdView_refreshInterval = 3;
        public static final int com_wooboo_adlib_android_WoobooAdView_testing = 2;
        public static final int com_wooboo_adlib_android_WoobooAdView_textColor = 1;

        public static final int[] com_wooboo_adlib_android_WoobooAdView = {
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
        };
    }
    
    public static final class xml {
        public static final int local_list = 0x7f040000;
        public static final int setting = 0x7f040001;
    }
}
