/*
 * Declares groups of public static int values, each group in its own static nested holder class,
 * and reads, computes or changes none of them. Callers reach a value through its holder, as in
 * ResourceIds.Id.boardView, and none of the classes has instances, methods or state beyond its
 * field initialisers, so there is no call order to follow. None of the fields is final, so each
 * one is read from its class at run time rather than being copied into callers at compile time.
 * One simple name can occur in several holders with a different number in each, so the holder
 * named decides which value is read.
 */
package com.fenteria;

/** Resource ids of the app, grouped by resource type. */
public final class ResourceIds {

	/**
	 * Private and empty, so no code outside ResourceIds can create an instance. ResourceIds has no
	 * fields of its own and only encloses the nested holders, and each holder has the same kind of
	 * private empty constructor, which also keeps it from being instantiated.
	 */
	private ResourceIds() {
	}

	/**
	 * Raw is initialised separately from ResourceIds and from the other holders. The language runs
	 * Raw's field initialisers, in textual order, on the first read or write of one of its static
	 * fields, so touching ResourceIds.Id leaves Raw uninitialised. Each initialiser is a plain
	 * literal, so the order of these lines creates no dependency between fields.
	 */
	public static final class Raw {
		private Raw() {
		}

		/**
		 * Every field in these holders is public static int without final, so none is a constant
		 * variable in the language's sense. The compiler emits a field read wherever
		 * ResourceIds.Raw.error appears instead of inlining 2131820547. The name cannot serve as a
		 * switch case label or as an annotation element value. Any assignment made elsewhere is
		 * seen by every later reader for as long as the class stays loaded. Raw.error (2131820547)
		 * and String.error (2131886277) are unrelated fields, so the holder prefix must match the
		 * kind of value the caller wants.
		 */
		public static int error = 2131820547;
		/**
		 * chessmove holds 2131820544, the lowest number in Raw, yet it is declared second, after
		 * error at 2131820547. Declaration order here does not follow numeric order, so nothing
		 * can be inferred about a field from its position in the listing.
		 */
		public static int chessmove = 2131820544;
		/**
		 * Raw.success is 2131820551 while String.success is 2131886766. Passing one where the
		 * other is expected compiles without complaint, because both are plain int, and simply
		 * yields a different number.
		 */
		public static int success = 2131820551;
		/**
		 * isrg_root_x1 and isrg_root_x2 happen to be consecutive, 2131820549 and 2131820550.
		 * Adjacent declarations are not consecutive in general, since error and chessmove sit next
		 * to each other but differ by three, so each value has to be taken by name and never
		 * computed from a neighbour by adding or subtracting.
		 */
		public static int isrg_root_x1 = 2131820549;
		public static int isrg_root_x2 = 2131820550;

	}

	/**
	 * Drawable2 follows the same pattern as the other holders, with a private constructor and only
	 * static int fields. Its shown values span 2131230807 to 2131231131. Blank lines split the
	 * listing into groups that are not sorted by number, so a field's place in the source says
	 * nothing reliable about its value.
	 */
	public static final class Drawable2 {
		private Drawable2() {
		}

		public static int chesspublishing = 2131230837;
		public static int chesspublishing_icon = 2131230838;
		public static int chess_elevation = 2131230831;
		public static int chess_evolution = 2131230832;
		public static int chess_fortress = 2131230833;
		public static int chess_informant = 2131230834;
		public static int chess_magazine = 2131230835;
		public static int chess_stars = 2131230836;
		public static int dover_publications = 2131230876;
		public static int edition_olms = 2131230877;
		public static int elk_and_ruby = 2131230878;
		public static int everyman_chess = 2131230879;
		public static int la_casa_del_ajedrez = 2131231042;
		public static int metro_chess = 2131231064;
		public static int mongoose_press = 2131231065;
		public static int independent = 2131231040;
		public static int informant_publishing = 2131231041;
		public static int new_in_chess = 2131231077;
		public static int quality_chess = 2131231095;
		public static int reticover = 2131231096;
		public static int russell_enterprises = 2131231097;
		public static int russian_chess_house = 2131231098;
		public static int thinkers_publishing = 2131231121;
		public static int wiley = 2131231125;
		public static int zenonchess_ediciones = 2131231131;
		/**
		 * maple_b and maple_w hold the consecutive numbers 2131231052 and 2131231053.
		 * String.maple, 2131886545, is a separate field in another holder and is not linked to
		 * either of them.
		 */
		public static int maple_b = 2131231052;
		public static int maple_w = 2131231053;

		public static int bb = 2131230807;
		public static int bcm = 2131230808;
		public static int bk = 2131230809;
		public static int bn = 2131230810;
		public static int bp = 2131230811;
		public static int bq = 2131230812;
		public static int br = 2131230813;
		public static int wb = 2131231124;
		public static int wk = 2131231126;
		public static int wn = 2131231127;
		public static int wp = 2131231128;
		public static int wq = 2131231129;
		public static int wr = 2131231130;

		/**
		 * btn_stop through button_signin hold the eight consecutive numbers 2131230822 to
		 * 2131230829. button_top is declared much further down yet holds 2131230830, the next
		 * number after button_signin, which shows that related values can sit far apart in the
		 * source.
		 */
		public static int btn_stop = 2131230822;
		public static int button = 2131230823;
		public static int button_close = 2131230824;
		public static int button_curved = 2131230825;
		public static int button_curved_blue = 2131230826;
		public static int button_next = 2131230827;
		public static int button_previous = 2131230828;
		public static int button_signin = 2131230829;

		/**
		 * curved_bg, curved_bg_blue and curved_bg_hl hold 2131230858 to 2131230860, and
		 * curved_branches follows directly at 2131230861. The _blue and _hl forms are independent
		 * fields, not values derived from curved_bg.
		 */
		public static int curved_bg = 2131230858;
		public static int curved_bg_blue = 2131230859;
		public static int curved_bg_hl = 2131230860;
		public static int curved_branches = 2131230861;
		/**
		 * custom_scrollbar_thumb and the eight custom_tab_indicator fields below it fill the nine
		 * consecutive numbers 2131230862 to 2131230870, in the order they are declared.
		 */
		public static int custom_scrollbar_thumb = 2131230862;
		public static int custom_tab_indicator = 2131230863;
		public static int custom_tab_indicator_divider = 2131230864;
		public static int custom_tab_indicator_selected = 2131230865;
		public static int custom_tab_indicator_selected_focused = 2131230866;
		public static int custom_tab_indicator_selected_pressed = 2131230867;
		public static int custom_tab_indicator_unselected = 2131230868;
		public static int custom_tab_indicator_unselected_focused = 2131230869;
		public static int custom_tab_indicator_unselected_pressed = 2131230870;
		/**
		 * The thirty ic_action_ fields from here down fill every number from 2131230974 to
		 * 2131231003 in declaration order. Their _hl and _light forms are fields of their own, for
		 * example ic_action_next at 2131230991 and ic_action_next_hl at 2131230992. Nothing in
		 * this class maps a base name to its variant, so a caller must name the variant it wants
		 * directly.
		 */
		public static int ic_action_board = 2131230974;
		public static int ic_action_board_light = 2131230975;
		public static int ic_action_clear_history = 2131230976;
		public static int ic_action_close = 2131230977;
		public static int ic_action_close_hl = 2131230978;
		public static int ic_action_delete_bookmark = 2131230979;
		public static int ic_action_engine = 2131230980;
		public static int ic_action_engine_light = 2131230981;
		public static int ic_action_engine_stop = 2131230982;
		public static int ic_action_gift_card = 2131230983;
		public static int ic_action_ic_tab_folder = 2131230984;
		public static int ic_action_ic_tab_folder_hl = 2131230985;
		public static int ic_action_menu_note_hl = 2131230986;
		public static int ic_action_my_books = 2131230987;
		public static int ic_action_my_books_hl = 2131230988;
		public static int ic_action_my_games = 2131230989;
		public static int ic_action_my_games_hl = 2131230990;
		public static int ic_action_next = 2131230991;
		public static int ic_action_next_hl = 2131230992;
		public static int ic_action_play_vs_ai = 2131230993;
		public static int ic_action_previous = 2131230994;
		public static int ic_action_previous_hl = 2131230995;
		public static int ic_action_repeat = 2131230996;
		public static int ic_action_settings = 2131230997;
		public static int ic_action_sort = 2131230998;
		public static int ic_action_tab_store = 2131230999;
		public static int ic_action_tab_store_hl = 2131231000;
		public static int ic_action_toc = 2131231001;
		public static int ic_action_toc_light = 2131231002;
		public static int ic_action_training_options = 2131231003;
		public static int ic_baseline_trending_up_24 = 2131231004;
		public static int ic_black_dot = 2131231005;
		public static int ic_book = 2131231006;
		public static int ic_engine_show_threat = 2131231010;
		public static int ic_highlight_remove_all = 2131231015;
		public static int ic_launcher = 2131231017;
		public static int ic_menu_note = 2131231021;
		public static int ic_next = 2131231026;
		public static int ic_notif = 2131231027;
		public static int ic_prev = 2131231031;
		public static int ic_repertoire_trainer_due = 2131231034;
		public static int ic_rotate = 2131231035;
		public static int ic_solved = 2131231036;
		public static int ic_warning = 2131231038;
		public static int ic_white_dot = 2131231039;
		/**
		 * Drawable2.login_background is 2131231043 and Id.login_background is 2131362195. The two
		 * share a simple name but hold different numbers, so a static import of both holders'
		 * members would make the unqualified name ambiguous.
		 */
		public static int login_background = 2131231043;
		public static int publisher_card_bg = 2131231093;
		public static int popup = 2131231091;
		public static int progress_label_background = 2131231092;
		public static int shape_button = 2131231099;
		public static int shape_button_pressed = 2131231100;
		public static int shape_button_top = 2131231101;
		/**
		 * store_button through store_shape_button_pressed fill the twelve consecutive numbers
		 * 2131231103 to 2131231114 in declaration order. The tab_ fields that follow continue the
		 * run at 2131231115 to 2131231118.
		 */
		public static int store_button = 2131231103;
		public static int store_buy_button = 2131231104;
		public static int store_buy_shape_button = 2131231105;
		public static int store_buy_shape_button_pressed = 2131231106;
		public static int store_download_button = 2131231107;
		public static int store_download_shape_button = 2131231108;
		public static int store_download_shape_button_pressed = 2131231109;
		public static int store_open_button = 2131231110;
		public static int store_open_shape_button = 2131231111;
		public static int store_open_shape_button_pressed = 2131231112;
		public static int store_shape_button = 2131231113;
		public static int store_shape_button_pressed = 2131231114;
		public static int no_background = 2131231078;
		public static int puzzle_start = 2131231094;
		public static int button_top = 2131230830;
		public static int tab_my_books = 2131231115;
		public static int tab_my_games = 2131231116;
		public static int tab_notes = 2131231117;
		public static int tab_store = 2131231118;
		/**
		 * ic_repertoire_trainer holds 2131231033 but is declared well after
		 * ic_repertoire_trainer_due, which holds 2131231034. The base name and its _due form are
		 * separate fields whose numbers differ by one only by coincidence of this listing.
		 */
		public static int ic_repertoire_trainer = 2131231033;
		public static int ic_puzzle_history = 2131231032;
		public static int ic_failed = 2131231011;
		public static int ic_deadline = 2131231008;
		public static int ic_pending = 2131231030;
		public static int ic_difficult = 2131231009;
		public static int ic_outline_cloud_download_24 = 2131231029;
		public static int ic_highlight = 2131231013;
		public static int ic_highlight_remove = 2131231014;
		public static int shape_circle = 2131231102;
		public static int ic_store_filter = 2131231037;
		public static int ic_notification = 2131231028;
		/**
		 * ic_account_circle, 2131230973, lies just below the ic_action_ run that starts at
		 * 2131230974. gtm_icon, on the line after next, is lower still at 2131230972.
		 */
		public static int ic_account_circle = 2131230973;

		public static int gtm_icon = 2131230972;
		public static int ic_give_up = 2131231012;
	}

	/**
	 * Id has the most fields of any holder here, with shown values from 2131361852 (action_listen)
	 * to 2131362571 (whiteRadioButton). Because the fields are not final, a switch statement
	 * cannot use them as case labels, and comparisons against them have to be written as if or
	 * else chains using ==.
	 */
	public static final class Id {
		private Id() {
		}

		/**
		 * For the fields checked around here, the numbers rise in character-code order of the
		 * names, in which uppercase letters come before lowercase ones. boardLayout is 2131361895,
		 * boardView 2131361896, boardstub 2131361897, bookParent 2131361898 and bookView
		 * 2131361899. Nothing in the code enforces this pattern, so it gives no guarantee for
		 * other fields.
		 */
		public static int boardView = 2131361896;
		public static int boardLayout = 2131361895;
		public static int bookParent = 2131361898;
		public static int engineLayout = 2131362051;
		/**
		 * progressBar (2131362343), engineProgressBar (2131362052), saveProgressBar (2131362369)
		 * and deleteProgressBar (2131362008) are four distinct fields. A shared suffix implies no
		 * shared value.
		 */
		public static int progressBar = 2131362343;
		public static int imgSideToMoveIndicator = 2131362163;
		public static int btnPrev = 2131361929;
		public static int btnTop = 2131361938;
		public static int btnPanel = 2131361926;
		public static int buttonLayout = 2131361943;
		public static int btnNext = 2131361924;

		public static int allMovesRadioButton = 2131361868;
		public static int blackRadioButton = 2131361893;
		public static int bothRadioButton = 2131361902;
		public static int btnChooseBlack = 2131361913;
		public static int btnChooseWhite = 2131361914;
		public static int chosenMoveRadioButton = 2131361972;
		public static int customMoveRadioButton = 2131361998;
		public static int moveListTextView = 2131362265;
		public static int moveSelectionSpinner = 2131362268;
		public static int movePreviewTextView = 2131362266;
		public static int sideToTrainTextView = 2131362402;
		public static int whiteRadioButton = 2131362571;
		public static int moveSelectionRadioGroup = 2131362267;
		public static int sideSelectionRadioGroup = 2131362401;
		public static int addFolderButton = 2131361862;
		public static int bookView = 2131361899;
		public static int card_view = 2131361955;
		public static int btnAction = 2131361910;
		public static int chapter_navigation = 2131361961;
		public static int cp_container = 2131361995;
		public static int contentColumn = 2131361986;
		public static int editFolderButton = 2131362039;
		/**
		 * One form field can appear under several name families with unrelated values. For email
		 * these are etEmail at 2131362055, imageViewEmail at 2131362155 and textEditEmail at
		 * 2131362459, so a caller has to name the exact family it means. The five et fields,
		 * including etReview declared much lower, hold the consecutive numbers 2131362055 through
		 * 2131362059.
		 */
		public static int etFirstName = 2131362056;
		public static int etEmail = 2131362055;
		public static int etPassword = 2131362058;
		public static int resetPassword = 2131362356;
		public static int etLastName = 2131362057;
		public static int btnSignUp = 2131361936;
		public static int boardstub = 2131361897;
		public static int parentboard = 2131362329;
		public static int bookstub = 2131361901;
		public static int dueDateIcon = 2131362032;
		public static int dueDateTextView = 2131362033;
		public static int foldersSpinner = 2131362124;
		public static int btnDelete = 2131361918;
		public static int btnSkip = 2131361937;
		public static int child_fragment = 2131361964;
		public static int notification_title = 2131362315;
		public static int btnPositionSearch = 2131361928;
		public static int variationNameErrorTextView = 2131362554;
		public static int variationNameEditText = 2131362553;
		public static int titleTextView = 2131362485;
		public static int variationNameLayout = 2131362555;
		public static int btnAll = 2131361911;
		public static int btnDownload = 2131361920;
		public static int search = 2131362380;
		public static int movesToTrainTextView = 2131362269;
		public static int progress_label = 2131362346;
		public static int tvPublisher = 2131362535;
		public static int tocView = 2131362487;
		public static int btnGotoPreviousPage = 2131361922;
		public static int tocmessage = 2131362488;
		public static int ruler = 2131362366;
		public static int tvMessage = 2131362523;
		public static int btnDeleteAccount = 2131361919;
		/**
		 * The overall and per-session forms are separate fields. tvOverallCorrect is 2131362530
		 * while tvCorrect is 2131362515. The thirty-six tv fields, from tvAccuracy to tvTos, fill
		 * every number from 2131362507 to 2131362542 once each.
		 */
		public static int tvOverallCorrect = 2131362530;
		public static int tvOverallAttempts = 2131362529;
		public static int tvOverallDuration = 2131362531;
		public static int tvOverallMoveTime = 2131362532;
		public static int tvOverallAccuracy = 2131362528;
		public static int btnClear = 2131361915;
		public static int tvCurrentMove = 2131362516;
		public static int tvCorrect = 2131362515;
		public static int tvAttempts = 2131362508;
		public static int tvDuration = 2131362518;
		public static int tvEmptyView = 2131362520;
		public static int tvMoveTime = 2131362524;
		public static int tvAccuracy = 2131362507;
		/**
		 * Each Extra form is its own field, numbered one above its base: btnPrev is 2131361929 and
		 * btnPrevExtra 2131361930, btnNext 2131361924 and btnNextExtra 2131361925, btnPanel
		 * 2131361926 and btnPanelExtra 2131361927.
		 */
		public static int btnPrevExtra = 2131361930;
		public static int btnContinue = 2131361917;
		public static int imgBookCover = 2131362161;
		public static int layoutChessPub = 2131362176;
		public static int btnViewSolution = 2131361941;
		public static int saveProgressBar = 2131362369;
		public static int layoutOverall = 2131362179;
		public static int puzzlelist = 2131362347;
		public static int ic_notification_bell = 2131362146;
		public static int btnCloseNudgeView = 2131361916;
		public static int tvTip1 = 2131362539;
		public static int tvTip2 = 2131362540;
		/**
		 * tvBookmarkWarning holds 2131362514, one above tvBookTitle at 2131362513, because
		 * uppercase T has a lower character code than lowercase m. This is the same case-sensitive
		 * ordering seen elsewhere in Id, where alphabetical order ignoring case would put these
		 * two the other way round.
		 */
		public static int tvBookmarkWarning = 2131362514;
		public static int editBookmarkName = 2131362038;
		public static int noDataLayout = 2131362304;
		public static int trainNowButton = 2131362496;
		public static int repertoireRecyclerView = 2131362353;
		public static int rvNotes = 2131362367;
		public static int deviceSwitchButton = 2131362016;
		public static int deleteButton = 2131362007;
		public static int deleteProgressBar = 2131362008;
		public static int btnNextExtra = 2131361925;
		public static int btnForgotPassword = 2131361921;
		public static int btnSendConfirmationEmail = 2131361934;
		public static int pager = 2131362322;
		public static int imageViewEmail = 2131362155;
		public static int imageViewFirstName = 2131362156;
		public static int imageViewPassword = 2131362159;
		public static int imageViewRepeatPassword = 2131362160;
		public static int indicator = 2131362164;
		public static int btnSample = 2131361932;
		public static int tvBookPrice = 2131362512;
		public static int list = 2131362192;
		public static int tvPrice = 2131362534;
		public static int toolbar = 2131362490;
		public static int tvBookTitle = 2131362513;
		public static int tvNotificationCount = 2131362527;
		public static int btnBuy = 2131361912;
		public static int imageEditMobile = 2131362154;
		public static int textEditLastName = 2131362461;
		public static int imageViewLastName = 2131362157;
		public static int ratingBar = 2131362349;
		public static int note = 2131362308;
		public static int tvPP = 2131362533;
		public static int tvTos = 2131362542;
		public static int chkDontAsk = 2131361971;
		public static int cardTitleTextView = 2131361954;
		public static int tvMainLine1 = 2131362521;
		public static int tvMainLine2 = 2131362522;
		public static int tvTitle = 2131362541;
		public static int btnPanelExtra = 2131361927;
		/**
		 * stub1 and stub2 are 2131362433 and 2131362434. They are unrelated to boardstub at
		 * 2131361897 and bookstub at 2131361901, despite the shared word in their names.
		 */
		public static int stub1 = 2131362433;
		public static int stub2 = 2131362434;
		public static int tvAuthor = 2131362509;
		public static int tvBookInfo = 2131362511;
		public static int imgBookDownloadOverlay = 2131362162;
		public static int sendConfirmationEmail = 2131362394;
		public static int webview = 2131362565;
		public static int chips = 2131361970;
		public static int textViewDeviceState = 2131362470;
		public static int rvRecents = 2131362368;
		public static int btnUpdate = 2131361940;
		public static int btnSignIn = 2131361935;
		public static int tvPuzzleTitle = 2131362537;
		public static int textEditRepeatPassword = 2131362464;
		public static int textEditFirstName = 2131362460;
		public static int txtBookmark = 2131362543;
		public static int rootView = 2131362363;
		public static int textEditEmail = 2131362459;
		public static int imageViewMobile = 2131362158;
		public static int textEditPassword = 2131362463;
		public static int txtUsername = 2131362547;
		public static int divider = 2131362024;
		public static int layoutTip = 2131362184;
		public static int btnTurn = 2131361939;
		public static int etReview = 2131362059;
		public static int noteTextView = 2131362309;
		public static int linkSignIn = 2131362191;
		public static int layoutNudge = 2131362178;
		public static int container = 2131361984;
		public static int txtStatus = 2131362545;
		public static int variations = 2131362556;
		public static int tvAvgRating = 2131362510;
		public static int txtPassword = 2131362544;
		public static int tvNote = 2131362526;
		public static int btnLogin = 2131361923;
		public static int tvRating = 2131362538;
		public static int book_detail_webview = 2131361900;
		public static int txtTitle = 2131362546;
		public static int notification_list = 2131362312;
		public static int notification_icon = 2131362311;
		/**
		 * The nine audio_ fields in Id fill 2131361876 to 2131361884, with audio_close lowest and
		 * audio_total_duration highest. Array.audio_speeds_array, 2130903052, belongs to a
		 * different holder and is a separate value.
		 */
		public static int audio_controls = 2131361877;
		public static int audio_close = 2131361876;
		public static int audio_speed_spinner = 2131361883;
		public static int audio_play_pause = 2131361880;
		public static int audio_current_time = 2131361878;
		public static int audio_total_duration = 2131361884;
		public static int audio_seekbar = 2131361882;
		public static int audio_forward = 2131361879;
		public static int audio_rewind = 2131361881;
		/**
		 * menu_clear_history is declared above the menu block yet belongs to it by number. The
		 * thirty-five menu_ fields in Id, counting this one, hold every integer from 2131362220
		 * (menu_about) to 2131362254 (menu_view_streaks) once each, ascending in alphabetical
		 * order of name. This field's 2131362226 therefore falls between its alphabetical
		 * neighbours.
		 */
		public static int menu_clear_history = 2131362226;

		// Menu items
		public static int menu_board = 2131362223;
		public static int menu_find = 2131362230;
		public static int menu_engine = 2131362228;
		public static int menu_settings = 2131362243;
		public static int menu_stop_engine = 2131362246;

		public static int menu_mark = 2131362234;
		public static int menu_bookmark = 2131362224;
		public static int menu_note = 2131362236;
		public static int menu_toc = 2131362250;
		public static int menu_unmark = 2131362252;
		public static int menu_unmark_all = 2131362253;

		public static int menu_tactics_trainer = 2131362249;
		public static int menu_solved_failed = 2131362244;
		public static int menu_position_trainer = 2131362240;
		public static int menu_position_trainer_due = 2131362241;
		public static int menu_stop_threat_mode = 2131362248;
		public static int menu_sort = 2131362245;
		public static int menu_play_vs_ai = 2131362238;
		public static int menu_stop_play = 2131362247;
		public static int menu_gift_card = 2131362231;
		public static int menu_about = 2131362220;
		public static int menu_notifications = 2131362237;
		public static int menu_position_search = 2131362239;
		public static int menu_add_to_position_trainer = 2131362222;
		public static int menu_export_position = 2131362229;
		public static int menu_account = 2131362221;
		public static int menu_chesspub_logout = 2131362225;
		public static int menu_delete = 2131362227;
		public static int menu_google_translate = 2131362232;
		public static int menu_gtm = 2131362233;
		public static int menu_move_to_folder = 2131362235;
		public static int menu_rate_this_book = 2131362242;
		public static int menu_train_options = 2131362251;
		public static int menu_view_streaks = 2131362254;

		public static int layoutRecentBooks = 2131362182;
		public static int layoutTacticsActions = 2131362183;
		public static int layoutPuzzleTitle = 2131362180;
		public static int tvPuzzleSubTitle = 2131362536;

		public static int layoutRating = 2131362181;
		public static int layoutCover = 2131362177;

		/**
		 * action_listen holds 2131361852, the lowest number shown in Id, even though it is
		 * declared near the end of the holder.
		 */
		public static int action_listen = 2131361852;
		public static int dummy = 2131362034;

		public static int appBar = 2131361872;
		public static int btnPuzzleHistory = 2131361931;
		public static int btnSaveBookmark = 2131361933;
		public static int engineProgressBar = 2131362052;
		public static int labelSample = 2131362173;
		public static int login_background = 2131362195;
		public static int parentBook = 2131362325;
		public static int removeFolderButtom = 2131362352;
		public static int store_fab_filter = 2131362431;
		public static int swipeContainer = 2131362438;
		public static int textEditMobile = 2131362462;
		public static int ttIcon = 2131362506;
		public static int tvDeleteAccount = 2131362517;
		public static int tvEmailInstruction = 2131362519;
		public static int tvNewsletterMessage = 2131362525;

	}

	/**
	 * Array values run from 2130903040 to 2130903055. The three array_board_size fields are
	 * consecutive, 2130903040 through 2130903042, in declaration order.
	 */
	public static final class Array {
		private Array() {
		}

		public static int array_board_size = 2130903040;
		public static int array_board_size_index = 2130903041;
		public static int array_board_size_values = 2130903042;
		/**
		 * A name and its _values counterpart are not ordered the same way each time.
		 * array_color_values (2130903043) sits one below array_colors (2130903044), while
		 * array_font_options (2130903045) sits one below array_font_options_values (2130903046).
		 * Neither field of a pair can therefore be derived from the other by adding or subtracting
		 * one.
		 */
		public static int array_color_values = 2130903043;
		public static int array_colors = 2130903044;
		public static int array_font_options = 2130903045;
		public static int array_font_options_values = 2130903046;
		public static int array_pieces = 2130903047;
		public static int array_pieces_values = 2130903048;
		public static int array_publishers = 2130903049;
		public static int array_themes = 2130903050;
		public static int array_themes_values = 2130903051;
		public static int audio_speeds_array = 2130903052;
		public static int promote = 2130903054;
		public static int write_review_hint = 2130903055;
	}

	/**
	 * is_tablet, the single field of Bool, is the int 2131034117 and not a boolean. Code that
	 * needs a true or false value cannot read it from this class directly.
	 */
	public static final class Bool {
		private Bool() {
		}

		public static int is_tablet = 2131034117;
	}

	public static final class Anim {
		private Anim() {
		}

		public static int fade_in = 2130771996;
		public static int fade_out = 2130771997;
		/**
		 * In each slide pair the out field is declared first, though its number is one higher.
		 * right_slide_out is 2130772007 against right_slide_in at 2130772006, and left_slide_out
		 * is 2130772002 against left_slide_in at 2130772001. fade_in and fade_out, at 2130771996
		 * and 2130771997, do run in declaration order.
		 */
		public static int right_slide_out = 2130772007;
		public static int right_slide_in = 2130772006;
		public static int left_slide_out = 2130772002;
		public static int left_slide_in = 2130772001;

	}

	/**
	 * Inside ResourceIds, including every nested holder, the simple name String means this class
	 * and not java.lang.String, because a member type shadows the implicit java.lang import. A
	 * text variable added anywhere in this class must be typed java.lang.String. Code outside is
	 * unaffected unless it imports ResourceIds.String by single-type import, which would shadow
	 * java.lang.String throughout that file.
	 */
	public static final class String {
		private String() {
		}

		/**
		 * String values run from 2131886107 (about) to 2131886839. The listing is not sorted:
		 * accuracy_s at 2131886110 is declared long before about and about_msg, which hold
		 * 2131886107 and 2131886108.
		 */
		public static int accuracy_s = 2131886110;
		public static int add_to_position_trainer = 2131886112;
		public static int add_note = 2131886111;
		public static int alert = 2131886114;
		public static int already_have_an_account = 2131886117;
		public static int analyze_position = 2131886118;
		public static int attempts_s = 2131886122;
		public static int backend_email = 2131886124;
		public static int before_proceed = 2131886125;
		public static int begin_training = 2131886126;
		public static int best_move_for_white_black = 2131886127;
		public static int book_board_size = 2131886141;
		public static int book_review = 2131886145;
		public static int bookmark_title = 2131886149;
		public static int bookmarks_here = 2131886151;
		public static int brown = 2131886154;
		public static int btn_apply = 2131886155;
		public static int btn_continue = 2131886156;
		public static int btn_no = 2131886157;
		public static int btn_open = 2131886158;
		public static int btn_post = 2131886159;
		public static int btn_save = 2131886160;
		public static int btn_send = 2131886161;
		public static int btn_start_training = 2131886162;
		public static int btn_subscribe = 2131886163;
		public static int btn_view_stats = 2131886164;
		public static int buy = 2131886165;
		public static int cancel = 2131886167;
		public static int choose_a_font_size = 2131886190;
		public static int choose_side = 2131886191;
		public static int choose_side_to_train = 2131886192;
		public static int chosen_move_only = 2131886193;
		public static int classic = 2131886194;
		public static int clear_history = 2131886196;
		public static int cloud_registration = 2131886199;
		public static int correct_s = 2131886222;
		public static int current_device = 2131886224;
		public static int dark = 2131886225;
		public static int default_web_client_id = 2131886226;
		public static int delete = 2131886227;
		public static int delete_folder = 2131886228;
		public static int delete_line_with_title = 2131886229;
		public static int delete_note = 2131886230;
		public static int depth = 2131886231;
		public static int difficult_puzzles_solved = 2131886232;
		public static int dover_publications = 2131886259;
		public static int done = 2131886257;
		public static int duration_s = 2131886262;
		public static int edit_folder = 2131886263;
		public static int edit_note = 2131886264;
		public static int email_body_account_deletion = 2131886266;
		public static int enable = 2131886268;
		public static int end_of_variation = 2131886269;
		public static int enter_folder_name = 2131886272;
		public static int enter_text_to_find = 2131886273;
		public static int err_bookmark_name = 2131886274;
		public static int err_share_position = 2131886276;
		public static int error_verification_failed = 2131886283;
		public static int existing_chesspub_user = 2131886286;
		public static int exit = 2131886287;
		public static int feedback_on = 2131886350;
		/**
		 * first_name (2131886356) and firstname (2131886357) are separate fields, as are last_name
		 * (2131886502) and lastname (2131886503). A caller must use the exact spelling, since each
		 * pair holds two different numbers.
		 */
		public static int first_name = 2131886356;
		public static int folder_created = 2131886359;
		public static int folder_deleted = 2131886360;
		public static int font_default = 2131886361;
		public static int font_size = 2131886362;
		public static int font_system = 2131886363;
		public static int forbidden_delete_default_folders = 2131886364;
		public static int forbidden_folder = 2131886365;
		public static int forbidden_rename_default_folders = 2131886366;
		public static int fullscreen_mode = 2131886461;
		public static int get_existing_books = 2131886464;
		public static int go = 2131886466;
		public static int gray = 2131886471;
		public static int green = 2131886472;
		public static int gtm_close_game = 2131886473;
		public static int hours_taken = 2131886482;
		public static int ignore = 2131886487;
		public static int ignore_review_dialog = 2131886488;
		public static int info_gtm = 2131886492;
		public static int information_we_collect_amp_store = 2131886495;
		public static int install_google_translate = 2131886496;
		public static int invalid_book_format = 2131886498;
		public static int last_name = 2131886502;
		public static int light = 2131886504;
		public static int listen = 2131886505;
		public static int logged_out = 2131886506;
		public static int login = 2131886507;
		public static int login_to_sync = 2131886516;
		public static int login_to_use_feature = 2131886517;
		public static int logout = 2131886519;
		public static int message = 2131886568;
		public static int message_newsletter = 2131886569;
		public static int mins_taken = 2131886572;
		public static int more_discounts = 2131886574;
		public static int moves_to_train = 2131886576;
		public static int msg_book_margin = 2131886581;
		public static int msg_change_email_instruction = 2131886584;
		public static int msg_confirmation_email = 2131886586;
		public static int msg_delete_line = 2131886587;
		public static int msg_delete_note = 2131886588;
		public static int msg_edit_mobile_number = 2131886589;
		public static int msg_password_mandatory = 2131886598;
		public static int msg_passwords_dont_match = 2131886599;
		public static int msg_registering = 2131886601;
		public static int msg_reset_password = 2131886604;
		public static int msg_tos_pp = 2131886607;
		public static int network_error = 2131886650;
		public static int new_arrivals = 2131886652;
		public static int new_folder = 2131886653;
		public static int newsletter_dont_show = 2131886656;
		public static int newsletter_thankyou = 2131886657;
		public static int next = 2131886658;
		/**
		 * Declaration order and value order differ here. no_move_to_train is 2131886663 and is
		 * declared before no_more_difficult_puzzles at 2131886662, while no_difficult_puzzles is
		 * lower at 2131886659.
		 */
		public static int no_difficult_puzzles = 2131886659;
		public static int no_move_to_train = 2131886663;
		public static int no_more_difficult_puzzles = 2131886662;
		public static int not_bad_move = 2131886664;
		public static int not_logged_in = 2131886665;
		public static int not_yet_ready = 2131886666;
		public static int note_deleted = 2131886668;
		public static int note_saved = 2131886669;
		public static int notification_not_granted = 2131886676;
		public static int notification_permission = 2131886677;
		public static int notification_permission_message = 2131886678;
		public static int notifications = 2131886679;
		public static int ok = 2131886680;
		public static int opening_book = 2131886681;
		public static int overall_for_this_book = 2131886682;
		public static int password = 2131886683;
		public static int password_lower = 2131886684;
		public static int password_mismatch = 2131886685;
		public static int per_move_time_s = 2131886691;
		public static int play_both_sides = 2131886693;
		public static int play_this_position = 2131886694;
		public static int please_wait = 2131886697;
		public static int position_search = 2131886700;
		public static int position_trainer_algo_msg = 2131886702;
		public static int position_trainer_due = 2131886703;
		public static int position_trainer_no_game_selected = 2131886704;
		public static int position_trainer_no_previous_move = 2131886705;
		public static int project_id = 2131886708;
		public static int promote_to = 2131886709;
		public static int puzzle_failed = 2131886711;
		public static int puzzle_history = 2131886712;
		public static int puzzle_history_cleared = 2131886713;
		public static int puzzle_mode_started = 2131886714;
		public static int puzzle_mode_stopped = 2131886715;
		public static int rate_msg = 2131886719;
		public static int repeat_password = 2131886722;
		public static int review_title = 2131886733;
		public static int russell_enterprises = 2131886735;
		public static int russian_chess_house = 2131886736;
		public static int select_folder = 2131886742;
		public static int settings = 2131886746;
		public static int sign_in = 2131886748;
		public static int sign_up = 2131886750;
		public static int solve_difficult_puzzles = 2131886752;
		public static int sort_az = 2131886753;
		public static int sort_books = 2131886754;
		public static int sort_recent = 2131886755;
		public static int status = 2131886758;
		public static int store = 2131886762;
		/**
		 * summary_fullscreen_mode is 2131886772 yet is declared before summary_board_size at
		 * 2131886768. The summary_ fields are scattered through the holder, and their numbers do
		 * not follow their position in it.
		 */
		public static int summary_fullscreen_mode = 2131886772;
		public static int summary_board_size = 2131886768;
		public static int summary_colors = 2131886769;
		public static int summary_font = 2131886771;
		public static int summary_pieces = 2131886774;
		public static int tactics_trainer = 2131886778;
		public static int tactics_trainer_available = 2131886779;
		public static int terms_of_service = 2131886782;
		public static int theme_color = 2131886783;
		public static int this_session = 2131886785;
		public static int threefold_rep = 2131886786;
		public static int title_board_position = 2131886790;
		public static int title_book_margin = 2131886791;
		public static int title_error = 2131886793;
		public static int title_export_position = 2131886794;
		public static int title_font_size = 2131886795;
		public static int title_found = 2131886796;
		public static int title_reader = 2131886798;
		public static int toc = 2131886803;
		public static int top_selling = 2131886804;
		public static int train_black = 2131886805;
		public static int train_both = 2131886806;
		public static int train_early = 2131886807;
		public static int train_now = 2131886808;
		public static int train_white = 2131886809;
		public static int translate = 2131886811;
		public static int turn_off = 2131886814;
		public static int unexpected_error = 2131886816;
		public static int working = 2131886826;
		public static int your_rating = 2131886836;
		public static int zenonchess_ediciones = 2131886839;

		public static int app_name = 2131886120;
		public static int book_not_in_library = 2131886144;
		public static int board = 2131886130;
		public static int board_design = 2131886131;
		/**
		 * board_weight_king, board_weight_large and board_weight_xlarge are 2131886138 to
		 * 2131886140. board_weight_default, declared much lower down, holds 2131886137, just below
		 * them, so the four form one numeric run despite their spread in the source.
		 */
		public static int board_weight_king = 2131886138;
		public static int board_weight_large = 2131886139;
		public static int board_weight_xlarge = 2131886140;
		public static int cancel_subscription = 2131886168;
		public static int download = 2131886260;
		public static int downloading = 2131886261;
		public static int enter_email = 2131886271;
		public static int forgot_password = 2131886367;
		public static int google_api_key = 2131886467;
		public static int google_app_id = 2131886468;
		public static int google_crash_reporting_api_key = 2131886469;
		public static int google_storage_bucket = 2131886470;
		public static int guess_the_move = 2131886479;
		public static int guess_the_move_complete = 2131886480;
		public static int how_we_use_your_data = 2131886483;
		public static int i_agree = 2131886484;
		public static int inapp_err_problem_setting_up_in_app_billing = 2131886489;
		public static int inapp_error_purchasing = 2131886490;
		public static int info_gift_cards = 2131886491;
		public static int please_note = 2131886696;
		public static int pls_wait_book_download = 2131886699;
		public static int summary_autoscroll = 2131886767;
		public static int summary_disable_swipe = 2131886770;
		public static int summary_night_mode = 2131886773;
		public static int summary_swap_board = 2131886775;
		public static int summary_turn_off_reader_double_tap = 2131886777;
		public static int tap_scroll_bottom = 2131886780;
		public static int tap_scroll_top = 2131886781;
		public static int title_max_devices = 2131886797;
		public static int title_settings_guess_the_move_off = 2131886799;
		public static int title_sounds = 2131886800;
		public static int title_turn_off_reader_double_tap = 2131886801;
		public static int title_update_available = 2131886802;
		public static int training = 2131886810;
		public static int turn_move_color = 2131886813;
		public static int update = 2131886819;
		public static int well_done = 2131886824;
		public static int your_subscriptions = 2131886837;
		public static int cp_please_wait = 2131886223;
		public static int subscribe_newsletter = 2131886765;
		public static int your_email = 2131886833;
		public static int your_password = 2131886834;
		public static int your_position_trainer_lines = 2131886835;
		public static int your_turn = 2131886838;
		public static int autoscroll_page = 2131886123;
		/**
		 * board_size and its four suffixed forms, _default, _king, _large and _xlarge, fill the
		 * consecutive numbers 2131886132 to 2131886136 in declaration order. They are separate
		 * from the board_weight_ fields that follow numerically at 2131886137.
		 */
		public static int board_size = 2131886132;
		public static int board_size_default = 2131886133;
		public static int board_size_king = 2131886134;
		public static int board_size_large = 2131886135;
		public static int board_size_xlarge = 2131886136;
		public static int book_font = 2131886142;
		public static int book_not_in_account = 2131886143;
		public static int bookmark = 2131886146;
		public static int chess_british_magazine = 2131886174;
		public static int chess_elevation = 2131886175;
		public static int chess_evolution = 2131886178;
		public static int chess_fortress = 2131886179;
		public static int chess_informant = 2131886180;
		public static int chess_magazine = 2131886181;
		public static int chess_stars = 2131886184;
		public static int chesspub_login_error = 2131886185;
		public static int chesspub_password = 2131886186;
		public static int chesspub_username = 2131886188;
		public static int consent_your_email = 2131886219;
		public static int contact_us = 2131886220;
		public static int display_chess_british_magazine = 2131886233;
		public static int display_chess_elevation = 2131886234;
		public static int display_chess_evolution = 2131886236;
		public static int display_chess_fortress = 2131886237;
		public static int display_chess_informant = 2131886238;
		public static int display_chess_magazine = 2131886239;
		public static int display_chess_publishing = 2131886240;
		public static int display_chess_stars = 2131886241;
		public static int display_dover_publications = 2131886242;
		public static int display_elk_ruby = 2131886244;
		public static int edition_olms = 2131886265;
		public static int email_not_available = 2131886267;
		public static int existing_books_restored = 2131886285;
		public static int informant_publishing = 2131886494;
		public static int login_to_chesspub = 2131886513;
		public static int login_to_fc = 2131886514;
		public static int login_to_rate_book = 2131886515;
		public static int login_to_view_streaks = 2131886518;
		public static int msg_add_number_to_profile = 2131886577;
		public static int msg_adjust_book_board_size = 2131886578;
		public static int msg_book_open_error = 2131886582;
		public static int msg_book_ready = 2131886583;
		public static int msg_clear_history = 2131886585;
		public static int msg_email_mandatory = 2131886590;
		public static int msg_invalid_email = 2131886593;
		public static int msg_logout_confirm = 2131886594;
		public static int msg_max_devices_reached = 2131886595;
		public static int msg_no_notes = 2131886596;
		public static int msg_reloading_cloud_books = 2131886602;
		public static int notif_channel_title = 2131886673;
		public static int notif_msg_book_added = 2131886675;
		public static int note = 2131886667;
		public static int rate = 2131886718;
		public static int review_post_error = 2131886730;
		public static int review_post_login_msg = 2131886731;
		public static int review_success_thank_you = 2131886732;
		public static int select_all = 2131886741;
		public static int select_none = 2131886743;
		public static int sepia = 2131886745;
		public static int view_complete_list = 2131886821;
		public static int we_use_your_details = 2131886822;
		/**
		 * The three write_a_review fields are declared in descending order, 3 then 2 then 1, but
		 * their values ascend in the other direction: _1 is 2131886828, _2 is 2131886829 and _3 is
		 * 2131886830.
		 */
		public static int write_a_review_3 = 2131886830;
		public static int write_a_review_2 = 2131886829;
		public static int write_a_review_1 = 2131886828;

		public static int about = 2131886107;
		public static int about_msg = 2131886108;
		public static int account = 2131886109;
		public static int add_to_position_trainer_beta = 2131886113;
		public static int all_moves_from_start = 2131886115;
		public static int all_puzzles_done = 2131886116;
		public static int bishop = 2131886128;
		public static int blue = 2131886129;
		public static int board_weight_default = 2131886137;
		public static int bookmark_added = 2131886147;
		public static int bookmark_deleted = 2131886148;
		public static int bookmark_warning = 2131886150;
		public static int buy_price = 2131886166;
		public static int categories = 2131886169;
		public static int checkmate = 2131886173;
		public static int chess_elk_ruby = 2131886176;
		public static int chess_everyman = 2131886177;
		public static int chess_pub_msg = 2131886182;
		public static int chess_publishing = 2131886183;
		public static int chesspub_sub_info = 2131886187;
		public static int clear = 2131886195;
		public static int close = 2131886198;
		public static int com_google_firebase_crashlytics_mapping_file_id = 2131886200;
		public static int display_chess_everyman = 2131886235;
		public static int display_edition_olms = 2131886243;
		public static int display_independent = 2131886245;
		public static int display_informant_publishing = 2131886246;
		public static int display_la_casa_del_ajedrez = 2131886247;
		public static int display_metropolitan_chess = 2131886248;
		public static int display_mongoose_press = 2131886249;
		public static int display_new_in_chess = 2131886250;
		public static int display_quality_chess = 2131886251;
		public static int display_russell_enterprises = 2131886252;
		public static int display_russian_chess_house = 2131886253;
		public static int display_thinkers_publishing = 2131886254;
		public static int display_wiley = 2131886255;
		public static int display_zenonchess_ediciones = 2131886256;
		public static int dont_have_an_account = 2131886258;
		public static int engine = 2131886270;
		public static int err_device_disabled = 2131886275;
		public static int error = 2131886277;
		public static int error_download = 2131886278;
		public static int error_engine_start = 2131886279;
		public static int error_purchase = 2131886281;
		public static int error_unknown = 2131886282;
		public static int error_zip = 2131886284;
		public static int fen_copied = 2131886351;
		public static int fifty_moves_rule = 2131886352;
		public static int find = 2131886353;
		public static int firebase_database_url = 2131886354;
		public static int firstname = 2131886357;
		public static int flip_board = 2131886358;
		public static int game_over = 2131886462;
		public static int gcm_defaultSenderId = 2131886463;
		public static int gift_card = 2131886465;
		public static int gtm_no_more_moves = 2131886474;
		public static int gtm_scorecard = 2131886475;
		public static int gtm_scorecard_w_overall = 2131886476;
		public static int gtm_summary_hide = 2131886477;
		public static int gtm_well_done = 2131886478;
		public static int iap_error_failed_to_query_inventory = 2131886485;
		public static int info_tactics_trainer = 2131886493;
		public static int insufficient_material = 2131886497;
		public static int knight = 2131886500;
		public static int la_casa_del_ajedrez = 2131886501;
		public static int lastname = 2131886503;
		/**
		 * The four login_error_ fields hold 2131886508 to 2131886511 in alphabetical order of
		 * suffix, and login_nudge follows at 2131886512.
		 */
		public static int login_error_code_suffix = 2131886508;
		public static int login_error_invalid_credentials = 2131886509;
		public static int login_error_rate_limited = 2131886510;
		public static int login_error_server = 2131886511;
		public static int login_nudge = 2131886512;
		public static int maple = 2131886545;
		public static int markMenu = 2131886546;
		public static int max_devices_reached = 2131886567;
		public static int message_newsletter_postpurchase = 2131886570;
		public static int metropolitan_chess = 2131886571;
		public static int mongoose_press = 2131886573;
		public static int moveToFolder = 2131886575;
		public static int msg_board_sounds = 2131886579;
		public static int msg_book_board_size = 2131886580;
		public static int msg_err_purchase_try_store = 2131886591;
		public static int msg_highlighted_moves = 2131886592;
		public static int msg_no_puzzles_to_clear = 2131886597;
		public static int msg_position_trainer_info = 2131886600;
		public static int msg_remove_all_markups = 2131886603;
		public static int msg_solve_difficult_puzzles = 2131886605;
		public static int msg_spaced_repetition = 2131886606;
		public static int msg_update_available = 2131886608;
		public static int msg_weak_password = 2131886609;
		public static int msg_welcome = 2131886610;
		public static int my_books = 2131886647;
		public static int my_games = 2131886648;
		public static int name_your_variation = 2131886649;
		public static int new_account = 2131886651;
		public static int new_in_chess = 2131886654;
		public static int new_password_inbox = 2131886655;
		public static int no_game_loaded = 2131886660;
		public static int no_internet = 2131886661;
		public static int notes = 2131886670;
		public static int notif_channel_general_description = 2131886671;
		public static int notif_channel_general_description_purchases = 2131886672;
		public static int notif_channel_title_purchases = 2131886674;
		public static int pieces = 2131886692;
		public static int please_enter_a_title_for_your_variation = 2131886695;
		public static int pls_select_game = 2131886698;
		public static int position_trainer = 2131886701;
		public static int previous = 2131886706;
		public static int privacy_policy = 2131886707;
		public static int purchase_success = 2131886710;
		public static int quality_chess = 2131886716;
		public static int queen = 2131886717;
		public static int rate_this_book = 2131886720;
		public static int register = 2131886721;
		public static int request_account_deletion = 2131886723;
		public static int resend_confirmation_email = 2131886724;
		public static int reset_password = 2131886725;
		public static int restore_book_files = 2131886726;
		public static int retro = 2131886727;
		public static int retry = 2131886728;
		public static int review_deleted = 2131886729;
		public static int rook = 2131886734;
		public static int sample = 2131886737;
		public static int search = 2131886738;
		public static int seconds_taken = 2131886740;
		public static int send_bug_report = 2131886744;
		public static int show_threat = 2131886747;
		public static int sign_into_account = 2131886749;
		public static int skip = 2131886751;
		public static int stalemate = 2131886756;
		public static int start_move = 2131886757;
		public static int stop_analysis = 2131886760;
		public static int stop_playing = 2131886761;
		public static int streak_msg_days = 2131886763;
		public static int submit = 2131886764;
		public static int success = 2131886766;
		public static int summary_theme = 2131886776;
		public static int thinkers_publishing = 2131886784;
		public static int tip_gtm_available = 2131886787;
		public static int tip_tap_puzzle = 2131886788;
		public static int title = 2131886789;
		public static int title_disable_swipe = 2131886792;
		public static int try_difficult_puzzles_again = 2131886812;
		public static int turned_off_msg = 2131886815;
		public static int unmarkAllMenu = 2131886817;
		public static int unmarkMenu = 2131886818;
		public static int updating = 2131886820;
		public static int web = 2131886823;
		public static int wiley = 2131886825;
		public static int working_please_wait = 2131886827;
		public static int wrong_move_please_try = 2131886831;
		/**
		 * yes is 2131886832. This holder has no field named exactly no; the nearest counterpart by
		 * name is btn_no at 2131886157.
		 */
		public static int yes = 2131886832;
	}

	/**
	 * Color2 values fall in two bands. The first runs from 2131099681 to 2131099784, from
	 * blue_button to light_pink, and includes the four color fields at 2131099701 to 2131099704.
	 * The second runs from 2131100100 to 2131100297, from main_bg_color to variation_highlight.
	 * The holder's field sepia (2131100277) is distinct from String.sepia (2131886745).
	 */
	public static final class Color2 {
		private Color2() {
		}

		public static int theme_gray = 2131100293;
		public static int sepia = 2131100277;
		public static int transparent_background = 2131100296;

		/**
		 * text_color and text_color_night are consecutive at 2131100291 and 2131100292, and
		 * main_bg_color and main_bg_color_night are likewise 2131100100 and 2131100101. Each night
		 * form is its own field rather than a derived value.
		 */
		public static int text_color = 2131100291;
		public static int text_color_night = 2131100292;

		/**
		 * The night forms interleave by number with the base names even though they are declared
		 * further down. night_mode_color is 2131100254, night_mode_color_night 2131100255,
		 * night_mode_dark_color 2131100256 and night_mode_dark_color_night 2131100257.
		 */
		public static int night_mode_color = 2131100254;
		public static int night_mode_dark_color = 2131100256;

		public static int colorAccent = 2131099701;
		public static int colorAccentLight = 2131099702;
		public static int colorPrimary = 2131099703;
		public static int colorPrimaryDark = 2131099704;

		public static int move_highlight_color = 2131100202;

		public static int main_bg_color = 2131100100;
		public static int main_bg_color_night = 2131100101;
		public static int night_mode_dark_color_night = 2131100257;
		public static int night_mode_color_night = 2131100255;
		public static int icon = 2131099783;
		public static int button_highlight = 2131099693;
		public static int blue_button = 2131099681;
		public static int pasive = 2131100261;
		public static int light_pink = 2131099784;
		public static int book_download_fade = 2131099682;
		public static int variation_highlight = 2131100297;
		public static int store_download_btn_dark = 2131100278;
		public static int store_download_btn_light = 2131100279;
		public static int store_open_btn_dark = 2131100280;
		public static int store_open_btn_light = 2131100281;

	}

	/**
	 * In each of the seven width and height pairs in Dimen, the height has the lower number,
	 * whatever order the two are declared in. For example, arrow_button_height is 2131165267 and
	 * arrow_button_width 2131165268, while button_height is 2131165279 and button_width
	 * 2131165282.
	 */
	public static final class Dimen {
		private Dimen() {
		}

		/**
		 * text_size (2131165837), text_font_size (2131165836) and button_text_size (2131165281)
		 * are three separate fields. Similar names do not point to a shared value.
		 */
		public static int text_size = 2131165837;
		public static int arrow_button_width = 2131165268;
		public static int arrow_button_height = 2131165267;
		public static int normal_button_size = 2131165799;
		public static int stroke_width = 2131165822;
		public static int engine_padding = 2131165349;
		public static int text_font_size = 2131165836;
		public static int dot_width = 2131165348;
		public static int dot_height = 2131165347;
		public static int button_height = 2131165279;
		public static int button_width = 2131165282;
		public static int book_icon_card_width = 2131165274;
		public static int book_icon_card_height = 2131165273;
		public static int button_corner = 2131165278;
		public static int puzzle_button_size = 2131165817;
		public static int button_margin = 2131165280;
		public static int button_text_size = 2131165281;
		public static int puzzle_sidebar_margin = 2131165819;
		public static int button_width_long = 2131165283;
		public static int puzzle_dot_margin = 2131165818;
		/**
		 * board_arrow_button_width is 2131165270, and its height counterpart, declared at the end
		 * of the holder, is 2131165269. Both sit apart from arrow_button_width and
		 * arrow_button_height at 2131165268 and 2131165267.
		 */
		public static int board_arrow_button_width = 2131165270;
		public static int book_card_height = 2131165271;
		public static int branches_padding = 2131165275;
		public static int book_card_width = 2131165272;
		public static int puzzle_sidebar_min_land = 2131165820;
		public static int puzzle_sidebar_min_port = 2131165821;
		public static int prev_next_button_height = 2131165815;
		public static int login_form_margin = 2131165410;
		public static int prev_next_button_width = 2131165816;
		public static int board_arrow_button_height = 2131165269;
	}

	/**
	 * Like the String holder, this class shadows java.lang.Integer everywhere inside ResourceIds.
	 * The int fields are primitives and are unaffected, but a boxed Integer or a call such as
	 * Integer.parseInt written in this class would resolve to this holder, which has no such
	 * method. Its single field, max_password_length, is the int 2131427363, and no length is
	 * stored here.
	 */
	public static final class Integer {
		private Integer() {
		}

		public static int max_password_length = 2131427363;
	}

	/**
	 * Layout values run from 2131558428 (activity_login) to 2131558610
	 * (tablet_navigation_buttons). Several names here also occur in other holders with other
	 * numbers. chapter_navigation is 2131558443 here and 2131361961 in Id, and
	 * add_to_position_trainer is 2131558429 here and 2131886112 in String.
	 */
	public static final class Layout {
		private Layout() {
		}

		public static int activity_login = 2131558428;
		public static int add_to_position_trainer = 2131558429;
		public static int backend_account_profile = 2131558430;
		public static int backend_activity = 2131558431;
		public static int backend_reset_password = 2131558432;
		public static int backend_signin = 2131558433;
		public static int backend_signup = 2131558434;
		/**
		 * Java names are case-sensitive, so boardlayout here (2131558435) and Id.boardLayout
		 * (2131361895) are different fields. The same holds for bookview here (2131558440) and
		 * Id.bookView (2131361899).
		 */
		public static int boardlayout = 2131558435;
		public static int book_details_webview = 2131558436;
		public static int book_toolbar_layout = 2131558437;
		public static int bookmark = 2131558438;
		public static int bookmark_row = 2131558439;
		public static int bookview = 2131558440;
		public static int chapter_navigation = 2131558443;
		public static int dialog_choose_side = 2131558460;
		public static int font_seek_bar = 2131558472;
		public static int fragment_position_search = 2131558473;
		public static int include_login_form = 2131558500;
		public static int include_tactics_actions = 2131558501;
		public static int layout_action_notification = 2131558502;
		public static int layout_audio_controls = 2131558503;
		public static int layout_book_board = 2131558504;
		public static int layout_book_review = 2131558505;
		public static int layout_books_folders = 2131558506;
		public static int layout_chesspub_login = 2131558507;
		public static int layout_chesspub_store = 2131558508;
		public static int layout_consent = 2131558509;
		public static int layout_engine_progress = 2131558510;
		public static int layout_login = 2131558511;
		public static int layout_my_books_lis = 2131558512;
		public static int layout_my_games = 2131558513;
		public static int layout_newsletter = 2131558514;
		public static int layout_notes_list = 2131558515;
		public static int layout_puzzle_history = 2131558516;
		public static int layout_puzzle_title = 2131558517;
		public static int layout_puzzles = 2131558518;
		public static int layout_recent_books = 2131558519;
		public static int layout_scorecard = 2131558520;
		public static int layout_sign_up = 2131558521;
		public static int layout_store = 2131558522;
		public static int layout_store_filter = 2131558523;
		public static int layout_store_list = 2131558524;
		public static int layout_tos_pp = 2131558525;
		public static int my_books_row = 2131558572;
		public static int note_editor = 2131558573;
		public static int notification_popup_layout = 2131558578;
		public static int notification_popup_row = 2131558579;
		public static int nudge_main_layout = 2131558591;
		public static int popup_find = 2131558592;
		public static int popup_toc = 2131558593;
		public static int position_trainer_lines = 2131558594;
		public static int repertoire_card_item = 2131558595;
		public static int row_chesspub = 2131558596;
		public static int row_list_notes = 2131558597;
		public static int row_puzzle_history = 2131558598;
		public static int row_puzzle_history_header = 2131558599;
		public static int row_recents = 2131558600;
		public static int simple_tabs = 2131558604;
		public static int store_books_row = 2131558605;
		public static int store_chesspub_books_row = 2131558606;
		public static int store_pull_refresh = 2131558607;
		public static int tablet_land_store_layout = 2131558609;
		public static int tablet_navigation_buttons = 2131558610;
	}

	/**
	 * The six Menu values run consecutively from 2131623936 to 2131623941. They share no number
	 * with the menu_ fields of Id, which lie between 2131362220 and 2131362254, so a shared prefix
	 * does not make them interchangeable.
	 */
	public static final class Menu {
		private Menu() {
		}

		public static int main_menu = 2131623936;
		public static int menu_book = 2131623937;
		public static int menu_chapter_context = 2131623938;
		public static int menu_chesspub_store = 2131623939;
		public static int menu_my_books = 2131623940;
		public static int menu_puzzle_history = 2131623941;
	}

	/**
	 * Mipmap.ic_launcher is 2131689472, while Drawable2.ic_launcher is 2131231017. The four Mipmap
	 * fields are consecutive, 2131689472 to 2131689475, in declaration order.
	 */
	public static final class Mipmap {
		private Mipmap() {
		}

		public static int ic_launcher = 2131689472;
		public static int ic_launcher_background = 2131689473;
		public static int ic_launcher_foreground = 2131689474;
		public static int ic_launcher_round = 2131689475;
	}

	/**
	 * The Style names use both capitalised and lower-case forms, and the two sets do not
	 * interleave. The capitalised ones run from 2131951616 (ActionButton_Overflow_Icon) to
	 * 2131952387 (Tooltip), and the lower-case ones from 2131952735 (branches) to 2131952743
	 * (singleButton).
	 */
	public static final class Style {
		private Style() {
		}

		public static int ActionButton_Overflow_Icon = 2131951616;
		public static int AppBaseTheme = 2131951625;
		public static int AppTheme = 2131951626;
		public static int LoginTheme = 2131951980;
		public static int MyDialogLightTheme = 2131952000;
		public static int MyDialogTheme = 2131952001;
		public static int NormalBorderlessButton = 2131952002;
		public static int PublisherCardLabel = 2131952017;
		public static int PuzzleHistoryHeaderStyle = 2131952018;
		public static int ToolbarTheme = 2131952386;
		public static int Tooltip = 2131952387;
		public static int branches = 2131952735;
		public static int buyButton = 2131952736;
		public static int buyButtonFlat = 2131952737;
		public static int buyButtonFlatCard = 2131952738;
		public static int engineLine = 2131952739;
		public static int menu_text_style = 2131952740;
		public static int regularButton = 2131952741;
		public static int signInUpButton = 2131952742;
		public static int singleButton = 2131952743;
	}

	/**
	 * The three Xml values are consecutive, 2132082691 to 2132082693. Xml.settings (2132082693),
	 * String.settings (2131886746) and Id.menu_settings (2131362243) are three separate fields, so
	 * the holder has to be named to get the intended number.
	 */
	public static final class Xml {
		private Xml() {
		}

		public static int network_security_config = 2132082691;
		public static int searchable = 2132082692;
		public static int settings = 2132082693;
	}
}
