/*
 * Holds the event names and parameter keys passed to Analytics.logEvent, grouped into nested
 * interfaces per feature. Interfaces that extend CommonParams inherit its shared keys, so a caller
 * can write BookOpenedEvents.ID_PARAM. Several groups declare the same key on their own with the
 * same text; for example, ID_PARAM is "id" at the top level and in CommonParams, StoreEvents,
 * NotificationEvents and ReviewEvents. The nested enums carry no strings, and their values reach
 * Firebase as constant names when passed through logEvent. The constants are only names, and
 * nothing here ties a key to a particular event.
 */
package app.analytics;

public interface AnalyticsEvents {
  String DEVICE_ID_PARAM = "device_id";
  String ID_PARAM = "id";

  /**
   * Keys shared by every group that extends this interface; changing one here changes it for all
   * of them at once.
   */
  interface CommonParams {
    String NAME_PARAM = "name";
    String CHAPTER_NO_PARAM = "chapter_no";
    String ID_PARAM = "id";
    String CHAPTER_FILE_PARAM = "chapter_file";
    String PUBLISHER_PARAM = "publisher";
    String IS_SAMPLE_PARAM = "is_sample";
    String OPENED_FROM_PARAM = "opened_from";
  }

  interface BookOpenedEvents extends CommonParams {
    String BOOK_OPENED = "BookOpened";

    String HAS_INTERNET_PARAM = "has_internet";

    /**
     * When passed as a value to Analytics.logEvent, an enum is logged as text through
     * String.valueOf, which gives the constant name, e.g. "LIBRARY_NOTIFICATION". Renaming a
     * constant changes the reported value.
     */
    enum OpenSource {
      LIBRARY, AUTO, READING_NOW,
      STORE, NOTE, BOOKMARK, LIBRARY_NOTIFICATION
    }
  }

  interface ChapterEvents extends CommonParams {
    String NEW_CHAPTER_VIEWED = "NewChapterViewed";

    String CHAPTER_SOURCE_PARAM = "chapter_source";

    /**
     * Constant order does not affect what is logged, since logEvent sends the name through
     * String.valueOf, not the ordinal.
     */
    enum ChapterSource {
      SWIPE_LEFT, SWIPE_RIGHT,
      VIA_TOC, VIA_BOOKMARK,
      VIA_POSITION_TRAINER
    }
  }

  /**
   * Keys declared here, such as THEME_PARAM and GTM_OFF_PARAM, are reachable only through this
   * interface, not through CommonParams.
   */
  interface BookClosedEvents extends CommonParams {
    String BOOK_CLOSED = "BookClosed";

    String THEME_PARAM = "theme";
    String MARGIN_PARAM = "margin";
    String FONT_SIZE_PARAM = "font_size";
    String FONT_INDEX_PARAM = "font_index";
    String GTM_OFF_PARAM = "gtm_off";
    String BOOK_BOARD_SIZE_PARAM = "book_board_size";
  }

  interface BookDownloadEvents extends CommonParams {
    String BOOK_DOWNLOADED = "BookDownloaded";

    String DOWNLOAD_SOURCE_PARAM = "download_source";

    enum DownloadSource {
      STORE, LIBRARY, SAMPLE
    }
  }

  interface TocEvents extends CommonParams {
    String TOC_VIEWED = "TOCViewed";
  }

  interface BookmarkEvents extends CommonParams {
    String BOOKMARKED = "Bookmarked";
  }

  interface NoteAddedEvents extends CommonParams {
    String NOTE_ADDED = "NoteAdded";
  }

  interface NoteEditedEvents extends CommonParams {
    String NOTE_EDITED = "NoteEdited";
  }

  interface NoteDeletedEvents extends CommonParams {
    String NOTE_DELETED = "NoteDeleted";
  }

  interface FindEvents extends CommonParams {
    String FIND_CLICKED = "FindClicked";
  }

  interface EngineStartedEvents extends CommonParams {
    String ENGINE_STARTED = "EngineStarted";
  }

  interface EngineStoppedEvents extends CommonParams {
    String ENGINE_STOPPED = "EngineStopped";
  }

  interface BoardShownEvents extends CommonParams {
    String BOARD_SHOWN = "BoardShown";
  }

  interface BoardHiddenEvents extends CommonParams {
    String BOARD_HIDDEN = "BoardHidden";
  }

  /**
   * Does not extend CommonParams, but its ID_PARAM and PUBLISHER_PARAM repeat the same "id" and
   * "publisher" text, so both kinds of events report these under identical keys.
   */
  interface StoreEvents {
    String BOOK_PURCHASED = "BookPurchased";
    String SAMPLE_DOWNLOADED = "SampleDownloaded";
    String PUBLISHER_VIEWED = "PublisherViewed";

    String ID_PARAM = "id";
    String PURCHASE_SOURCE_PARAM = "purchase_source";
    String STORE_ACTION_PARAM = "store_action";
    String PUBLISHER_PARAM = "publisher";
    String SEARCH_PARAM = "search";
    String IS_FROM_BOOK_DETAILS_PARAM = "is_from_book_details";
    String IS_DEFAULT_SAMPLE_PARAM = "is_default_sample";

    String STORE_FILTERED = "StoreFiltered";
    String CATEGORY_ID_PARAM = "category_id";
    String CATEGORY_PARAM = "category";

    /**
     * STORE and SAMPLE log the same text as DownloadSource.STORE and DownloadSource.SAMPLE.
     */
    enum PurchaseSource {
      STORE, SAMPLE
    }

    enum StoreBrowseSource {
      SEARCH, ALL_PUBS, TOP_BOOKS,
      PUB, RECENT_RELEASES
    }
  }

  /**
   * Holds only the ErrorType enum, with no event name or parameter key of its own.
   */
  interface ErrorEvents {
    enum ErrorType {
      SIGN_IN_ERROR,
      REGISTER_ERROR,
      BOOK_DOWNLOAD_ERROR,
      SAMPLE_DOWNLOAD_ERROR
    }
  }

  interface SettingsEvents {
    String SETTINGS = "Settings";
  }

  interface LoginEvents {
    String LOGIN_CLICK = "LoginClick";
    String LOGIN_SOURCE_PARAM = "login_source";

    String LOGGED_IN = "LoggedIn";
    String LOGGED_OUT = "LoggedOut";
    String REGISTERED = "Registered";
    String LOGIN_SKIPPED = "LoginSkipped";

    enum LoginSource {
      TOP_ICON,
      NUDGE_VIEW,
      LOGIN_SCREEN
    }
  }

  interface FolderEvents {
    String FOLDER_CREATED = "FolderCreated";
    String FOLDER_DELETED = "FolderDeleted";
    String FOLDER_RENAMED = "FolderRenamed";
    String NAME_PARAM = "name";
  }

  /**
   * COUNT_PARAM sits on the outer interface, and the two nested interfaces hold only event names
   * without extending it, so outside callers must write RestoreEvents.COUNT_PARAM.
   */
  interface RestoreEvents {
    String COUNT_PARAM = "count";

    interface CloudRestoreEvents {
      String CLOUD_BOOKS_RESTORED = "CloudBooksRestored";
    }

    interface LocalRestoreEvents {
      String LOCAL_BOOKS_RESTORED = "LocalBooksRestored";
    }
  }

  interface NotificationEvents {
    String NOTIF_OPENED = "NotifOpened";

    String ID_PARAM = "id";
    String TYPE_PARAM = "type";
  }

  interface SyncEvents {
    String PULL_REFRESH = "PullRefresh";

    /**
     * The value is "loggedin", with no underscore, unlike most keys here.
     */
    String LOGGED_IN_PARAM = "loggedin";
    String DOWNLOAD_DELTA_PARAM = "download_delta";
    String UPLOAD_COUNT_PARAM = "upload_count";
  }

  interface PuzzleEvents extends CommonParams {
    String SOLUTION_VIEWED = "SolutionViewed";
    String PUZZLE_MODE_ON = "PuzzleModeOn";
    String PUZZLE_MODE_OFF = "PuzzleModeOff";
    String CHAPTER_PUZZLES_FINISHED = "ChapterPuzzlesFinished";
    String SOLVE_DIFFICULT = "SolveDifficult";
    String PUZZLE_SELECTED = "PuzzleSelected";
  }

  interface ReviewEvents {
    String REVIEW_DLG_SHOWN = "ReviewDlgShown";
    String REVIEW_ADDED = "ReviewAdded";
    String REVIEW_DELETED = "ReviewDeleted";
    String REVIEW_DLG_IGNORED = "ReviewDlgIgnored";

    String ID_PARAM = "id";
    String HINT_INDEX_PARAM = "hint_index";
  }

  interface BookTapEvents extends CommonParams {
    String BOOK_DOUBLE_TAP = "BookDoubleTap";

    String TAP_ACTION_PARAM = "tap_action";

    enum TapAction {
      TOP, BOTTOM
    }
  }

  /**
   * user_color and duration_sec are the same key text used in PlayEvents, and duration_sec is also
   * used in AudioEvents.
   */
  interface GuessMoveEvents extends CommonParams {
    String GUESS_MOVE_ON = "GuessMoveOn";
    String MOVE_NUM_PARAM = "move_num";
    String USER_COLOR_PARAM = "user_color";

    String GUESS_MOVE_COMPLETE = "GuessMoveComplete";
    String CORRECT_PARAM = "correct";
    String ATTEMPTS_PARAM = "attempts";
    String DURATION_SEC_PARAM = "duration_sec";

    String GUESS_MOVE_ABORT = "GuessMoveAbort";
  }

  interface PlayEvents extends CommonParams {
    String PLAY_POSITION = "PlayPosition";
    String USER_COLOR_PARAM = "user_color";

    String PLAY_GAME_OVER = "PlayGameOver";
    String PLAY_GAME_EXITED = "PlayGameExited";
    String DURATION_SEC_PARAM = "duration_sec";
  }

  interface GiftCardEvents {
    String GIFT_CARD = "GiftCard";
  }

  interface ThreatEvents extends CommonParams {
    String SHOW_THREAT = "ShowThreat";
  }

  interface TranslateEvents extends CommonParams {
    String TRANSLATE = "Translate";
    String TEXT_LENGTH_PARAM = "text_length";
  }

  interface NewsletterEvents {
    String NEWSLETTER = "Newsletter";

    /**
     * The constant is named NEWSLETTER_SOURCE_PARAM, but the key sent is plain "source", the same
     * text as PositionSearchEvents.SOURCE_PARAM.
     */
    String NEWSLETTER_SOURCE_PARAM = "source";

    /**
     * Logged as "LIBRARY" or "POST_PURCHASE"; this LIBRARY is a separate enum constant from
     * OpenSource.LIBRARY and DownloadSource.LIBRARY, though all three log the same text.
     */
    enum NewsletterSource {
      LIBRARY, POST_PURCHASE
    }
  }

  interface StreakEvents {
    String STREAKS_VIEWED = "StreaksViewed";
  }

  interface BackToLastReadEvents {
    String GO_BACK_TO_LAST_READ = "GoBackToLastRead";
  }

  interface PositionTrainerEvents extends CommonParams {
    String POSITION_TRAINER_LINE_SAVED = "PositionTrainerLineSaved";
    /**
     * Keys in this group are camelCase, so "userColor" is a different key from "user_color" in
     * GuessMoveEvents and PlayEvents, though ATTEMPTS_PARAM matches GuessMoveEvents.
     */
    String USER_COLOR_PARAM = "userColor";
    String TOTAL_MOVES_PARAM = "totalMoves";
    String MOVE_SELECTION_PARAM = "moveSelection";

    String POSITION_TRAINER_LINE_DELETED = "PositionTrainerLineDeleted";

    String POSITION_TRAINER_ATTEMPT_SAVED = "PositionTrainerAttemptSaved";
    String ATTEMPTS_PARAM = "attempts";
    String TOTAL_TIME_PARAM = "totalTime";

    String POSITION_TRAINER_TRAIN_NOW = "PositionTrainerTrainNow";
    String POSITION_TRAINER_TRAIN_EARLY = "PositionTrainerTrainEarly";
  }

  /**
   * DURATION_SEC_PARAM repeats "duration_sec" from GuessMoveEvents and PlayEvents, while
   * POSITION_SEC_PARAM and SPEED_PARAM appear only here.
   */
  interface AudioEvents extends CommonParams {
    String AUDIO_STARTED = "AudioStarted";
    String AUDIO_PAUSED = "AudioPaused";
    String AUDIO_RESUMED = "AudioResumed";
    String AUDIO_STOPPED = "AudioStopped";
    String AUDIO_COMPLETED = "AudioCompleted";
    String AUDIO_SEEK = "AudioSeek";
    String AUDIO_SPEED_CHANGED = "AudioSpeedChanged";

    String DURATION_SEC_PARAM = "duration_sec";
    String POSITION_SEC_PARAM = "position_sec";
    String SPEED_PARAM = "speed";
  }

  interface PositionSearchEvents {
    String POSITION_SEARCH = "PositionSearch";
    String POSITION_SEARCH_BUY = "PositionSearchBuy";

    String FEN_PARAM = "fen";
    /**
     * Also camelCase ("bookId"), while the book key in CommonParams is "id".
     */
    String BOOK_ID_PARAM = "bookId";
    String SOURCE_PARAM = "source";
  }
}
