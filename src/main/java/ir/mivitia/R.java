package ir.mivitia;

public final class R {

    public static final class anim {
        public static final int abc_slide_in_top = 2130837511;
        public static final int abc_slide_out_top = 2130837513;
        public static final int left_in = 2130837557;
        public static final int left_out = 2130837558;
        public static final int right_in = 2130837566;
        public static final int right_out = 2130837567;
        public static final int scale_in = 2130837568;
        public static final int scale_out = 2130837569;

        private anim() {
        }
    }

    public static final class attr {
        public static final int arcColor = 2130968631;
        public static final int arcWidth = 2130968633;
        public static final int clockwise = 2130968788;
        public static final int downloadedSizeColor = 2130968930;
        public static final int enabled = 2130968960;
        public static final int max = 2130969403;
        public static final int percentageColor = 2130969535;
        public static final int progress = 2130969555;
        public static final int progressColor = 2130969558;
        public static final int progressWidth = 2130969559;
        public static final int rotation = 2130969585;
        public static final int roundEdges = 2130969588;
        public static final int seekArcStyle = 2130969603;
        public static final int startAngle = 2130969666;
        public static final int sweepAngle = 2130969710;
        public static final int thumb = 2130969814;
        public static final int thumbOffset = 2130969820;
        public static final int totalSizeColor = 2130969862;
        public static final int touchInside = 2130969865;

        private attr() {
        }
    }

    public static final class color {
        public static final int album_title = 2131099675;
        public static final int appBG = 2131099678;
        public static final int aqua = 2131099679;
        public static final int bgBackSideColor = 2131099684;
        public static final int black = 2131099685;
        public static final int black_overlay = 2131099686;
        public static final int blue = 2131099687;
        public static final int colorAccent = 2131099700;
        public static final int colorPrimary = 2131099701;
        public static final int colorPrimaryDark = 2131099702;
        public static final int colorPrimaryLight = 2131099703;
        public static final int dark_text = 2131099704;
        public static final int default_blue_light = 2131099706;
        public static final int edittextfocus = 2131099749;
        public static final int fuchsia = 2131099762;
        public static final int green = 2131099763;
        public static final int grey = 2131099764;
        public static final int light_grey = 2131099854;
        public static final int lime = 2131099856;
        public static final int maroon = 2131100184;
        public static final int navy = 2131100345;
        public static final int olive = 2131100359;
        public static final int orange = 2131100360;
        public static final int otherGray = 2131100361;
        public static final int otherblack = 2131100362;
        public static final int progress_gray = 2131100373;
        public static final int progress_gray_dark = 2131100374;
        public static final int purple = 2131100375;
        public static final int purple_200 = 2131100376;
        public static final int purple_500 = 2131100377;
        public static final int purple_700 = 2131100378;
        public static final int red = 2131100379;
        public static final int silver = 2131100386;
        public static final int split_line = 2131100387;
        public static final int subTabs = 2131100388;
        public static final int subTextColor = 2131100389;
        public static final int teal = 2131100413;
        public static final int teal_200 = 2131100414;
        public static final int teal_700 = 2131100415;
        public static final int textColor = 2131100416;
        public static final int transgrey = 2131100419;
        public static final int transparent = 2131100420;
        public static final int white = 2131100423;
        public static final int yellow = 2131100424;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165266;
        public static final int activity_vertical_margin = 2131165267;
        public static final int album_cover_height = 2131165268;
        public static final int album_title = 2131165269;
        public static final int album_title_padding = 2131165270;
        public static final int appbar_padding_top = 2131165271;
        public static final int backdrop_subtitle = 2131165273;
        public static final int backdrop_title = 2131165274;
        public static final int button_reset_dimens = 2131165275;
        public static final int card_album_radius = 2131165276;
        public static final int card_margin = 2131165277;
        public static final int detail_backdrop_height = 2131165338;
        public static final int extra_large_txt = 2131165376;
        public static final int fab_margin = 2131165377;
        public static final int horizontal_padding = 2131165388;
        public static final int ic_album_overflow_height = 2131165431;
        public static final int ic_album_overflow_margin_top = 2131165432;
        public static final int ic_album_overflow_width = 2131165433;
        public static final int item_offset = 2131165475;
        public static final int large_txt = 2131165479;
        public static final int medium_txt = 2131165724;
        public static final int menu_activities_list_padding_left = 2131165725;
        public static final int menu_activities_list_padding_top_down = 2131165726;
        public static final int menu_entries_sides_padding = 2131165727;
        public static final int menu_entries_text = 2131165728;
        public static final int menu_entries_title = 2131165729;
        public static final int menu_entries_top_down_padding = 2131165730;
        public static final int menu_entries_top_down_radio_padding = 2131165731;
        public static final int menu_title = 2131165732;
        public static final int menu_title_padding = 2131165733;
        public static final int messageBoxMargin = 2131165734;
        public static final int messagePadding = 2131165735;
        public static final int modes_buttons_spacing = 2131165736;
        public static final int nav_header_height = 2131165932;
        public static final int nav_header_vertical_spacing = 2131165933;
        public static final int normal_text_padding = 2131165934;
        public static final int searchview_padding = 2131165951;
        public static final int small_txt = 2131165952;
        public static final int songs_count = 2131165953;
        public static final int songs_count_padding_bottom = 2131165954;
        public static final int ssmall_txt = 2131165955;
        public static final int text_margin = 2131165982;
        public static final int very_large_txt = 2131165991;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bank_bargh_logo = 2131230836;
        public static final int baseline_screen_rotation_24 = 2131230837;
        public static final int border_bc = 2131230838;
        public static final int border_bc_selected = 2131230839;
        public static final int border_blue = 2131230840;
        public static final int border_curve = 2131230841;
        public static final int border_green = 2131230842;
        public static final int border_orange = 2131230843;
        public static final int border_white = 2131230844;
        public static final int btn_back = 2131230845;
        public static final int btn_bg = 2131230846;
        public static final int btn_bg_green = 2131230847;
        public static final int btn_readcontinue = 2131230856;
        public static final int ic_access_time_black_24dp = 2131231089;
        public static final int ic_archive_black_24dp = 2131231090;
        public static final int ic_cloud_off_black_24dp = 2131231094;
        public static final int ic_email_24dp = 2131231095;
        public static final int ic_error_outline_black_24dp = 2131231096;
        public static final int ic_gradution = 2131231097;
        public static final int ic_launcher = 2131231099;
        public static final int ic_launcher_background = 2131231100;
        public static final int ic_launcher_foreground = 2131231101;
        public static final int ic_library_books_black_24dp = 2131231102;
        public static final int ic_mail_outline_black_24dp = 2131231106;
        public static final int ic_menu_black_24dp = 2131231107;
        public static final int ic_menu_manage = 2131231108;
        public static final int ic_menu_send = 2131231109;
        public static final int ic_menu_share = 2131231110;
        public static final int ic_person_outline_black_24dp = 2131231116;
        public static final int ic_phone_black_24dp = 2131231117;
        public static final int ic_photo_camera_black_24dp = 2131231118;
        public static final int ic_play_circle_outline_black_24dp = 2131231119;
        public static final int ic_search_black_24dp = 2131231120;
        public static final int ic_telegram = 2131231122;
        public static final int ic_textsms_black_24dp = 2131231123;
        public static final int ic_whatsapp = 2131231124;
        public static final int ic_zoom_in_black_24dp = 2131231125;
        public static final int img_preload = 2131231126;
        public static final int intro = 2131231127;
        public static final int logo_titr = 2131231128;
        public static final int menu_insta = 2131231147;
        public static final int menu_teleg = 2131231148;
        public static final int nav_bg = 2131231187;
        public static final int splash = 2131231214;
        public static final int splash2 = 2131231215;
        public static final int splash3 = 2131231216;
        public static final int splash_anim = 2131231217;
        public static final int splash_bg = 2131231218;
        public static final int swip_bg_left = 2131231219;
        public static final int swip_bg_right = 2131231220;
        public static final int tab_category = 2131231221;
        public static final int tab_home = 2131231222;
        public static final int tab_settings = 2131231223;
        public static final int vertical_shadow_gradient = 2131231227;
        public static final int wallet = 2131231228;

        private drawable() {
        }
    }

    public static final class id {
        public static final int C_RelativeLayoutWithZoomAndScroll1 = 2131361796;
        public static final int HV_Cats = 2131361798;
        public static final int IV_Page = 2131361799;
        public static final int IV_banner = 2131361800;
        public static final int LL_AlbumContainer = 2131361801;
        public static final int LL_Btns = 2131361802;
        public static final int LL_CatContainer = 2131361803;
        public static final int LL_Container = 2131361804;
        public static final int LL_EduContainer = 2131361805;
        public static final int LL_Paging = 2131361806;
        public static final int LL_Related = 2131361807;
        public static final int LL_Scale = 2131361808;
        public static final int LL_Step_1 = 2131361809;
        public static final int LL_Step_2 = 2131361810;
        public static final int LL_UserInfo = 2131361811;
        public static final int LL_no_book = 2131361812;
        public static final int Loading = 2131361813;
        public static final int RL_PageContainer = 2131361816;
        public static final int RL_SearchP = 2131361817;
        public static final int RL_TopTitle = 2131361818;
        public static final int RL_VidContainer = 2131361819;
        public static final int TV_Cancel = 2131361829;
        public static final int TV_Message = 2131361830;
        public static final int TV_More = 2131361831;
        public static final int TV_OK = 2131361832;
        public static final int TV_Title = 2131361833;
        public static final int VideoView = 2131361834;
        public static final int addWallet = 2131361894;
        public static final int app_icon = 2131361906;
        public static final int banner = 2131361918;
        public static final int buy = 2131361940;
        public static final int cancelButton = 2131361945;
        public static final int card_view = 2131361950;
        public static final int cat_Title = 2131361952;
        public static final int cat_title = 2131361953;
        public static final int close = 2131361971;
        public static final int confirm = 2131361975;
        public static final int cv_bannerContainer = 2131361993;
        public static final int desc = 2131362001;
        public static final int dltype = 2131362018;
        public static final int download = 2131362020;
        public static final int downloadProgressBar = 2131362021;
        public static final int downloadProgressView = 2131362022;
        public static final int downloadedSize = 2131362023;
        public static final int drawer_layout = 2131362032;
        public static final int et_search = 2131362051;
        public static final int headerTxt = 2131362154;
        public static final int hsv_adapter = 2131362162;
        public static final int icon = 2131362232;
        public static final int imageView = 2131362243;
        public static final int iv_catLogo = 2131362418;
        public static final int iv_logo = 2131362419;
        public static final int iv_rotate = 2131362420;
        public static final int iv_slidebtn = 2131362421;
        public static final int iv_splash = 2131362422;
        public static final int ll_detail = 2131362437;
        public static final int ll_dotContainer = 2131362438;
        public static final int ll_telegram = 2131362439;
        public static final int ll_whatsapp = 2131362440;
        public static final int loading = 2131362441;
        public static final int logout = 2131362442;
        public static final int m_toolbar = 2131362444;
        public static final int moreInf = 2131362483;
        public static final int nav_contact = 2131362511;
        public static final int nav_insta = 2131362512;
        public static final int nav_send = 2131362513;
        public static final int nav_share = 2131362514;
        public static final int nav_view = 2131362515;
        public static final int next = 2131362530;
        public static final int next1 = 2131362531;
        public static final int next2 = 2131362532;
        public static final int not_found = 2131362538;
        public static final int ns_viewpager = 2131362542;
        public static final int pageLoading = 2131362551;
        public static final int pageNum = 2131362553;
        public static final int percentage = 2131362568;
        public static final int phone = 2131362569;
        public static final int play = 2131362572;
        public static final int prev = 2131362578;
        public static final int price = 2131362579;
        public static final int recycler_view = 2131362592;
        public static final int register = 2131362593;
        public static final int rl_container = 2131362601;
        public static final int rv_searchView = 2131362604;
        public static final int slideBanner = 2131362646;
        public static final int stream = 2131362679;
        public static final int swipe_left = 2131362695;
        public static final int swipe_right = 2131362696;
        public static final int tabs = 2131362699;
        public static final int teacher = 2131362715;
        public static final int time = 2131362761;
        public static final int timer = 2131362762;
        public static final int title = 2131362763;
        public static final int totalSize = 2131362773;
        public static final int tv_article_btn = 2131362788;
        public static final int tv_cat_title = 2131362789;
        public static final int tv_desc = 2131362790;
        public static final int tv_lable = 2131362791;
        public static final int tv_more = 2131362792;
        public static final int tv_moreImageTitle = 2131362793;
        public static final int tv_p1 = 2131362794;
        public static final int tv_p2 = 2131362795;
        public static final int tv_p3 = 2131362796;
        public static final int tv_p4 = 2131362797;
        public static final int tv_p5 = 2131362798;
        public static final int tv_p6 = 2131362799;
        public static final int tv_price = 2131362800;
        public static final int tv_time = 2131362801;
        public static final int tv_title = 2131362802;
        public static final int tv_uInfo = 2131362803;
        public static final int tv_video_btn = 2131362804;
        public static final int userName = 2131362833;
        public static final int view_flipper = 2131362838;

        private id() {
        }
    }

    public static final class layout {
        public static final int a_all_cat_items = 2131558400;
        public static final int a_edu_details = 2131558401;
        public static final int a_image_zoom = 2131558402;
        public static final int a_main_menu = 2131558403;
        public static final int a_menu = 2131558404;
        public static final int a_more_info = 2131558405;
        public static final int a_pdfviewer = 2131558406;
        public static final int a_price_chooser = 2131558407;
        public static final int a_product_details = 2131558408;
        public static final int a_splash = 2131558409;
        public static final int activity_a_dialog = 2131558438;
        public static final int album_card = 2131558441;
        public static final int contact_info = 2131558442;
        public static final int cv_app_menu_item = 2131558444;
        public static final int cv_category_item = 2131558445;
        public static final int cv_related_item = 2131558446;
        public static final int cv_slide_banner = 2131558447;
        public static final int download_progres_view = 2131558463;
        public static final int f_category = 2131558475;
        public static final int f_downloaded = 2131558476;
        public static final int f_home = 2131558477;
        public static final int f_setting = 2131558478;
        public static final int f_user = 2131558479;
        public static final int nav_header_main = 2131558630;
        public static final int rv_adapter = 2131558649;
        public static final int video_viewer = 2131558657;

        private layout() {
        }
    }

    public static final class menu {
        public static final int activity_main_drawer = 2131689472;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131755008;
        public static final int ic_launcher_round = 2131755009;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int More = 2131951626;
        public static final int TryToExit = 2131951627;
        public static final int app_name = 2131951657;
        public static final int error = 2131951674;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2132017159;
        public static final int AppTheme_AppBarOverlay = 2132017160;
        public static final int AppTheme_NoActionBar = 2132017161;
        public static final int AppTheme_PopupOverlay = 2132017162;
        public static final int AppTheme_Widget = 2132017163;
        public static final int AppTheme_Widget_TextView = 2132017164;
        public static final int DialogTheme = 2132017432;
        public static final int FullscreenActionBarStyle = 2132017465;
        public static final int FullscreenTheme = 2132017466;
        public static final int MySwitch = 2132017562;
        public static final int Theme_MiviTia = 2132017783;
        public static final int Theme_Transparent = 2132017865;

        private style() {
        }
    }

    public static final class styleable {
        public static final int DownloadProgressView_downloadedSizeColor = 0;
        public static final int DownloadProgressView_percentageColor = 1;
        public static final int DownloadProgressView_totalSizeColor = 2;
        public static final int SeekArcTheme_seekArcStyle = 0;
        public static final int SeekArc_arcColor = 0;
        public static final int SeekArc_arcWidth = 1;
        public static final int SeekArc_clockwise = 2;
        public static final int SeekArc_enabled = 3;
        public static final int SeekArc_max = 4;
        public static final int SeekArc_progress = 5;
        public static final int SeekArc_progressColor = 6;
        public static final int SeekArc_progressWidth = 7;
        public static final int SeekArc_rotation = 8;
        public static final int SeekArc_roundEdges = 9;
        public static final int SeekArc_startAngle = 10;
        public static final int SeekArc_sweepAngle = 11;
        public static final int SeekArc_thumb = 12;
        public static final int SeekArc_thumbOffset = 13;
        public static final int SeekArc_touchInside = 14;
        public static final int[] DownloadProgressView = {2130968930, 2130969535, 2130969862};
        public static final int[] SeekArc = {2130968631, 2130968633, 2130968788, 2130968960, 2130969403, 2130969555, 2130969558, 2130969559, 2130969585, 2130969588, 2130969666, 2130969710, 2130969814, 2130969820, 2130969865};
        public static final int[] SeekArcTheme = {2130969603};

        private styleable() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132148224;
        public static final int data_extraction_rules = 2132148225;

        private xml() {
        }
    }

    private R() {
    }
}
