package net.gartevex.infoapp;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050001;
        public static final int green=0x7f050002;
        public static final int progress_end=0x7f050004;
        public static final int progress_start=0x7f050003;
        public static final int white=0x7f050000;
    }
    public static final class drawable {
        public static final int audio_player_stage=0x7f020000;
        public static final int cell_background_active=0x7f020001;
        public static final int cell_background_down=0x7f020002;
        public static final int cell_background_up=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int impressum=0x7f020005;
        public static final int language=0x7f020006;
        public static final int list_selector=0x7f020007;
        public static final int list_selector2=0x7f020008;
        public static final int map_description_background=0x7f020009;
        public static final int map_popup_arrow=0x7f02000a;
        public static final int pause=0x7f02000b;
        public static final int pin_red=0x7f02000c;
        public static final int play=0x7f02000d;
        public static final int playlist_background_active=0x7f02000e;
        public static final int playlist_background_down=0x7f02000f;
        public static final int playlist_background_up=0x7f020010;
        public static final int playlist_selector=0x7f020011;
        public static final int poi_246=0x7f020012;
        public static final int poi_247=0x7f020013;
        public static final int poi_248=0x7f020014;
        public static final int poi_249=0x7f020015;
        public static final int poi_281=0x7f020016;
        public static final int poi_282=0x7f020017;
        public static final int poi_283=0x7f020018;
        public static final int poi_284=0x7f020019;
        public static final int poi_285=0x7f02001a;
        public static final int poi_286=0x7f02001b;
        public static final int poi_288=0x7f02001c;
        public static final int poi_289=0x7f02001d;
        public static final int poi_290=0x7f02001e;
        public static final int poi_291=0x7f02001f;
        public static final int poi_292=0x7f020020;
        public static final int poi_293=0x7f020021;
        public static final int poi_294=0x7f020022;
        public static final int poi_295=0x7f020023;
        public static final int poi_296=0x7f020024;
        public static final int poi_297=0x7f020025;
        public static final int poi_298=0x7f020026;
        public static final int poi_299=0x7f020027;
        public static final int poi_300=0x7f020028;
        public static final int poi_301=0x7f020029;
        public static final int poi_302=0x7f02002a;
        public static final int poi_303=0x7f02002b;
        public static final int poi_304=0x7f02002c;
        public static final int poi_305=0x7f02002d;
        public static final int poi_306=0x7f02002e;
        public static final int poi_307=0x7f02002f;
        public static final int poi_308=0x7f020030;
        public static final int poi_309=0x7f020031;
        public static final int poi_310=0x7f020032;
        public static final int progress=0x7f020033;
        public static final int raute_active=0x7f020034;
        public static final int raute_passive=0x7f020035;
        public static final int select_englisch=0x7f020036;
        public static final int select_german=0x7f020037;
        public static final int sort_alpha=0x7f020038;
        public static final int sort_num=0x7f020039;
        public static final int stern_active=0x7f02003a;
        public static final int stern_passive=0x7f02003b;
    }
    public static final class id {
        public static final int audio_player_stage=0x7f08000b;
        public static final int audio_time_current=0x7f08000c;
        public static final int audio_time_remaining=0x7f08000e;
        public static final int b_toggle_play=0x7f080010;
        public static final int b_toggle_second=0x7f08000f;
        public static final int b_toggle_third=0x7f080011;
        public static final int button1=0x7f080014;
        public static final int contentButton=0x7f080021;
        public static final int detail_description=0x7f080007;
        public static final int detail_number=0x7f080006;
        public static final int detail_title=0x7f080005;
        public static final int download_description=0x7f080012;
        public static final int download_size=0x7f080013;
        public static final int emptyLayout=0x7f080020;
        public static final int gallery=0x7f080018;
        public static final int impressum_webview=0x7f08001a;
        public static final int kr_webview=0x7f08001b;
        public static final int language_image=0x7f08001d;
        public static final int language_layout=0x7f08001c;
        public static final int mainLayout=0x7f080026;
        public static final int movie_image=0x7f080009;
        public static final int numberButton=0x7f08001f;
        public static final int numberButton2=0x7f080002;
        public static final int numberInput=0x7f08001e;
        public static final int numberInput2=0x7f080001;
        public static final int playlistRowLayout=0x7f080030;
        public static final int playlistRowPoiName=0x7f080031;
        public static final int playlistRowPoiNumber=0x7f080032;
        public static final int playlist_audio_player_stage=0x7f080029;
        public static final int playlist_audio_time_current=0x7f08002a;
        public static final int playlist_audio_time_remaining=0x7f08002c;
        public static final int playlist_b_toggle_play=0x7f08002e;
        public static final int playlist_b_toggle_second=0x7f08002d;
        public static final int playlist_b_toggle_third=0x7f08002f;
        public static final int playlist_slider=0x7f08002b;
        public static final int rowPoiDistance=0x7f080039;
        public static final int rowPoiImage=0x7f080023;
        public static final int rowPoiName=0x7f080024;
        public static final int rowPoiNumber=0x7f080025;
        public static final int row_layout=0x7f080022;
        public static final int scroll_row_image=0x7f080027;
        public static final int scroll_row_title=0x7f080028;
        public static final int select_image=0x7f080034;
        public static final int select_layout=0x7f080033;
        public static final int showImpressum=0x7f080038;
        public static final int slider=0x7f08000d;
        public static final int sortAlphabetic=0x7f080036;
        public static final int sortNumber=0x7f080037;
        public static final int status_icon=0x7f080015;
        public static final int status_progress=0x7f080017;
        public static final int status_text=0x7f080016;
        public static final int v_picture_scoll=0x7f080008;
        public static final int video=0x7f080035;
        public static final int view_detail=0x7f080000;
        public static final int view_detail_scollview=0x7f080003;
        public static final int view_detail_scollview_linear=0x7f080004;
        public static final int view_impressum=0x7f080019;
        public static final int webview=0x7f08000a;
    }
    public static final class layout {
        public static final int detail=0x7f030000;
        public static final int download=0x7f030001;
        public static final int download_progress=0x7f030002;
        public static final int gallery=0x7f030003;
        public static final int impressum=0x7f030004;
        public static final int krpano=0x7f030005;
        public static final int language=0x7f030006;
        public static final int list=0x7f030007;
        public static final int list_row=0x7f030008;
        public static final int map=0x7f030009;
        public static final int picture_scroll_row=0x7f03000a;
        public static final int playlist=0x7f03000b;
        public static final int playlist_row=0x7f03000c;
        public static final int select=0x7f03000d;
        public static final int video=0x7f03000e;
    }
    public static final class menu {
        public static final int list=0x7f070000;
    }
    public static final class string {
        public static final int abc=0x7f06000b;
        public static final int ag_download_url=0x7f060000;
        public static final int all=0x7f060004;
        public static final int app_name=0x7f060001;
        public static final int audio_slider=0x7f060005;
        public static final int cancel=0x7f06000a;
        public static final int details=0x7f06000f;
        public static final int dl_button_resume=0x7f060019;
        public static final int dl_button_start=0x7f060018;
        public static final int dl_dialog_missing_sd=0x7f060017;
        public static final int dl_dialog_resume=0x7f060016;
        public static final int dl_dialog_size=0x7f060014;
        public static final int dl_dialog_start=0x7f060015;
        public static final int guides=0x7f060007;
        public static final int iTunes=0x7f060011;
        public static final int keypad=0x7f060013;
        public static final int km=0x7f060010;
        public static final int language=0x7f060012;
        public static final int map=0x7f06000d;
        public static final int navigate=0x7f060002;
        public static final int ok=0x7f06000c;
        public static final int open=0x7f060003;
        public static final int pause=0x7f06000e;
        public static final int play=0x7f060008;
        public static final int recent=0x7f060006;
        public static final int shop=0x7f060009;
    }
    public static final class xml {
        public static final int cordova=0x7f040000;
        public static final int language=0x7f040001;
        public static final int pano=0x7f040002;
        public static final int plugins=0x7f040003;
        public static final int select=0x7f040004;
    }
}
