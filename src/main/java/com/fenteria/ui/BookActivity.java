/*
 * Runs the reading screen for a locally stored chess book. Each chapter file is decrypted and
 * rewritten with theme classes, stylesheet links and quiz hooks, then loaded into a WebView that
 * sits beside a BoardView. Move links tapped in the text go through handleNavigationUrl into the
 * shared BoardController and ChessGameController state, and refreshBoard redraws the board from
 * it. JavaScript in the page calls back through BookJsInterface, whose calls are posted to the
 * main thread, and the static BookHandler runs delayed UI work by message code. The tactics,
 * guess-the-move, play and position-trainer presenters drive the board through the view interfaces
 * implemented here, and reading, audio and mode state are saved on stop, on state save and on
 * destroy, then restored in onCreate and onResume.
 */
package com.fenteria.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import chesspresso.game.Game;
import chesspresso.move.Move;
import chesspresso.pgn.PGNSyntaxError;
import chesspresso.position.Position;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvents;
import app.analytics.CrashReporter;
import app.analytics.EventParams;

import events.LoginRequestEvent;

import com.fenteria.GamePosition;
import com.fenteria.StoreBook;
import com.fenteria.MyApplication;
import com.fenteria.R;
import com.fenteria.analytics.events.AudioEvents;
import com.fenteria.analytics.events.BookClosedEvent;
import com.fenteria.analytics.events.BookDoubleTapEvent;
import com.fenteria.analytics.events.BookOpenedEvent;
import com.fenteria.analytics.events.BookSettings;
import com.fenteria.analytics.events.PositionTrainerEvent;
import com.fenteria.analytics.events.ThreatEvent;
import com.fenteria.analytics.events.TranslateEvent;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.BackendUtils;
import com.fenteria.backend.domain.SRLineActionResponse;
import com.fenteria.backend.domain.SpacedRepCard;
import com.fenteria.backend.ui.LoginDialogFragment;
import com.fenteria.backend.ui.RegisterDialogFragment;
import com.fenteria.backend.ui.ResetPasswordDialogFragment;
import com.fenteria.book.BookContract;
import com.fenteria.book.BookPresenter;
import com.fenteria.bookmarks.BookmarkVO;
import com.fenteria.config.RemoteConfigManager;
import com.fenteria.controller.BoardController;
import com.fenteria.controller.ChessGameController;
import com.fenteria.guessthemove.ChooseSideDialog;
import com.fenteria.guessthemove.GTMState;
import com.fenteria.guessthemove.GtmContract;
import com.fenteria.guessthemove.GuessTheMovePresenter;
import com.fenteria.guessthemove.Scorecard;
import com.fenteria.guessthemove.ScorecardDialogFragment;
import com.fenteria.login.LoginFragment;
import com.fenteria.markups.Markup;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.notes.NotesVO;
import com.fenteria.play.PlayContract;
import com.fenteria.play.PlayPresenter;
import com.fenteria.positiontrainer.AddToPositionTrainerDialog;
import com.fenteria.positiontrainer.PositionTrainerContracts;
import com.fenteria.positiontrainer.PositionTrainerLinesDialog;
import com.fenteria.positiontrainer.PositionTrainerMoveData;
import com.fenteria.positiontrainer.PositionTrainerPresenter;
import com.fenteria.positiontrainer.PositionTrainerPresenter2;
import com.fenteria.positiontrainer.PositionTrainerState;
import com.fenteria.positiontrainer.SpacedRepCallbacks;
import com.fenteria.positiontrainer.TrainerCallbacks;
import com.fenteria.puzzles.PuzzleDaoImpl;
import com.fenteria.puzzles.PuzzleHistory;
import com.fenteria.puzzles.PuzzleHistoryDialog;
import com.fenteria.puzzles.PuzzlePresenter;
import com.fenteria.puzzles.PuzzleScreenContract;
import com.fenteria.puzzles.PuzzleState;
import com.fenteria.puzzles.SqlitePuzzleHistoryDao;
import com.fenteria.puzzles.PuzzleContract;
import com.fenteria.puzzles.PuzzleModeBase;
import com.fenteria.reviews.BookReview;
import com.fenteria.reviews.ReviewDialogFragment;
import com.fenteria.store.StoreCache;
import com.fenteria.ui.base.BaseActivity;
import com.fenteria.util.AppConstants;
import com.fenteria.util.AppUtils;
import com.fenteria.util.BoardUtils;
import com.fenteria.util.FileDecryptor;
import com.fenteria.util.FileUtils;
import com.fenteria.util.PrefsUtils;
import com.fenteria.util.WebViewScripts;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * The static instance and uiHandler are reassigned in onCreate, so refreshBoard's reads through
 * instance and every message posted to uiHandler reach the most recently created BookActivity, not
 * necessarily the one that posted them.
 */
@SuppressLint("NewApi")
public class BookActivity extends BaseActivity implements BookContract.View2,
        PuzzleScreenContract.PuzzleScreenView, ActionCallback, PuzzleHistoryDialog.PuzzleHistoryListener,
        ReviewDialogFragment.ReviewDialogListener, BookmarkDialog.BookmarkListener,
        BookNavigator, GtmContract.GtmResultView, ChooseSideDialog.SideChosenListener,
        ScorecardDialogFragment.Listener, PlayContract.PlayView,
        BackendClient.AuthRequiredListener, LoginFragment.Listener, LoginFragment.SignUpListener,
        ResetPasswordDialogFragment.ResetPasswordListener, FChessWebView.ActionMenuListener,
        AddToPositionTrainerDialog.DialogListener, PositionTrainerLinesDialog.LinesListener,
        PositionTrainerContracts.TrainerSettingsView, TrainerCallbacks.TrainerMoveListener,
        AudioPlaybackManager.AudioPlaybackListener, BackendClient.AudioManifestListener {
    /**
     * Delay before MSG_REFRESH or MSG_NAVIGATE fires in playNextMoveDelayed and
     * playPreviousMoveDelayed, so a presenter's automatic reply move shows up shortly after the
     * user's move instead of at the same moment.
     */
    private static final long animationDurationMs = 400L;
    private static final String prefKeyPlayerMode = "pm";
    /**
     * Bundle key under which saveGtmStateForPuzzle stores the tactics PuzzleState; onCreate reads
     * it back into savedPuzzleState for PuzzlePresenter.
     */
    private static final String prefKeyPositionTrainerState = "pst";
    /**
     * Bundle key for the GTMState of whichever of guess-the-move, play or position trainer was
     * active; onCreate hands it to both the GTM and play presenters, and onResume casts it for the
     * trainer.
     */
    private static final String prefKeyGtmState = "gtst";
    /**
     * Bundle key for the active mode's enum name. onCreate parses it with PuzzleMode.valueOf into
     * restoredMode, and onResume uses that to re-enter the mode once.
     */
    private static final String prefKeyMode = "mode";
    private static final long ONE_SECOND_MS = 1000L;
    /**
     * Tap outcomes returned by computeTouchAction and acted on in handleBoardTouch. The values 0
     * (empty square, nothing selected) and 3 (opponent piece, nothing selected) are also returned
     * and fall through every branch there, so those taps do nothing.
     */
    private static final short TOUCH_SELECT = 1;
    private static final short TOUCH_MOVE = 2;
    private static final short TOUCH_DESELECT = 4;
    /**
     * Selected text longer than this many characters is cut to its first 800 before it goes to a
     * translator.
     */
    private static final int MAX_TRANSLATE_LENGTH = 800;
    private static final int SIDEBAR_DELAY_MS = 5000;
    /**
     * Set in onCreate to the newest activity; refreshBoard reads its views through this reference.
     */
    private static BookActivity instance;
    private static final int BOARD_SIZE_LIMIT = 48;
    /**
     * Static, so the flag is shared by every instance. onStop, onDestroy, openChapter and hiding
     * the board all clear it so that analysis does not continue off screen.
     */
    private static boolean engineRunning;
    /**
     * Offset between the font seek bar and the real font size: progress 0 means 12 sp, and the
     * bar's maximum of 36 means 48 sp.
     */
    private static final int FONT_SIZE_MIN = 12;
    public static final int RESULT_BOOK_SELECTED = 101;
    /**
     * Upper bound of the margin seek bar in pixels; the chosen value is applied as both left and
     * right margin of the WebView.
     */
    private static final int MARGIN_MAX = 80;
    public static final String EXTRA_BOOK_FILE = "bfile";
    private static final int MARGIN_DEFAULT = 24;
    public static final String EXTRA_ROW_ID = "rid";
    /**
     * Lower clamp for the in-book diagram size; boardSizeListener enforces it by hand because
     * SeekBar.setMin is only applied from API 26.
     */
    private static final int BOARD_SIZE_MIN = 19;
    public static final String EXTRA_LOCAL_BOOK = "lbook";
    /**
     * Diagram size used when the key_bb_size_px preference has never been saved.
     */
    private static final int BOARD_SIZE_DEFAULT = 22;
    public static final String EXTRA_OPENED_FROM = "opened_from";
    private static final int BOARD_SIZE_MAX = 48;
    private static final String prefKeyLocalAnchor = "local_anch";
    private static final String prefKeyShowEngine = "mshowengine";
    /**
     * Limit on layoutPuzzleSidebar runs between two scheduleSidebarLayout calls, so the
     * measure-and-retry loop cannot keep reposting itself.
     */
    private static final int MAX_LAYOUT_PASSES = 4;
    protected static final String logTag = "BookActivity";
    /**
     * A board height that differs from the computed target by more than this many pixels makes
     * checkBoardHeight run one more layout pass.
     */
    private static final int LAYOUT_TOLERANCE_PX = 8;
    /**
     * Message codes dispatched by BookHandler.handleMessage; the public ones may also be posted
     * from other classes through the static uiHandler.
     */
    private static final int MSG_SHOW_DIALOG = 2;
    /**
     * Public and static so code outside this activity can post board and text updates to the
     * current screen.
     */
    public static BookHandler uiHandler;
    public static final int MSG_MAIN_LINE = 4;
    private static final int MSG_HIDE_NAV = 5;
    protected static final int MSG_NOTES = 6;
    protected static final int MSG_REFRESH = 7;
    protected static final int MSG_LOAD_PGN = 8;
    protected static final int MSG_NAVIGATE = 9;
    private static final int MSG_MARKUP = 10;
    public static final int MSG_HIGHLIGHT = 11;
    private static final int MSG_REMOVE_MARKUPS = 12;
    private static final int MSG_HIDE_FIND_COUNT = 13;
    /**
     * Ids shared by the legacy showDialog/onCreateDialog path and by MessageDialogFragment, whose
     * results come back through onPermissionsResult keyed on the same numbers.
     */
    public static final int DIALOG_PROMOTE = 1;
    private static final int DIALOG_FIND = 4;
    private static final int DIALOG_FONT = 5;
    private static final int DIALOG_TACTICS_INFO = 6;
    private static final int DIALOG_MARGIN = 7;
    private static final int DIALOG_GTM_INFO = 8;
    private static final int DIALOG_EXIT_GTM = 9;
    private static final int DIALOG_EXIT_PLAY = 10;
    private static final int DIALOG_BOARD_SIZE = 11;
    private static final int DIALOG_REINSTALL = 12;
    private static final int DIALOG_EXIT_TRAINER = 13;
    private static final int DIALOG_BEGIN_TRAINING = 14;
    private static final String prefKeyDoubleTapTip = "double_tap_tip";
    /**
     * Request codes that onActivityResult uses to tell settings results from note editor results.
     */
    private static final int REQUEST_SETTINGS = 1;
    private static final int REQUEST_SEARCH = 2;
    private static final int REQUEST_NOTE_ADD = 3;
    private static final int REQUEST_NOTE_EDIT = 4;
    public static final int MAX_SOUND_STREAMS = 10;
    /**
     * Chapter index whose decrypted file is shown as the table of contents popup.
     */
    private static final int TOC_CHAPTER = 1;
    /**
     * Head markup that replaces the chapter's own styles.css link. The %s becomes the theme key,
     * with "2" appended for layout version 2 pages, to choose a stylesheet in the app assets, and
     * it also pulls in book.js, which the injected scripts call.
     */
    private static final String contentsHeadTemplate = "<link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\" />\n<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/%s.css\" />\n<script type=\"text/javascript\" src=\"file:///android_asset/book.js\"></script>";
    private static final String stylesheetName = "styles.css";
    private PopupWindow tocPopup;
    private ImageButton viewSolutionButton;
    /**
     * Whether the board column is shown; it is persisted as show_board in onDestroy and forced off
     * while chapters 0 and 1 are displayed.
     */
    private boolean boardVisible;
    private View ratingLayout;
    private AudioPlaybackManager audioPlayer;
    private BoardView boardView;
    private TextView ratingView;
    private ImageView sideToMoveIndicator;
    private ImageButton previousPageButton;
    /**
     * Set by decryptAndLoadChapter from the last file it decrypted, including the table of
     * contents, and forwarded to the page when the diagram size is set.
     */
    private boolean layoutVersion2;
    private BoardController boardController;
    private LinearLayout puzzleTitleLayout;
    private BookController bookState;
    private TextView puzzleTitleView;
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    private RelativeLayout boardContainer;
    private TextView puzzleSubTitleView;
    WebViewScripts.PageTheme theme;
    private TextView currentMoveView;
    private View bookParentView;
    /**
     * Board square of the currently selected piece. It is meaningful only while bit 16 of
     * boardController.touchFlags is set.
     */
    private int touchFromX;
    /**
     * Index into the array_board_size_values resource, read from the key_board_size preference,
     * that fixes the board and book weight split.
     */
    private int boardSizeIndex;
    private int touchFromY;
    private LinearLayout tacticsActionsLayout;
    /**
     * Touch coordinates recorded on ACTION_UP by the touch listener and read by the click
     * listener, which gets no coordinates of its own.
     */
    protected float touchDownX;
    private ViewGroup buttonPanel;
    protected float touchDownY;
    /**
     * True between enterPuzzleSidebar and hideSidebarMode. Layout passes and their retries check
     * it, so they stop once the sidebar is closed.
     */
    private boolean sidebarOpen;
    private View ruler;
    /**
     * Name attribute of the move element last highlighted in the page, so the next highlight can
     * clear its background first.
     */
    private String highlightedElement;
    private boolean autoScroll;
    private LinearLayout variationsLayout;
    /**
     * Pass counter for layoutPuzzleSidebar; it is reset to 0 by scheduleSidebarLayout.
     */
    private int layoutPasses;
    /**
     * Game number used to build highlight names and saved progress when boardController has no
     * current node.
     */
    private int lastGameNo;
    private SoundPool soundPool;
    private RelativeLayout bookContainer;
    private AudioManager audioManager;
    private LinearLayout engineLayout;
    private int moveSoundId;
    private int successSoundId;
    private LinearLayout doubleTapTipLayout;
    private int errorSoundId;
    private boolean showDoubleTapTip;
    private boolean soundEnabled;
    private boolean doubleTapEnabled;
    /**
     * Left and right WebView margin in pixels. Chapter 0 is drawn with no margin, and the value is
     * persisted in onDestroy.
     */
    private int bookMargin;
    protected FindPopup findPopup;
    /**
     * Diagram size passed to the page after every load, persisted as key_bb_size_px.
     */
    private int bookBoardSizePx;
    private ProgressBar loadingBar;
    /**
     * Puzzle and mode state restored from the saved bundle, passed to the presenters in onCreate
     * and cleared in onResume after the mode is re-entered.
     */
    private PuzzleState savedPuzzleState;
    private GTMState savedGtmState;
    /**
     * From key_disable_swipe. It turns off fling chapter changes and shows the explicit chapter
     * navigation bar instead.
     */
    private boolean disableSwipe;
    /**
     * Child index last reported by the page for OPEN_BOOKMARK; onBookmarkSave stores it with the
     * new bookmark.
     */
    private int lastChildIndex;
    private LinearLayout chapterNavigation;
    private String fontSetting;
    /**
     * Anchor name taken after '#' in a table of contents link. restoreScrollPosition scrolls to
     * it, and onPageFinished and onStop reset it to empty.
     */
    private String pendingFragment;
    private PlayContract.Presenter playMode;
    /**
     * Reading position captured just before an in-book '#' link is followed. onPageFinished turns
     * it into pendingBookmark so the previous-page button can return there.
     */
    private BookAnchor pendingAnchor;
    /**
     * Mode that asked for a side choice; onSideChosen uses it to route the chosen color.
     */
    private PuzzleModeBase.PuzzleMode pendingModeType;
    /**
     * Chapter index of the last finished page load. openContentsLink sets it to null so the next
     * load counts as a chapter change and animates.
     */
    private Integer currentChapter;
    private PuzzleModeBase.PuzzleMode restoredMode;
    private Float currentProgress;
    private boolean showTactics;
    /**
     * Position to restore or to return to. It is consumed by restoreScrollPosition or by the
     * previous-page button and cleared by clearPendingNavigation.
     */
    private BookmarkVO pendingBookmark;
    private boolean showDueLines;
    private FChessWebView bookView;
    private String bookTitle;
    /**
     * Guards showPositionTrainerLines so repeated taps do not start a second card request before
     * the first one answers.
     */
    boolean positionTrainerLoading;
    private SharedPreferences preferences;
    private View rootView;
    private ProgressBar engineProgressBar;
    private Button buyButton;
    private BookContract.Presenter bookmarkController;
    private View audioControls;
    private TextView progressLabel;
    private AnalyticsEvents.BookOpenedEvents.OpenSource openedFrom;
    private ImageButton audioPlayPauseButton;
    /**
     * Set to 1 by onNextChapter and 2 by onPrevChapter; animatePageIn slides the new page in from
     * the left only for 2.
     */
    private int chapterDirection;
    /**
     * Set by onLeaveBook and passed to bookState.saveProgress when the SAVE_PROGRESS round trip
     * from onStop completes.
     */
    private boolean leavingBook;
    private ImageButton audioRewindButton;
    private PuzzleScreenContract.Presenter puzzleMode;
    private ImageButton audioForwardButton;
    private GtmContract.Presenter gtmMode;
    private ImageButton audioCloseButton;
    private PositionTrainerContracts.Presenter positionTrainerMode;
    private SeekBar audioSeekBar;
    private ImageButton turnButton;
    private TextView audioCurrentTime;
    private ImageButton prevButton;
    private TextView audioTotalDuration;
    private ImageButton nextButton;
    private Spinner audioSpeedSpinner;
    private ImageButton prevExtraButton;
    private MenuItem listenMenuItem;
    private ImageButton nextExtraButton;
    private Button continueButton;
    private ImageButton puzzleHistoryButton;
    /**
     * Audio file list for the current chapter, filled by onManifestLoaded and played from the
     * start or the saved position when the panel opens.
     */
    private List<String> audioManifest;
    private final int nextDirection;
    private final int prevDirection;
    /**
     * 0 means the next right tap may first list the branches; 1 means the list is already shown
     * and the next right tap advances the main line.
     */
    protected int variationIndex;
    /**
     * The two main-line text views, addressed by msg.arg1 in MSG_MAIN_LINE, so arg1 must be 0 or
     * 1.
     */
    private final TextView[] mainLineViews;
    /**
     * Fallback height in pixels, replaced in onCreate by the theme's actionBarSize; the find popup
     * is offset by twice this value.
     */
    private int actionBarHeight;
    /**
     * Chapter index to pixel scroll, stored just before a fling changes chapter and used by
     * restoreScrollPosition when nothing else applies.
     */
    private Map<Integer, Integer> scrollPositions;
    private ActionMode actionMode;
    /**
     * Copies of the board column children's layout params taken when the column is collapsed for
     * the sidebar, put back when it is restored.
     */
    private final Map<View, LinearLayout.LayoutParams> savedLayoutParams;
    /**
     * Gravity values saved before sidebar centering, restored when the sidebar closes. Entries are
     * only written on API 24 and above.
     */
    private final Map<View, Integer> savedGravity;
    /**
     * Original parent, index and layout params of each view moved into bookContainer for the
     * sidebar, so moveToSidebar can put it back in place.
     */
    private final Map<View, ViewSlot> sidebarSlots;
    private final Runnable layoutRunnable;
    private boolean showGtm;
    Gson gson;
    /**
     * Audio state: whether the panel is open, whether a manifest is loaded, and whether the start
     * of this playback has already been logged.
     */
    private boolean audioVisible;
    private boolean audioAvailable;
    private boolean audioStartReported;
    /**
     * Page client for the book WebView that restores scroll after each load, records the return
     * point for internal links and forwards move and contents links to handleUrlOverride.
     */
    WebViewClient bookWebViewClient;
    private final SeekBar.OnSeekBarChangeListener fontSizeListener;
    private final SeekBar.OnSeekBarChangeListener marginListener;
    private final SeekBar.OnSeekBarChangeListener boardSizeListener;

    public BookActivity() {
        nextDirection = 1;
        prevDirection = 2;
        variationIndex = 0;
        mainLineViews = new TextView[2];
        actionBarHeight = 150;
        scrollPositions = new HashMap<>();
        actionMode = null;
        savedLayoutParams = new HashMap<>();
        savedGravity = new HashMap<>();
        sidebarSlots = new HashMap<>();
        // One Runnable instance is kept so that hideSidebarMode can cancel every pending post of
        // it with removeCallbacks.
        layoutRunnable = () -> layoutPuzzleSidebar();
        showGtm = true;
        gson = new Gson();
        audioVisible = false;
        audioAvailable = false;
        audioStartReported = false;
        bookWebViewClient = new WebViewClient() {
            // Slides the page in only when the chapter changed, then reveals the WebView that
            // loadChapter hid before loading.
            private void onScrollRestored(boolean sameChapter, WebView view) {
                if (!sameChapter) {
                    animatePageIn(view);
                }
                showBookView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Drops the WebView's back and forward list so each loaded chapter starts with a
                // fresh history.
                bookView.clearHistory();
                // A '#' after the first character means the load targets an anchor; in that case
                // the scroll is left to the page instead of being restored.
                int pos = url.indexOf("#");
                boolean containsFragment = pos > 0;
                // reference comparison of the boxed chapter numbers
                final boolean sameChapter = currentChapterIndex() == currentChapter;
                // Only a plain load is restored from the book's saved pixel scroll and child
                // index. Anchor loads and URLs containing data:text show the page at once.
                if (!url.contains("data:text") && !containsFragment) {
                    restoreScrollPosition(view, bookState.book.getScrollY().intValue(), bookState.book.getChildIndex(),
                            () -> onScrollRestored(sameChapter, view));
                } else {
                    if (!sameChapter) {
                        animatePageIn(view);
                    }
                    showBookView();
                }
                loadingBar.setVisibility(View.GONE);
                // Cleared even when restoreScrollPosition has not used it yet, so a fragment never
                // carries over into a later load.
                pendingFragment = "";
                super.onPageFinished(view, url);
                // The new page does not know the chosen diagram size, so it is pushed again after
                // every load.
                setBookBoardSize(bookBoardSizePx);
                // Records this load's chapter and progress so the next onPageFinished can tell
                // whether the chapter changed.
                currentChapter = currentChapterIndex();
                currentProgress = bookState.getScrollPercent(bookView);
                // A pending anchor means the user followed an internal link. Its start position
                // becomes a bookmark with childIndex -1 (restore by percent) and the previous-page
                // button appears.
                if (pendingAnchor != null) {
                    pendingBookmark = new BookmarkVO(pendingAnchor.chapter, pendingAnchor.scrollPercent);
                    pendingBookmark.childIndex = -1;
                    showBookmarkButton();
                    pendingAnchor = null;
                } else if (sameChapter) {
                    bookState.getScrollPercent(bookView);
                    pendingBookmark = new BookmarkVO(currentChapter.intValue(), currentProgress.floatValue());
                    pendingBookmark.childIndex = -1;
                    showBookmarkButton();
                }
                // The chapter's display mode, switched by the quiz links, decides whether the page
                // script hides or shows the quiz content.
                if ("quiz".equals(bookState.book.getDisplayMode())) {
                    WebViewScripts.enableQuizMode(bookView);
                } else {
                    WebViewScripts.disableQuizMode(bookView);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown from the start of each load and hidden again in onPageFinished.
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                url = url.replace("file:///", "file://");
                // Remembers where the reader was before jumping to an anchor, so onPageFinished
                // can offer a way back.
                if (url.contains("#")) {
                    pendingAnchor = new BookAnchor(currentChapterIndex().intValue(), bookState.getScrollPercent(bookView));
                } else {
                    pendingAnchor = null;
                }
                // Contents and move links are consumed here; any other URL gets the default
                // WebView handling.
                if (handleUrlOverride(url, false)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        };
        fontSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBark, int progress, boolean fromUser) {
                // Example: progress 6 gives a 12 + 6 = 18 sp default font for the page.
                int fontSize = progress + FONT_SIZE_MIN;
                bookView.getSettings().setDefaultFontSize(fontSize);
                // The main-line views follow too, but applyFontSize clamps them to 12–22 sp.
                applyFontSize(fontSize);
                // The contents popup copied the old font size when it was built, so it is
                // dismissed and dropped, and the next menu_toc tap rebuilds it.
                if (tocPopup != null && tocPopup.isShowing()) {
                    tocPopup.dismiss();
                }
                tocPopup = null;
                // Arrows drawn by the page are redrawn after a 150 ms delay so the script runs on
                // the page laid out at the new font size.
                bookView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bookView.loadUrl("javascript: redrawArrows()");
                    }
                }, 150L);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        marginListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBark, int progress, boolean fromUser) {
                // Applied live while dragging; the field is what onDestroy saves as
                // key_book_margin.
                setBookMargin(progress);
                bookMargin = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        boardSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBark, int progress, boolean fromUser) {
                // Below API 26 the seek bar has no minimum, so values under 19 are raised to 19
                // here.
                if (progress < BOARD_SIZE_MIN) {
                    progress = BOARD_SIZE_MIN;
                }
                setBookBoardSize(progress);
                bookBoardSizePx = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    private void openContentsLink(String url) {
        String name = url.substring(21);
        // 47 is the code of '/'. The trailing segment is removed only when the slash is not at
        // index 0.
        int slashPos = name.lastIndexOf(47);
        name = (slashPos > 0 ? name.substring(0, slashPos) : name).replace("%23", "#");
        pendingFragment = "";
        // Clearing the chapter makes the following onPageFinished treat the load as a chapter
        // change.
        currentChapter = null;
        // 35 is the code of '#'. Without it pendingFragment stays empty and the chapter opens at
        // its restored position.
        int pos = name.lastIndexOf(35);
        if (pos > -1) {
            pendingFragment = name.substring(pos + 1);
            name = name.substring(0, pos);
        }
        PopupWindow popup = tocPopup;
        if (popup != null && popup.isShowing()) {
            tocPopup.dismiss();
        }
        // What is left must be a plain chapter number for Integer.parseInt.
        openChapter(Integer.parseInt(name));
        logChapterViewed(AnalyticsEvents.ChapterEvents.ChapterSource.VIA_TOC.name());
    }

    /**
     * Starts up Android OS text translation
     */
    private void sendTranslateIntent(String text) {
        // Fallback when the direct translator component cannot be started. With no app for
        // ACTION_TRANSLATE, startActivity throws ActivityNotFoundException, which translateText
        // turns into a toast.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_TRANSLATE);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(share);
    }

    /**
     * Classifies a tap on square (x, y), using bit 16 of touchFlags as the "a piece is selected"
     * flag. With no selection, an empty square gives 0, an opponent piece gives 3 and an own piece
     * becomes the selection. With a selection, the same square deselects, a same-colored piece
     * moves the selection (still TOUCH_SELECT), and anything else is a move attempt.
     */
    private short computeTouchAction(byte piece, int x, int y) {
        boolean selected = AppUtils.isFlagSet(16, boardController.touchFlags);
        int action = TOUCH_SELECT;
        if (!selected) {
            if (piece == 0) {
                action = 0;
            } else if (!BoardController.isTurnPiece(piece, BoardController.sideToMove)) {
                action = 3;
            } else {
                touchFromX = x;
                touchFromY = y;
                BoardController controller = boardController;
                controller.touchFlags = (byte) AppUtils.setFlag(16, controller.touchFlags);
            }
        } else {
            int fromX = touchFromX;
            if (fromX == x && touchFromY == y) {
                BoardController controller = boardController;
                controller.touchFlags = (byte) AppUtils.clearFlag(16, controller.touchFlags);
                action = TOUCH_DESELECT;
            } else if (BoardController.isSameColor(piece, boardView.board[touchFromY * 8 + fromX])) {
                touchFromX = x;
                touchFromY = y;
            } else {
                BoardController controller = boardController;
                controller.touchFlags = (byte) AppUtils.clearFlag(16, controller.touchFlags);
                action = TOUCH_MOVE;
            }
        }
        return (short) action;
    }

    /**
     * Opens the selected text in a translator app
     */
    private void translateText(String textToTranslate) {
        // Text shorter than 2 characters after trimming is ignored. The translator app is tried
        // first, then the generic translate intent, then a toast asks the user to install Google
        // Translate.
        if (textToTranslate != null && textToTranslate.trim().length() >= 2) {
            String value = textToTranslate.substring(0, Math.min(textToTranslate.length(), MAX_TRANSLATE_LENGTH));
            try {
                processTextWithTranslate(value);
                logTranslateEvent(value);
            } catch (ActivityNotFoundException e) {
                try {
                    sendTranslateIntent(value);
                    logTranslateEvent(value);
                } catch (ActivityNotFoundException e1) {
                    showToast(getString(R.string.install_google_translate), false);
                }
            }
        }
    }

    private boolean hasActiveGame() {
        // ChessGameController.game is static, so this reflects whatever game was last loaded, not
        // just a game loaded by this screen.
        return ChessGameController.game != null;
    }

    /**
     * Starts up Google Translate Activity
     */
    private void processTextWithTranslate(String text) {
        // Targets a fixed activity of the Google Translate app. When it is not installed,
        // startActivity throws ActivityNotFoundException and translateText falls back to
        // sendTranslateIntent.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PROCESS_TEXT);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_PROCESS_TEXT, text);
        intent.setComponent(new ComponentName("com.google.android.apps.translate",
                "com.google.android.apps.translate.copydrop.gm3.TapToTranslateActivity"));
        startActivity(intent);
    }

    /**
     * Used by updateMenuVisibility so that a running training or play mode leaves only the stop
     * item visible.
     */
    private static void hideAllMenuItems(Menu menu) {
        int menuItemCount = menu.size();
        for (int i = 0; i < menuItemCount; i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    private void playMoveSound() {
        playSound(moveSoundId);
    }

    /**
     * Builds the contents popup from the decrypted TOC chapter. JavaScript and file access are
     * enabled so its scripts and stylesheets load, and its contents links are intercepted instead
     * of navigated.
     */
    private void showTocPopup() {
        View popupView = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_toc, null);
        tocPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WebView webview = (WebView) popupView.findViewById(R.id.tocView);
        WebSettings settings = webview.getSettings();
        // The font size is copied once, which is why the font listener throws the popup away so it
        // is rebuilt.
        webview.getSettings().setDefaultFontSize(bookView.getSettings().getDefaultFontSize());
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccess(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("file://")) {
                    url = url.replace("file:///", "file://");
                }
                if (url.startsWith("file://contents_href:")) {
                    // A contents jump is not a return point, so any pending bookmark and the
                    // previous-page button are cleared first.
                    clearPendingNavigation();
                    openContentsLink(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        try {
            // Any exception while decrypting or loading the contents is only printed; the popup
            // then stays empty.
            loadChapterContents(webview, decryptAndLoadChapter(TOC_CHAPTER));
            webview.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                        long contentLength) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideGotoPreviousPage() {
        previousPageButton.setVisibility(View.GONE);
    }

    /**
     * Applies a classified tap. selectedX and selectedY hold the previous selection, read before
     * computeTouchAction could move it. tryMoveOnBoard returns 3 for a promotion, 1 for a
     * completed move, and anything else clears the selection.
     */
    private void handleBoardTouch(int boardX, int boardY, BoardView view, int selectedX, int selectedY, short action) {
        byte[] board = boardView.board;
        if (action == TOUCH_SELECT) {
            view.setSelection(boardX, boardY);
        } else if (action == TOUCH_MOVE) {
            int moveResult = boardController.tryMoveOnBoard(boardX, boardY, board, selectedX, selectedY);
            if (moveResult == 3) {
                // promotion: ask for the piece
                uiHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
            } else if (moveResult == 1) {
                // A legal move refreshes the board and is reported to every presenter.
                applyPuzzleMove();
            } else {
                view.clearSelection();
            }
            BoardController controller = boardController;
            // With no current node, highlightCurrentMove and saveProgressForChild fall back to
            // lastGameNo.
            controller.currentNode = null;
        } else if (action == TOUCH_DESELECT) {
            view.clearSelection();
        }
    }

    /**
     * Reads the saved speed spinner position (default 1) and parses its label, e.g. "1.5x" becomes
     * 1.5F. An index outside the array keeps 1.0, and a parse error is logged and also keeps 1.0.
     */
    private void initAudioPlayer(SharedPreferences prefs) {
        float initialSpeed = 1.0F;
        try {
            int pos = prefs.getInt("audio_speed_position", 1);
            String[] speedLabels = getResources().getStringArray(R.array.audio_speeds_array);
            if (pos >= 0 && pos < speedLabels.length) {
                initialSpeed = Float.parseFloat(speedLabels[pos].replace("x", ""));
            }
        } catch (Exception e) {
            Log.e(logTag, "Could not load audio speed preference", e);
        }
        audioPlayer = new AudioPlaybackManager(this, initialSpeed);
        audioPlayer.setListener(this);
    }

    /**
     * Runs only while the sidebar is open. It restarts the pass budget and posts the layout, so it
     * measures after the current layout has finished.
     */
    private void scheduleSidebarLayout() {
        if (!sidebarOpen) {
            return;
        }
        layoutPasses = 0;
        boardContainer.post(layoutRunnable);
    }

    /**
     * May run again after a sound setting change, so any earlier pool is released before a new one
     * with 10 streams is created and the three clips are loaded.
     */
    private void initSounds() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        moveSoundId = soundPool.load(this, R.raw.chessmove, 1);
        successSoundId = soundPool.load(this, R.raw.success, 1);
        errorSoundId = soundPool.load(this, R.raw.error, 1);
    }

    /**
     * Forgets both the pending anchor and the pending bookmark and hides the button that would use
     * them.
     */
    private void clearPendingNavigation() {
        hideGotoPreviousPage();
        pendingAnchor = null;
        pendingBookmark = null;
    }

    /**
     * Wires every widget. bindViews must run first because it inflates the board and book stubs
     * and sets boardView and bookView. loadChapter near the end needs bookState, boardController
     * and the presenters that onCreate creates before calling this.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        bindViews();
        turnButton = (ImageButton) findViewById(R.id.btnTurn);
        prevButton = (ImageButton) findViewById(R.id.btnPrev);
        nextButton = (ImageButton) findViewById(R.id.btnNext);
        prevExtraButton = (ImageButton) findViewById(R.id.btnPrevExtra);
        nextExtraButton = (ImageButton) findViewById(R.id.btnNextExtra);
        previousPageButton = (ImageButton) findViewById(R.id.btnGotoPreviousPage);
        continueButton = (Button) findViewById(R.id.btnContinue);
        puzzleHistoryButton = (ImageButton) findViewById(R.id.btnPuzzleHistory);
        viewSolutionButton = (ImageButton) findViewById(R.id.btnViewSolution);
        puzzleTitleLayout = (LinearLayout) findViewById(R.id.layoutPuzzleTitle);
        puzzleTitleView = (TextView) findViewById(R.id.tvPuzzleTitle);
        puzzleSubTitleView = (TextView) findViewById(R.id.tvPuzzleSubTitle);
        tacticsActionsLayout = (LinearLayout) findViewById(R.id.layoutTacticsActions);
        buttonPanel = (ViewGroup) findViewById(R.id.btnPanel);
        ratingLayout = findViewById(R.id.layoutRating);
        ratingView = (TextView) findViewById(R.id.tvRating);
        ruler = findViewById(R.id.ruler);
        currentMoveView = (TextView) findViewById(R.id.tvCurrentMove);
        currentMoveView.setTypeface(TypefaceCache.getTypeface(this, "fonts/SEMFIGB_1.TTF"));
        variationsLayout = (LinearLayout) findViewById(R.id.variations);
        engineLayout = (LinearLayout) findViewById(R.id.engineLayout);
        mainLineViews[0] = (TextView) findViewById(R.id.tvMainLine1);
        mainLineViews[1] = (TextView) findViewById(R.id.tvMainLine2);
        mainLineViews[0].setTypeface(TypefaceCache.getTypeface(this, "fonts/SEMFIGN_0.TTF"));
        mainLineViews[1].setTypeface(TypefaceCache.getTypeface(this, "fonts/SEMFIGN_0.TTF"));
        sideToMoveIndicator = (ImageView) findViewById(R.id.imgSideToMoveIndicator);
        // A tap is ignored while guess-the-move is waiting for the opponent or play mode is not on
        // the user's turn; otherwise the square is found from the coordinates saved at ACTION_UP.
        boardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gtmMode != null && gtmMode.isGtmMode() && !gtmMode.isUserTurn()) {
                    return;
                }
                if (isPuzzleModeActive() && !playMode.isUserTurn()) {
                    return;
                }
                // Example: squareSize 60 and touchDownX 130 give column floor(130 / 60) = 2.
                int boardX = (int) Math.floor(touchDownX / boardView.squareSize);
                int boardY = (int) Math.floor(touchDownY / boardView.squareSize);
                // Taps outside the 8×8 grid, such as on padding, do nothing.
                if (boardX < 8 && boardY < 8 && boardX >= 0 && boardY >= 0) {
                    BoardView view = boardView;
                    byte[] board = boardView.board;
                    // Captured before computeTouchAction, which may overwrite touchFromX and
                    // touchFromY with the new square.
                    int selectedX = touchFromX;
                    int selectedY = touchFromY;
                    byte piece = board[boardY * 8 + boardX];
                    short action = computeTouchAction(piece, boardX, boardY);
                    handleBoardTouch(boardX, boardY, view, selectedX, selectedY, action);
                }
            }
        });
        boardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lift position is stored, and false is returned so the click listener
                // still fires with these coordinates.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                }
                return false;
            }
        });
        // Drag gestures skip the tap selection logic and go straight to a move attempt, but only
        // while a game is loaded.
        boardView.setListener(new BoardView.MoveListener() {
            @Override
            public void onSquareSelected(int fromX, int fromY) {
            }

            @Override
            public void onMoveRequested(int fromX, int fromY, int toX, int toY, int stone) {
                if (hasActiveGame()) {
                    handleBoardTouch(toX, toY, boardView, fromX, fromY, TOUCH_MOVE);
                }
            }
        });
        // Shows the starting position until a game is loaded from the text or restored.
        boardView.setBoard(AppConstants.INITIAL_BOARD);
        bookView.setDebugMode(Boolean.FALSE, getApplicationInfo());
        bookView.getSettings().setJavaScriptEnabled(true);
        bookView.setActionMenuListener(this);
        bookView.setWebViewClient(bookWebViewClient);
        bookView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage msg) {
                // Page console output goes to logcat, and returning true marks it as handled.
                Log.d(logTag, "JS [" + msg.sourceId() + ":" + msg.lineNumber() + "] " + msg.message());
                return true;
            }
        });
        progressLabel = (TextView) bookContainer.findViewById(R.id.progress_label);
        bookView.setScrollListener((scrollX, scrollY) -> onBookScrolled(scrollX, scrollY));
        bookView.getSettings().setSupportZoom(true);
        bookView.getSettings().setBuiltInZoomControls(true);
        bookView.getSettings().setDisplayZoomControls(false);
        // Loads the chapter stored in the book, which onPageFinished then scrolls to the saved
        // position.
        loadChapter(currentChapterIndex());
        bookView.setGestureDetector(new GestureDetector(this, new BookGestureListener()));
        // The name "javascriptinterface" must match the calls that decryptAndLoadChapter writes
        // into chapter HTML and the script URLs this class loads.
        bookView.addJavascriptInterface(new BookJsInterface(this), "javascriptinterface");
        updateBookVisibility();
        updateEngineVisibility();
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        // In the tablet portrait split layout the extra navigation buttons stay hidden.
        if (isTabletLandscapeSplit()) {
            prevExtraButton.setVisibility(View.GONE);
            nextExtraButton.setVisibility(View.GONE);
        }
        engineProgressBar = (ProgressBar) findViewById(R.id.engineProgressBar);
        audioControls = findViewById(R.id.audio_controls);
        audioPlayPauseButton = (ImageButton) audioControls.findViewById(R.id.audio_play_pause);
        audioRewindButton = (ImageButton) audioControls.findViewById(R.id.audio_rewind);
        audioForwardButton = (ImageButton) audioControls.findViewById(R.id.audio_forward);
        audioCloseButton = (ImageButton) audioControls.findViewById(R.id.audio_close);
        audioSeekBar = (SeekBar) audioControls.findViewById(R.id.audio_seekbar);
        audioCurrentTime = (TextView) audioControls.findViewById(R.id.audio_current_time);
        audioTotalDuration = (TextView) audioControls.findViewById(R.id.audio_total_duration);
        audioSpeedSpinner = (Spinner) audioControls.findViewById(R.id.audio_speed_spinner);
        audioCloseButton.setOnClickListener(view -> onAudioCloseClicked(view));
        // Uses the same speed labels that initAudioPlayer parsed, so a stored position picks the
        // same speed in both places.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.audio_speeds_array));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SharedPreferences speedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        audioSpeedSpinner.setAdapter(adapter);
        audioSpeedSpinner.setSelection(speedPrefs.getInt("audio_speed_position", 1));
        audioRewindButton.setOnClickListener(view -> onAudioRewindClicked(view));
        audioForwardButton.setOnClickListener(view -> onAudioForwardClicked(view));
        audioPlayPauseButton.setOnClickListener(view -> onAudioPlayPauseClicked(view));
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Progress is in milliseconds and is cut to whole seconds,
                // e.g. 95400 gives 95.
                if (fromUser) {
                    audioPlayer.seekToSeconds(progress / 1000);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                newProgressAnalyticsEvent().logSeek(BookActivity.this, seekBar.getProgress() / 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });
        audioSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: the label "2x" gives 2.0F. The position is saved so the next screen
                // starts at the same speed.
                float speed = Float.parseFloat(((String) parent.getItemAtPosition(position)).replace("x", ""));
                audioPlayer.setPlaybackRate(speed);
                speedPrefs.edit().putInt("audio_speed_position", position).apply();
                newProgressAnalyticsEvent().logSpeedChanged(BookActivity.this, speed);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Handles the SAVE_STATE round trip by storing the game number, pixel scroll and child index
     * in the book, which onPageFinished uses to restore the page after a reload.
     */
    private void saveProgressForChild(int childIndex) {
        GamePosition game = boardController.currentNode;
        int gameIndex = game != null ? game.gameNum : lastGameNo;
        bookState.book.setLastGameNo(gameIndex);
        bookState.book.setScrollY(bookView.getScrollY());
        bookState.book.setChildIndex(childIndex);
    }

    /**
     * Audio is offered only for books whose product id is in the audio_enabled_books string set; a
     * missing set means no audio.
     */
    private boolean isAudioEnabledForBook() {
        Set<String> enabledBooks = PreferenceManager.getDefaultSharedPreferences(this)
                .getStringSet("audio_enabled_books", null);
        return enabledBooks != null && enabledBooks.contains(bookState.book.getProductId());
    }

    /**
     * True only while the play-against-engine presenter exists and reports play mode.
     */
    private boolean isPuzzleModeActive() {
        PuzzleContract.PuzzlePresenter mode = this.playMode;
        return mode != null && mode.isPlayMode();
    }

    /**
     * Waits a fixed 500 ms before scrolling to scrollY, then signals that the page is ready.
     */
    private void scrollBookThen(int scrollY, BookChapterReady ready) {
        bookView.postDelayed(new Runnable() {
            @Override
            public void run() {
                bookView.scrollTo(0, scrollY);
                ready.onReady();
            }
        }, 500L);
    }

    private boolean isGtmActive() {
        PuzzleContract.PuzzlePresenter mode = this.gtmMode;
        return mode != null && mode.isGtmMode();
    }

    /**
     * Picks one way to restore the page, in this order: pending bookmark, saved child index, saved
     * pixel scroll, pending fragment, scroll saved before a fling, or none. Each branch calls
     * ready exactly once, after its scroll.
     */
    private void restoreScrollPosition(final WebView view, final float scrollY, Integer childIndex,
            final BookChapterReady ready) {
        BookmarkVO bookmark = pendingBookmark;
        if (bookmark != null) {
            int bookmarkChild = bookmark.childIndex;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A childIndex of -1 means the bookmark holds only a percentage, which
                    // bookState converts to pixels for the loaded page.
                    if (bookmarkChild > -1) {
                        WebViewScripts.scrollToBookmarkChild(view, bookmarkChild);
                    } else {
                        int newScrollY = bookState.getScrollY(bookView, bookmark.scrollPercent);
                        view.scrollTo(0, newScrollY);
                    }
                    ready.onReady();
                    // The bookmark is consumed here, so it restores the page only once.
                    pendingBookmark = null;
                }
            }, 500L);
        } else if (childIndex != null) {
            bookView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WebViewScripts.scrollToChild(bookView, childIndex);
                    ready.onReady();
                }
            }, 500L);
        } else if (scrollY != 0.0) {
            // A non-zero saved pixel offset is applied as it is.
            scrollBookThen((int) scrollY, ready);
        } else if (!TextUtils.isEmpty(pendingFragment)) {
            // The fragment path is synchronous: the page script scrolls and ready fires at once.
            scrollToElement(pendingFragment);
            pendingFragment = "";
            ready.onReady();
        } else if (scrollPositions.get(currentChapterIndex()) != null
                && scrollPositions.get(currentChapterIndex()).intValue() > 0) {
            // Only a positive value saved by the fling handler for this chapter is used.
            scrollBookThen(scrollPositions.get(currentChapterIndex()).intValue(), ready);
        } else {
            ready.onReady();
        }
    }

    private boolean isIndexPage(String decryptedFile) {
        return decryptedFile.toLowerCase().contains("index");
    }

    private void setBookTitle(String title) {
        // A null or empty title blanks both the action bar title and the cached bookTitle used by
        // the bookmark dialog.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
            bookTitle = title;
        } else {
            setTitle("");
            bookTitle = "";
        }
    }

    /**
     * True only for a tablet in portrait, when the layout has the extra buttons and board size
     * index 3 is chosen.
     */
    private boolean isTabletLandscapeSplit() {
        boolean tablet = getResources().getBoolean(R.bool.is_tablet);
        boolean landscape = isLandscape();
        return hasPuzzleTitleBar() && tablet && !landscape && boardSizeIndex == 3;
    }

    private void saveAudioPosition() {
        // Position in milliseconds becomes whole seconds by integer division before the widening,
        // e.g. 95400 ms stores 95.0.
        double audioSec = audioPlayer.getPosition() / 1000L;
        bookState.book.setAudioPlaybackPosition(audioSec);
    }

    /**
     * Splits the row or column by weight. Example: a resource value of 0.6 gives the board weight
     * 0.6 and the book 0.4. In landscape the widths are 0 so the weights share width; otherwise
     * the heights are 0.
     */
    private void applyBoardSize(int index) {
        float boardSz = Float.parseFloat(getResources().getStringArray(R.array.array_board_size_values)[index]);
        float bookSz = 1.0F - boardSz;
        boolean landscape = isLandscape();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = 0;
        if (landscape) {
            width = 0;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        LinearLayout.LayoutParams boardViewLayout = new LinearLayout.LayoutParams(width, height, boardSz);
        LinearLayout.LayoutParams bookViewLayout = new LinearLayout.LayoutParams(width, height, bookSz);
        bookContainer.setLayoutParams(bookViewLayout);
        boardContainer.setLayoutParams(boardViewLayout);
    }

    private boolean hasPuzzleTitleBar() {
        // findViewById returns null when the inflated layout has no btnNextExtra, so this tells
        // which layout variant is in use.
        return nextExtraButton != null;
    }

    private void setBookBoardSize(int value) {
        // The page script also gets the layout version flag of the last decrypted chapter.
        WebViewScripts.setBoardSize(bookView, value, layoutVersion2);
    }

    private boolean isPositionTrainerActive() {
        PuzzleContract.PuzzlePresenter mode = this.positionTrainerMode;
        return mode != null && mode.isTrainerMode();
    }

    private void setBookMargin(int marginPx) {
        // The cast needs bookView's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bookView.getLayoutParams();
        params.leftMargin = marginPx;
        params.rightMargin = marginPx;
        bookView.setLayoutParams(params);
    }

    private void openShareOrAutoExit() {
        startActivity(NavUtils.getParentActivityIntent(this));
    }

    /**
     * Positions the puzzle title and action row for the sidebar or puts them back. With the
     * sidebar on, the title is centered vertically in landscape or pinned to the top in portrait,
     * and the actions are centered under the title in landscape or at the bottom in portrait. Off
     * restores the bottom-aligned actions left of the dummy view.
     */
    private void layoutSidebar(boolean on) {
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) puzzleTitleLayout.getLayoutParams();
        RelativeLayout.LayoutParams actionsParams = (RelativeLayout.LayoutParams) tacticsActionsLayout.getLayoutParams();
        int margin = getResources().getDimensionPixelSize(R.dimen.puzzle_sidebar_margin);
        if (on) {
            boolean landscape = isLandscape();
            titleParams.addRule(landscape ? RelativeLayout.CENTER_VERTICAL : RelativeLayout.ALIGN_PARENT_TOP);
            int xMargin = landscape ? margin : 0;
            titleParams.rightMargin = xMargin;
            titleParams.leftMargin = xMargin;
            actionsParams.removeRule(RelativeLayout.START_OF);
            actionsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            actionsParams.setMarginEnd(0);
            if (landscape) {
                actionsParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                actionsParams.addRule(RelativeLayout.BELOW, R.id.layoutPuzzleTitle);
                actionsParams.topMargin = margin;
                actionsParams.bottomMargin = 0;
            } else {
                actionsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                actionsParams.bottomMargin = margin;
            }
        } else {
            titleParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            titleParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleParams.rightMargin = 0;
            titleParams.leftMargin = 0;
            actionsParams.removeRule(RelativeLayout.BELOW);
            actionsParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            actionsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            actionsParams.addRule(RelativeLayout.START_OF, R.id.dummy);
            actionsParams.topMargin = 0;
            actionsParams.bottomMargin = margin;
        }
        // Params are edited in place and then set again so the RelativeLayout runs a new layout
        // with the changed rules.
        puzzleTitleLayout.setLayoutParams(titleParams);
        tacticsActionsLayout.setLayoutParams(actionsParams);
    }

    private boolean isPuzzleActive() {
        PuzzleContract.PuzzlePresenter mode = this.puzzleMode;
        return mode != null && mode.isTacticsMode();
    }

    /**
     * Chooses between the start engine, stop engine and stop threat items. With the board shown, a
     * running engine offers stop, threat mode offers stop threat, and otherwise start is offered;
     * with the board hidden, start and stop threat are hidden.
     */
    private void setEngineMenuItems(Menu menu, boolean show) {
        if (show) {
            if (engineRunning) {
                menu.findItem(R.id.menu_engine).setVisible(false);
                menu.findItem(R.id.menu_stop_engine).setVisible(true);
                menu.findItem(R.id.menu_stop_threat_mode).setVisible(false);
            } else if (boardController.threatMode) {
                menu.findItem(R.id.menu_stop_engine).setVisible(false);
                menu.findItem(R.id.menu_stop_threat_mode).setVisible(true);
            } else {
                menu.findItem(R.id.menu_engine).setVisible(true);
                menu.findItem(R.id.menu_stop_engine).setVisible(false);
                menu.findItem(R.id.menu_stop_threat_mode).setVisible(false);
            }
        } else {
            menu.findItem(R.id.menu_engine).setVisible(false);
            menu.findItem(R.id.menu_stop_threat_mode).setVisible(false);
        }
    }

    /**
     * Plays the slide-in animation on the new page: from the left when going back a chapter,
     * otherwise from the right. setFillAfter keeps the final frame once it ends.
     */
    private void animatePageIn(WebView view) {
        Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.right_slide_in);
        Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.left_slide_out);
        if (chapterDirection == 2) {
            animationIn = AnimationUtils.loadAnimation(this, R.anim.left_slide_in);
            animationOut = AnimationUtils.loadAnimation(this, R.anim.right_slide_out);
        }
        animationIn.setFillAfter(true);
        animationOut.setFillAfter(true);
        view.startAnimation(animationIn);
    }

    private boolean isWhiteToMove() {
        // BoardController.sideToMove holds the string "White" or "Black", as set in loadPgnAtNode.
        return "White".equals(BoardController.sideToMove);
    }

    private void applyFontSize(int fontSize) {
        // Example: 30 becomes 22 and 10 becomes 12, so the main-line text stays within 12–22 sp
        // whatever the page font size.
        int realSize = Math.max(FONT_SIZE_MIN, Math.min(22, fontSize));
        for (int i = 0; i < mainLineViews.length; i++) {
            mainLineViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, realSize);
        }
    }

    private void applyFullScreen(boolean fullScreen) {
        View contentColumn = findViewById(R.id.contentColumn);
        View appBar = findViewById(R.id.appBar);
        View audioControlsView = findViewById(R.id.audio_controls);
        // Insets are applied whenever the window reports them, so the padding follows rotation and
        // cutouts.
        ViewCompat.setOnApplyWindowInsetsListener(rootView,
                (v, insets) -> applyInsets(appBar, fullScreen, contentColumn, audioControlsView, v, insets));
    }

    /**
     * Pads the app bar at the top (not in full screen) and the content column and audio bar at the
     * sides and bottom by the system bars and cutout. Returning CONSUMED stops child views from
     * padding again.
     */
    private static WindowInsetsCompat applyInsets(View appBar, boolean fullScreen, View contentColumn,
            View audioControls, View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        appBar.setPadding(0, fullScreen ? 0 : bars.top, 0, 0);
        contentColumn.setPadding(bars.left, 0, bars.right, bars.bottom);
        if (audioControls != null) {
            audioControls.setPadding(bars.left, 0, bars.right, bars.bottom);
        }
        return WindowInsetsCompat.CONSUMED;
    }

    private void setGtmVisible(boolean visible) {
        // Tactics and guess-the-move menu entries are kept opposite, and the menu is rebuilt to
        // show the change.
        showGtm = visible;
        showTactics = !visible;
        invalidateOptionsMenu();
    }

    private void setWindowFullScreen(boolean on) {
        if (on) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // FLAG_FORCE_NOT_FULLSCREEN overrides a full-screen theme when the preference is off.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Shows reading progress as a percentage of the scrollable range. Example: content height 2000
     * at scale 1.5 is 3000 px; minus a 1000 px view that leaves 2000, so scrollY 500 shows "25%".
     * The label hides one second after the last scroll because each scroll re-arms
     * MSG_HIDE_FIND_COUNT.
     */
    private void onBookScrolled(int scrollX, int scrollY) {
        int percent = (int) ((float) scrollY
                / ((int) Math.floor(bookView.getContentHeight() * bookView.getScale()) - bookView.getHeight()) * 100.0F);
        if (percent > 0) {
            progressLabel.setText(percent + "%");
            progressLabel.setVisibility(View.VISIBLE);
            uiHandler.removeMessages(MSG_HIDE_FIND_COUNT);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_FIND_COUNT, ONE_SECOND_MS);
        }
    }

    /**
     * Shows or hides the move navigation controls together. The extra buttons obey the tablet
     * split rule first and change only in layouts that contain them.
     */
    private void setNavigationVisibility(int visibility) {
        turnButton.setVisibility(visibility);
        prevButton.setVisibility(visibility);
        nextButton.setVisibility(visibility);
        if (isTabletLandscapeSplit()) {
            prevExtraButton.setVisibility(View.GONE);
            nextExtraButton.setVisibility(View.GONE);
        } else if (hasPuzzleTitleBar()) {
            prevExtraButton.setVisibility(visibility);
            nextExtraButton.setVisibility(visibility);
        }
        currentMoveView.setVisibility(visibility);
        continueButton.setVisibility(visibility);
    }

    private void overrideExitTransition() {
        overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
    }

    private void onAudioCloseClicked(View view) {
        toggleAudioPanel();
    }

    /**
     * Runs last in onPrepareOptionsMenu. When any training or play mode is active it hides every
     * item, including those just made visible, and leaves only the stop item.
     */
    private void updateMenuVisibility(Menu menu) {
        menu.findItem(R.id.menu_tactics_trainer).setVisible(showTactics);
        menu.findItem(R.id.menu_gtm).setVisible(showGtm);
        menu.findItem(R.id.menu_position_trainer_due).setVisible(showDueLines);
        boolean showStopPlay = isPuzzleModeActive() || isGtmActive() || isPuzzleActive() || isPositionTrainerActive();
        if (showStopPlay) {
            hideAllMenuItems(menu);
            menu.findItem(R.id.menu_stop_play).setVisible(true);
        } else {
            menu.findItem(R.id.menu_stop_play).setVisible(false);
        }
    }

    /**
     * Width available to the board: the parent column's width minus its horizontal padding and the
     * board's own left and right margins.
     */
    private int boardAvailableWidth() {
        View column = (ViewGroup) boardView.getParent();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) boardView.getLayoutParams();
        return column.getWidth() - column.getPaddingLeft() - column.getPaddingRight() - params.leftMargin
                - params.rightMargin;
    }

    private void onAudioRewindClicked(View view) {
        audioPlayer.seekBackward(15000L);
    }

    private void setTacticsVisible(boolean visible) {
        showTactics = visible;
        showGtm = !visible;
        invalidateOptionsMenu();
    }

    /**
     * Height available to the board: the column height minus padding, the margins of every visible
     * child, and the heights of the visible children other than the board.
     */
    private int boardAvailableHeight() {
        ViewGroup column = (ViewGroup) boardView.getParent();
        int available = column.getHeight() - column.getPaddingTop() - column.getPaddingBottom();
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                available -= params.topMargin + params.bottomMargin;
                if (child != boardView) {
                    available -= child.getHeight();
                }
            }
        }
        return available;
    }

    private void onAudioForwardClicked(View view) {
        audioPlayer.seekForward(30000L);
    }

    /**
     * jsElementIndex comes from the page's getSelectedIndex() and places the note in the text. The
     * editor's reply is handled by handleNoteResult under REQUEST_NOTE_ADD.
     */
    private void addNoteAt(int jsElementIndex) {
        Intent intent = new Intent(this, NoteEditor.class);
        intent.putExtra("note", new NotesVO(bookState.getScrollPercent(bookView), bookState.sku.toLowerCase(),
                currentChapterIndex().intValue(), Integer.valueOf(jsElementIndex), currentChapterFile()));
        intent.putExtra("is_new", true);
        startActivityForResult(intent, REQUEST_NOTE_ADD);
    }

    /**
     * Logs a resume only when playback had already moved past 0, since the first start is logged
     * once from onProgress.
     */
    private void onAudioPlayPauseClicked(View view) {
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
            newProgressAnalyticsEvent().logPaused(this, audioPlayer.getPosition() / ONE_SECOND_MS);
        } else {
            if (audioPlayer.getPosition() > 0L) {
                newProgressAnalyticsEvent().logResumed(this, audioPlayer.getPosition() / ONE_SECOND_MS);
            }
            audioPlayer.resume();
        }
    }

    private void showBookView() {
        bookView.setVisibility(View.VISIBLE);
    }

    /**
     * Centers the navigation panel for the sidebar and restores it afterwards. A LinearLayout
     * panel has its gravity changed; otherwise the buttons' RelativeLayout parent gets or loses
     * CENTER_HORIZONTAL.
     */
    private void layoutControlPanel(boolean sidebar) {
        ViewGroup panel = buttonPanel;
        if (panel instanceof LinearLayout) {
            LinearLayout row = (LinearLayout) panel;
            if (sidebar) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The old gravity is only saved on API 24 and above, so below that the sidebar
                    // centering is not undone.
                    savedGravity.put(row, row.getGravity());
                }
                row.setGravity(Gravity.CENTER);
            } else {
                Integer saved = savedGravity.remove(row);
                if (saved != null) {
                    row.setGravity(saved);
                }
            }
            return;
        }
        View target = (View) prevButton.getParent();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
        if (sidebar) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        target.setLayoutParams(layoutParams);
    }

    /**
     * An audio mark is handled as a navigation URL with scrolling on, and flagged as coming from
     * audio so the player is not seeked back to the same mark.
     */
    private void logEventName(String url) {
        handleNavigationUrl(url, true, true);
    }

    private void showBookmarkButton() {
        previousPageButton.setVisibility(View.VISIBLE);
    }

    /**
     * Times are in milliseconds and shown as m:ss, e.g. 125000 gives "2:05".
     */
    private void updateAudioProgress(long totalDuration, long currentTime) {
        audioSeekBar.setMax((int) totalDuration);
        audioSeekBar.setProgress((int) currentTime);
        audioCurrentTime.setText(String.format(Locale.getDefault(), "%d:%02d", Long.valueOf(currentTime / 60000L),
                Long.valueOf(currentTime / 1000L % 60L)));
        audioTotalDuration.setText(String.format(Locale.getDefault(), "%d:%02d", Long.valueOf(totalDuration / 60000L),
                Long.valueOf(totalDuration / 1000L % 60L)));
    }

    /**
     * Only the newest list is shown: any note message still waiting is removed before this one is
     * queued.
     */
    private void scheduleNotes(List<NotesVO> notes, long delay) {
        uiHandler.removeMessages(MSG_NOTES);
        Message message = Message.obtain(uiHandler, MSG_NOTES, notes);
        uiHandler.sendMessageDelayed(message, delay);
    }

    private void resetAudioProgress() {
        audioPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
        audioSeekBar.setProgress(0);
        audioCurrentTime.setText(String.format(Locale.getDefault(), "%d:%02d", 0L, 0L));
    }

    /**
     * Each note's text is formatted by BookController before the page script draws it.
     */
    private void renderNotes(List<NotesVO> notes) {
        if (notes != null && notes.size() > 0) {
            bookView.getContentHeight();
            for (int i = 0; i < notes.size(); i++) {
                NotesVO note = notes.get(i);
                note.setText(BookController.formatNote(note.getText(), this));
                WebViewScripts.showNote(bookView, note);
            }
        }
    }

    /**
     * Collapsing gives the board weight 1 with 0 height, so it takes the space left over, and
     * makes every other child wrap its content; copies of the old params are kept. Expanding puts
     * the saved params and gravities back and removes them from the maps.
     */
    private void collapseBoardLayout(boolean collapse) {
        ViewGroup column = (ViewGroup) boardView.getParent();
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            if (collapse) {
                savedLayoutParams.put(child, new LinearLayout.LayoutParams(params));
                if (child == boardView) {
                    params.height = 0;
                    params.weight = 1.0F;
                } else {
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.weight = 0.0F;
                    // getGravity needs API 24, so older devices keep their gravity and have
                    // nothing saved.
                    if (child instanceof LinearLayout && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        LinearLayout childLayout = (LinearLayout) child;
                        savedGravity.put(childLayout, childLayout.getGravity());
                        childLayout.setGravity(Gravity.CENTER);
                    }
                }
                child.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams saved = savedLayoutParams.remove(child);
                if (saved != null) {
                    child.setLayoutParams(saved);
                }
                Integer savedGrav = savedGravity.remove(child);
                if (savedGrav != null) {
                    ((LinearLayout) child).setGravity(savedGrav);
                }
            }
        }
    }

    private void updateAudioButtons(boolean isPlaying, boolean isLoading) {
        audioPlayPauseButton.setImageResource(isPlaying ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        // The loading bar shows only while audio is loading and not yet playing.
        loadingBar.setVisibility(!isPlaying && isLoading ? View.VISIBLE : View.GONE);
    }

    private void updateChapterNavigation() {
        if (disableSwipe) {
            chapterNavigation.setVisibility(View.VISIBLE);
        } else {
            chapterNavigation.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the decrypted and rewritten HTML of a chapter, or null when chapterNo is not below
     * the chapter count. The file is decrypted with the device id into a sibling ".fcb" file,
     * read, patched, and the temporary file deleted in the background.
     */
    private ChapterFile decryptAndLoadChapter(int chapterNo) {
        ChapterFile chapterFile;
        if (chapterNo < bookState.book.getChapters().length) {
            String destFile = bookState.getChapterFile(this, chapterNo);
            String destFile2 = destFile + ".fcb";
            try {
                // A decrypt failure is only printed. Reading the temporary file may then fail too,
                // and the HTML becomes empty, which loadChapter reports as an invalid format.
                FileDecryptor.decrypt(destFile, destFile2, MyApplication.deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String html;
            try {
                html = FileUtils.readFile(destFile2);
            } catch (Exception e) {
                e.printStackTrace();
                html = "";
            }
            // route quiz links through the javascript interface
            html = html.replaceAll("file://", "file:///")
                    .replaceAll("javascript:hide\\('(\\d+)'\\);",
                            "javascript:javascriptinterface.onQuizModeClicked('$1', 'hide');")
                    .replaceAll("javascript:unhide\\('(\\d+)'\\);",
                            "javascript:javascriptinterface.onQuizModeClicked('$1', 'unhide');");
            // inject our theme
            String themeKey = theme.getKey();
            // Example: a theme key K gives the class "theme-" plus K in lower case, added to the
            // first body tag.
            String bodyTag = "theme-" + themeKey.toLowerCase(Locale.US);
            // Only the first opening body tag is changed, matched without regard to case.
            html = html.replaceFirst("(?i)<body", "<body class=\"" + bodyTag + "\"");
            String stylesheet2 = theme.getKey();
            // (?s) lets .* cross line breaks, so the meta tag is found anywhere in the document.
            // The result is kept in a field and used by later diagram size calls.
            layoutVersion2 = html.matches("(?s).*(?i)<meta\\s+name=[\"']layout-version[\"']\\s+content=[\"']2\\.0[\"'].*");
            // Chooses the asset stylesheet named after the theme key, with "2" appended for layout
            // version 2 pages.
            String customCh = String.format(Locale.US, contentsHeadTemplate,
                    layoutVersion2 ? stylesheet2 + "2" : stylesheet2);
            // replace the css link, or add the head section entries when there is none
            String res2 = html.replaceFirst("(?i)<link[^>]+href=[\"'](file:///?)?styles\\.css[\"'][^>]*>", customCh);
            // Without a styles.css link the head entries go just before </head>; with neither, the
            // HTML stays unchanged.
            if (res2.equals(html)) {
                res2 = html.replaceFirst("(?i)</head>", customCh + "</head>");
            }
            // Setting "1" adds the system-fonts class to the class attribute inserted above. Empty
            // dia12 paragraphs are renamed to the dummy class.
            html = ("1".equals(fontSetting) ? res2.replace("<body class=\"", "<body class=\"system-fonts ") : res2)
                    .replaceAll("<p class=\"dia12\"><br /></p>", "<p class=\"dummy\"><br /></p>");
            Log.d(logTag, "decryptAndLoad: book.js injected=" + html.contains("book.js"));
            // The encrypted file's path becomes the base URL, so relative resources in the chapter
            // resolve next to it.
            chapterFile = new ChapterFile(destFile, html, chapterNo);
            deleteTempFile(destFile2);
        } else {
            chapterFile = null;
        }
        return chapterFile;
    }

    /**
     * Example: target 600 and board height 590 differ by 10, which is over 8, so another pass
     * runs. Passes are still capped by layoutPasses, which is not reset here.
     */
    private void checkBoardHeight(int target) {
        if (sidebarOpen && Math.abs(boardView.getHeight() - target) > LAYOUT_TOLERANCE_PX) {
            layoutPuzzleSidebar();
        }
    }

    private AlertDialog createSeekDialog(int msgDialog, SeekBar.OnSeekBarChangeListener seekBar, int defaultProgress,
            int max) {
        return createSeekDialogWithMin(msgDialog, seekBar, defaultProgress, max, 0);
    }

    /**
     * Shows the given chapter; callers set the book's current chapter first. Audio is stopped, the
     * margin and board visibility follow the chapter number, the WebView stays hidden until
     * onPageFinished, the game is reset, the presenters learn the chapter, and an audio manifest
     * is requested when the book has audio.
     */
    private void loadChapter(int chapterNo) {
        AudioPlaybackManager player = audioPlayer;
        if (player != null && audioVisible) {
            player.stop();
            audioControls.setVisibility(View.GONE);
            audioVisible = false;
            audioStartReported = false;
        }
        // Chapter 0 is drawn without side margins.
        if (chapterNo == 0) {
            setBookMargin(0);
        } else {
            setBookMargin(bookMargin);
        }
        bookmarkController.onChapterChanged(chapterNo);
        // Chapters 0 and 1 hide the board; later chapters may show the double-tap tip when both
        // the preference and the remote flag allow it.
        if (chapterNo <= 1 && boardVisible) {
            boardVisible = false;
            updateBookVisibility();
        } else if (chapterNo > 1 && showDoubleTapTip && RemoteConfigManager.getInstance().isShowDoubleTapTip()) {
            doubleTapTipLayout = (LinearLayout) findViewById(R.id.layoutTip);
            doubleTapTipLayout.setVisibility(View.VISIBLE);
        }
        bookView.setVisibility(View.INVISIBLE);
        ChapterFile chapterFile = decryptAndLoadChapter(chapterNo);
        loadChapterContents(bookView, chapterFile);
        // The page title comes from boardController parsing the chapter HTML; an empty result
        // blanks the title.
        setBookTitle(boardController.parseHtmlPage(chapterFile.html));
        try {
            boardController.resetGame();
            refreshBoard();
        } catch (IllegalArgumentException e) {
            showToast(getString(R.string.error_unknown), false);
        }
        puzzleMode.setChapter(currentChapterIndex());
        gtmMode.setChapter(currentChapterIndex());
        if (isAudioEnabledForBook()) {
            loadAudioManifest();
        }
        // HTML without the text "html", such as the empty result of a failed decrypt, opens the
        // reinstall dialog.
        if (!chapterFile.html.contains("html")) {
            MessageDialogFragment.newDialog(this, getString(R.string.invalid_book_format),
                    getString(R.string.msg_book_open_error), R.string.ok, -1, DIALOG_REINSTALL)
                    .show(getSupportFragmentManager(), "dlg_reinstall");
        }
    }

    /**
     * Builds an alert dialog holding only a padded seek bar wired to the given listener. The
     * minimum is applied only when positive and on API 26 and above.
     */
    private AlertDialog createSeekDialogWithMin(int msgDialog, SeekBar.OnSeekBarChangeListener seekBar,
            int defaultProgress, int max, int min) {
        AlertDialog.Builder boxSize = new AlertDialog.Builder(this);
        boxSize.setTitle(msgDialog);
        SeekBar seekBar1 = new SeekBar(this);
        seekBar1.setOnSeekBarChangeListener(seekBar);
        seekBar1.setProgress(defaultProgress);
        seekBar1.setMax(max);
        if (min > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar1.setMin(min);
        }
        seekBar1.setPadding(32, 32, 32, 32);
        boxSize.setView(seekBar1);
        return boxSize.create();
    }

    /**
     * Fetches the user's spaced repetition cards for this book and shows them in a dialog; the
     * flag and progress bar cover the request on both success and error.
     */
    private void showPositionTrainerLines() {
        if (!positionTrainerLoading) {
            positionTrainerLoading = true;
            loadingBar.setVisibility(View.VISIBLE);
            BackendClient.fetchSpacedRepCards(bookState.book.getProductId(), new SpacedRepCallbacks.CardsListener() {
                @Override
                public void onCardsLoaded(List<SpacedRepCard> cards) {
                    positionTrainerLoading = false;
                    loadingBar.setVisibility(View.GONE);
                    PositionTrainerLinesDialog.newInstance((ArrayList<SpacedRepCard>) cards)
                            .show(getSupportFragmentManager(), "pt_lines_dlg");
                }

                @Override
                public void onCardsError(String msg) {
                    positionTrainerLoading = false;
                    loadingBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadChapterContents(WebView view, ChapterFile chapterContents) {
        String baseUrl = chapterContents.baseFile;
        String html = chapterContents.html;
        // The chapter HTML is loaded as text with the decrypted file's location as base URL, so
        // file links and stylesheets in it resolve.
        view.loadDataWithBaseURL("file:///" + baseUrl, html, "text/html", "UTF-8", null);
    }

    /**
     * Markup that carries JSON data is drawn from that data; otherwise the page highlights it by
     * its plain text.
     */
    private void applyMarkup(Markup markup) {
        if (!TextUtils.isEmpty(markup.getMarkupDataJson())) {
            JsonElement elem = JsonParser.parseString(markup.getMarkupDataJson());
            WebViewScripts.applyMarkup(bookView, elem, markup.getMarkupId());
        } else {
            WebViewScripts.applyTextMarkup(bookView, markup.getText());
        }
    }

    /**
     * Reloads the game saved in onDestroy only when board_book_no matches this book's id.
     * last_node defaults to -1, meaning no node to jump to.
     */
    private void restoreBoardPosition(SharedPreferences prefs) {
        String lastBook = prefs.getString("board_book_no", null);
        if (String.valueOf(bookState.bookId).equals(lastBook)) {
            String pgn = ChessGameController.getSavedGame(this);
            int initialNode = prefs.getInt("last_node", -1);
            if (pgn != null) {
                loadPgnAtNode(pgn, initialNode);
            }
        }
    }

    /**
     * Sizes the board for the sidebar layout. Example in portrait: column 1600, board container
     * 900, other visible children 200 give 1400 free; board area height 700 and width 680 give
     * chrome 200; target is min(680, 1200) = 680, so the board gets 880 unless that leaves less
     * than the minimum text height, and the book takes the rest.
     */
    private void layoutPuzzleSidebar() {
        // The post-increment counts this run against the budget, so at most MAX_LAYOUT_PASSES runs
        // happen per schedule.
        if (sidebarOpen && layoutPasses++ < MAX_LAYOUT_PASSES) {
            boolean landscape = isLandscape();
            ViewGroup column = (ViewGroup) boardContainer.getParent();
            View board = boardContainer;
            int boardDimension;
            if (landscape) {
                boardDimension = board.getWidth();
            } else {
                boardDimension = board.getHeight();
            }
            int containerDimension;
            if (landscape) {
                containerDimension = column.getWidth();
            } else {
                containerDimension = column.getHeight();
            }
            if (boardDimension > 0 && containerDimension > 0) {
                for (int i = 0; i < column.getChildCount(); i++) {
                    View child = column.getChildAt(i);
                    if (child != boardContainer && child != bookContainer && child.getVisibility() != View.GONE) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                        int size;
                        int endMargin;
                        if (landscape) {
                            size = child.getWidth() + params.leftMargin;
                            endMargin = params.rightMargin;
                        } else {
                            size = child.getHeight() + params.topMargin;
                            endMargin = params.bottomMargin;
                        }
                        containerDimension -= size + endMargin;
                    }
                }
                // The board is drawn square, so in portrait its height is what gets fixed and its
                // width limits how large it may grow; in landscape the roles swap.
                int fixedBoardDimension = landscape ? boardAvailableWidth() : boardAvailableHeight();
                int flexibleBoardCap = landscape ? boardAvailableHeight() : boardAvailableWidth();
                // Chrome is the space in the board container that is not the board itself, such as
                // buttons and titles; it is added back onto the target board size.
                int boardChrome = boardDimension - fixedBoardDimension;
                int target = Math.min(flexibleBoardCap, containerDimension - boardChrome);
                int wantedBoard = boardChrome + target;
                int minText = getResources().getDimensionPixelSize(landscape ? R.dimen.puzzle_sidebar_min_land
                        : R.dimen.puzzle_sidebar_min_port);
                // The book text always keeps at least the minimum sidebar dimension, shrinking the
                // board if needed.
                if (containerDimension - wantedBoard < minText) {
                    wantedBoard = containerDimension - minText;
                }
                if (landscape) {
                    boardContainer.setLayoutParams(new LinearLayout.LayoutParams(wantedBoard,
                            ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));
                    bookContainer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                            1.0F));
                } else {
                    boardContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            wantedBoard, 0.0F));
                    bookContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0,
                            1.0F));
                }
                // After the new params are laid out, checkBoardHeight compares the board with the
                // target and runs another pass if they differ by too much.
                boardContainer.post(() -> checkBoardHeight(target));
                return;
            }
            // can't measure yet: retry once the first layout pass has happened
            boardContainer.post(layoutRunnable);
        }
    }

    /**
     * The markup travels as msg.obj and is drawn by BookHandler through applyMarkup after the
     * delay.
     */
    private void sendMarkupMessage(Markup markup, long delay) {
        Message msg = Message.obtain(uiHandler, MSG_MARKUP, markup);
        uiHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Marks tactics as the mode to restore and stores its PuzzleState. onSaveInstanceState may
     * then overwrite the mode name when another mode is also active.
     */
    private void saveGtmStateForPuzzle(Bundle outState) {
        outState.putString(prefKeyMode, PuzzleModeBase.PuzzleMode.TT.name());
        outState.putParcelable(prefKeyPositionTrainerState, (PuzzleState) puzzleMode.getState());
    }

    /**
     * Treats the first character of the string as chesspresso's packed move value and shows a hint
     * from its origin to its target square, mapped for a flipped board.
     */
    private void highlightMove(String move) {
        int[] from = ChessGameController.squareToBoardCoords(Move.getFromSqi(move.charAt(0)), boardView.flipped);
        int[] to = ChessGameController.squareToBoardCoords(Move.getToSqi(move.charAt(0)), boardView.flipped);
        boardView.setHint(from, to);
    }

    /**
     * Puzzles load from their start and are turned so the side to move is at the bottom before the
     * board redraws.
     */
    private void loadPgnGame(String pgn) {
        loadPgnAtNode(pgn, -1);
        boolean flipped = BoardController.flipped = !isWhiteToMove();
        boardView.flipped = flipped;
        refreshBoard();
    }

    /**
     * Toggles the audio panel. Opening starts the manifest from the saved playback position, or
     * from 0. Closing saves a non-zero position, logs the close, stops the player and allows the
     * next start to be logged.
     */
    private void toggleAudioPanel() {
        boolean visible = audioVisible = !audioVisible;
        long startPosition = 0L;
        if (visible) {
            audioControls.setVisibility(View.VISIBLE);
            List<String> manifest = this.audioManifest;
            if (manifest != null) {
                audioPlayer.playManifest(manifest, bookState.book.getAudioPlaybackPosition() != null
                        ? (long) bookState.book.getAudioPlaybackPosition().doubleValue() : startPosition);
            }
        } else {
            audioControls.setVisibility(View.GONE);
            if (audioPlayer.getPosition() > 0L) {
                saveAudioPosition();
            }
            newProgressAnalyticsEvent().logClosed(this, audioPlayer.getPosition() / ONE_SECOND_MS);
            audioPlayer.stop();
            audioStartReported = false;
        }
    }

    /**
     * Entering again while open only lays the board out once more. On entry, views move into the
     * sidebar first, then the board column collapses, then the title and actions are positioned,
     * and only then is the sizing pass posted.
     */
    private void enterPuzzleSidebar() {
        if (sidebarOpen) {
            scheduleSidebarLayout();
            return;
        }
        sidebarOpen = true;
        setSidebarLayout(true);
        collapseBoardLayout(true);
        layoutSidebar(true);
        scheduleSidebarLayout();
    }

    /**
     * Reads display preferences before the content view exists. The old key_night_mode boolean is
     * converted once into key_theme and then removed, so later launches skip the conversion.
     */
    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boardVisible = prefs.getBoolean("show_board", true);
        if (prefs.contains("key_night_mode")) {
            WebViewScripts.PageTheme oldTheme = prefs.getBoolean("key_night_mode", false)
                    ? WebViewScripts.PageTheme.DARK : WebViewScripts.PageTheme.LIGHT;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("key_theme", oldTheme.getKey());
            editor.remove("key_night_mode");
            PrefsUtils.apply(editor);
        }
        theme = WebViewScripts.PageTheme.fromKey(prefs.getString("key_theme", WebViewScripts.PageTheme.LIGHT.getKey()));
        fontSetting = prefs.getString("key_font", "0");
        // Window flags are set here, before setContentView runs in onCreate.
        setWindowFullScreen(prefs.getBoolean("key_fullscreen_mode", false));
    }

    private void updateBookVisibility() {
        if (boardVisible) {
            boardContainer.setVisibility(View.VISIBLE);
            ruler.setVisibility(View.VISIBLE);
        } else {
            boardContainer.setVisibility(View.GONE);
            ruler.setVisibility(View.GONE);
        }
    }

    /**
     * Pending layout passes are cancelled even when the sidebar is already closed. The steps then
     * undo enterPuzzleSidebar in reverse order, and the weights are applied again because
     * layoutPuzzleSidebar replaced the containers' params.
     */
    private void hideSidebarMode() {
        boardContainer.removeCallbacks(layoutRunnable);
        if (!sidebarOpen) {
            return;
        }
        sidebarOpen = false;
        collapseBoardLayout(false);
        layoutSidebar(false);
        setSidebarLayout(false);
        applyBoardSize(boardSizeIndex);
    }

    /**
     * Books without a chapter list are reported as a LocalBookException to the crash reporter
     * instead of logging the event.
     */
    private void logAnalyticsEvent(String eventName) {
        if (bookState.book.getChapters() != null) {
            Analytics.logEvent(this, eventName, eventParams());
        } else {
            CrashReporter.recordException(new LocalBookException(bookState.book));
        }
    }

    /**
     * Keeps the engine panel and the analysis in step with the static engineRunning flag.
     */
    private void updateEngineVisibility() {
        if (engineRunning) {
            engineLayout.setVisibility(View.VISIBLE);
            boardController.startAnalysis();
        } else {
            engineLayout.setVisibility(View.GONE);
            boardController.stopAnalysis();
        }
    }

    /**
     * Returns the first complete "SetMove(...)" call in the URL, or else the first "GoToGame(...)"
     * call, including its parentheses, or null. Example: "javascript:SetMove(3,12)" gives
     * "SetMove(3,12)".
     */
    private String extractMoveFromUrl(String url) {
        int start = url.indexOf("SetMove(");
        if (start != -1) {
            int end = url.indexOf(")", start);
            if (end != -1) {
                end++;
                return url.substring(start, end);
            }
        }
        int gameStart = url.indexOf("GoToGame(");
        if (gameStart != -1) {
            int end = url.indexOf(")", gameStart);
            if (end != -1) {
                end++;
                return url.substring(gameStart, end);
            }
        }
        return null;
    }

    private void logChapterViewed(String source) {
        HashMap<String, Object> attrs = eventParams();
        if (bookState.book.getChapters() != null) {
            attrs.put("chapter_source", source);
            Analytics.logEvent(this, "NewChapterViewed", attrs);
        } else {
            CrashReporter.recordException(new LocalBookException(bookState.book));
        }
    }

    /**
     * Sets the threat flag and then calls stopThreatMode, whose true branch shows the engine
     * panel, analyzes the current position and logs a ThreatEvent.
     */
    public void showThreat(View view) {
        boardController.threatMode = true;
        stopThreatMode();
        invalidateOptionsMenu();
    }

    /**
     * Acts on the current threat flag: when set it starts threat analysis and logs it, otherwise
     * it hides the engine panel and stops analysis.
     */
    private void stopThreatMode() {
        if (boardController.threatMode) {
            engineLayout.setVisibility(View.VISIBLE);
            boardController.analyzeCurrentPosition();
            LocalBook book = bookState.book;
            new ThreatEvent(book.getProductId(), book.getTitle(), String.valueOf(currentChapterIndex()), currentChapterFile(),
                    book.isSample()).log(getApplicationContext());
        } else {
            engineLayout.setVisibility(View.GONE);
            boardController.stopAnalysis();
        }
    }

    private void loadAudioManifest() {
        // The request is asynchronous; its result arrives in onManifestLoaded or onManifestError.
        BackendClient.fetchAudioManifest(bookState.book.getProductId(), currentChapterFile(), this);
    }

    private void logTranslateEvent(String text) {
        LocalBook book = bookState.book;
        // Only the length of the translated text is logged, not the text.
        new TranslateEvent(book.getProductId(), book.getTitle(), String.valueOf(currentChapterIndex()), currentChapterFile(),
                book.isSample()).log(getApplicationContext(), text.length());
    }

    @NotNull
    private AudioEvents newProgressAnalyticsEvent() {
        return new AudioEvents(bookState.book.getProductId(), bookState.book.getTitle(), String.valueOf(currentChapterIndex()),
                currentChapterFile(), bookState.book.isSample());
    }

    /**
     * Paints the root, board, WebView and board container in the theme color. Dark and gray themes
     * also turn the board labels gray; other themes leave the labels unchanged.
     */
    private void applyThemeColors() {
        int bgColor = themeBackgroundColor();
        boardContainer.setBackgroundColor(bgColor);
        rootView.setBackgroundColor(bgColor);
        bookView.setBackgroundColor(bgColor);
        boardView.setBackgroundColor(bgColor);
        WebViewScripts.PageTheme current = theme;
        if (current == WebViewScripts.PageTheme.DARK || current == WebViewScripts.PageTheme.GRAY) {
            boardView.setLabelColor(Color.GRAY);
        }
    }

    /**
     * Common analytics attributes: product id, title, chapter number and chapter file name.
     */
    private HashMap<String, Object> eventParams() {
        String chapFile = currentChapterFile();
        return EventParams.create().put("id", bookState.book.getProductId()).put("name", bookState.book.getTitle())
                .put("chapter_no", String.valueOf(currentChapterIndex())).put("chapter_file", chapFile).getParams();
    }

    /**
     * Advances one move, and redraws and plays the sound only when a next move existed.
     */
    private void refreshPuzzleSound() {
        if (boardController.forward()) {
            refreshBoard();
            playMoveSound();
        }
    }

    private String currentChapterFile() {
        String[] names = bookState.book.getChapters();
        // Empty when the book has no chapter list; the analytics helpers rely on this.
        return names != null ? names[currentChapterIndex().intValue()] : "";
    }

    /**
     * Moves the side-to-move dot and the button panel into bookContainer for the sidebar, or back.
     * Entering is skipped unless a tactics puzzle is active; leaving always runs so moved views
     * return. In portrait the dot is only handled when leaving.
     */
    private void setSidebarLayout(boolean sidebar) {
        if (sidebar && !isPuzzleActive()) {
            return;
        }
        int sidebarMargin = getResources().getDimensionPixelSize(R.dimen.puzzle_sidebar_margin);
        boolean landscape = isLandscape();
        if (landscape || !sidebar) {
            RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.dot_width),
                    getResources().getDimensionPixelSize(R.dimen.dot_height));
            dotParams.addRule(RelativeLayout.ABOVE, R.id.layoutPuzzleTitle);
            dotParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            dotParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.puzzle_dot_margin);
            moveToSidebar(sideToMoveIndicator, sidebar, dotParams);
        }
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The panel goes under the action row in landscape and under the puzzle title in portrait.
        panelParams.addRule(RelativeLayout.BELOW, landscape ? R.id.layoutTacticsActions : R.id.layoutPuzzleTitle);
        panelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        panelParams.topMargin = sidebarMargin;
        moveToSidebar(buttonPanel, sidebar, panelParams);
        layoutControlPanel(sidebar);
    }

    /**
     * Loads the game named by a move link and shows it. Load errors become a generic toast, but
     * the board is still shown and the current move highlighted. Only SetMove links play a sound,
     * and guess-the-move is told the board changed.
     */
    private void loadMoveUrl(String url, boolean doScroll) {
        variationIndex = 0;
        try {
            boardController.loadGame(url);
            refreshBoard();
        } catch (IllegalArgumentException e) {
            showToast(getString(R.string.error_unknown), false);
            e.printStackTrace();
        } catch (PGNSyntaxError e) {
            showToast(getString(R.string.error_unknown), false);
            e.printStackTrace();
        } catch (IOException e) {
            showToast(getString(R.string.error_unknown), false);
            e.printStackTrace();
        }
        showBoard();
        highlightCurrentMove(doScroll);
        if (url.contains("SetMove")) {
            playMoveSound();
        }
        gtmMode.onBoardChanged();
    }

    private Integer currentChapterIndex() {
        // The book's stored chapter number as a boxed Integer, which openChapter and
        // openCardChapter update.
        return bookState.book.getLastChapterNo();
    }

    /**
     * Moves a view into bookContainer with sidebar params, remembering its old slot, or puts it
     * back. Repeated entry is a no-op once the view is in bookContainer, and restoring needs both
     * a saved slot and the view still being in bookContainer.
     */
    private void moveToSidebar(View view, boolean sidebar, RelativeLayout.LayoutParams sidebarParams) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (sidebar) {
            if (parent == bookContainer) {
                return;
            }
            sidebarSlots.put(view, new ViewSlot(parent, parent.indexOfChild(view), view.getLayoutParams()));
            parent.removeView(view);
            bookContainer.addView(view, sidebarParams);
        } else {
            ViewSlot slot = sidebarSlots.remove(view);
            if (slot != null && parent == bookContainer) {
                parent.removeView(view);
                slot.parent.addView(view, slot.index, slot.params);
            }
        }
    }

    /**
     * Starts a round trip: the page computes the child index at the current scroll and calls
     * onGotCurrentChildIndex with the action name, which reaches openBook on the main thread. The
     * name must be an exact enum constant because it is parsed with valueOf.
     */
    private void sendJsAction(BookJsAction action) {
        bookView.loadUrl("javascript:javascriptinterface.onGotCurrentChildIndex(getChildIndexForCurrentPosition(), '"
                + action.name() + "')");
    }

    private void toggleBoardVisibility() {
        // Hiding the board also stops the engine, since analysis would not be visible.
        if (boardVisible = !boardVisible) {
            logAnalyticsEvent("BoardShown");
        } else {
            logAnalyticsEvent("BoardHidden");
            engineRunning = false;
            updateEngineVisibility();
        }
        updateBookVisibility();
    }

    private Move lastMove() {
        // Needs a loaded game, as ChessGameController.game is read without a null check.
        return ChessGameController.game.getLastMove();
    }

    /**
     * Steps one move back and resets the variation list state; the board redraws only when a move
     * was taken back.
     */
    private void navigateVariation(boolean withSound) {
        variationIndex = 0;
        if (boardController.moveBack()) {
            refreshVariationView(withSound);
        }
    }

    @NotNull
    private PositionTrainerEvent newPuzzleAnalyticsEvent() {
        return new PositionTrainerEvent(bookState.book.getProductId(), bookState.book.getTitle(),
                String.valueOf(currentChapterIndex()), currentChapterFile(), bookState.book.isSample());
    }

    /**
     * Redraws and reports the move to the tactics, guess-the-move and trainer presenters, and to
     * the play presenter when it exists, then plays the move sound.
     */
    private void applyPuzzleMove() {
        refreshBoard();
        Move move = lastMove();
        puzzleMode.onMoveMade(move);
        gtmMode.onMoveMade(move);
        positionTrainerMode.onMoveMade(move);
        PuzzleContract.PuzzlePresenter mode = this.playMode;
        if (mode != null) {
            mode.onMoveMade(move);
        }
        playMoveSound();
    }

    /**
     * Light and any unlisted theme use white.
     */
    private int themeBackgroundColor() {
        int bgColor = Color.WHITE;
        switch (theme) {
            case SEPIA:
                bgColor = getResources().getColor(R.color.sepia);
                break;
            case DARK:
                bgColor = Color.BLACK;
                break;
            case GRAY:
                bgColor = getResources().getColor(R.color.theme_gray);
                break;
            default:
                break;
        }
        return bgColor;
    }

    /**
     * Redraws after navigation; the current move is scrolled into view only when key_autoscroll is
     * on.
     */
    private void refreshVariationView(boolean withSound) {
        refreshBoard();
        highlightCurrentMove(autoScroll);
        if (withSound) {
            playMoveSound();
        }
        gtmMode.onBoardChanged();
    }

    /**
     * Logs the close with the current font, theme, margin and diagram settings, sets leavingBook
     * for the save that onStop starts, and for AUTO opens goes to the parent activity. fontSetting
     * must hold an integer string.
     */
    private void onLeaveBook() {
        BookSettings.FontSettings font = new BookSettings.FontSettings(bookView.getSettings().getDefaultFontSize(),
                Integer.parseInt(fontSetting));
        BookSettings settings = new BookSettings(theme, bookMargin, font, bookBoardSizePx);
        LocalBook book = bookState.book;
        new BookClosedEvent(book.getProductId(), book.getTitle(), String.valueOf(currentChapterIndex()), currentChapterFile(),
                book.isSample(), settings).log(this);
        leavingBook = true;
        if (openedFrom == AnalyticsEvents.BookOpenedEvents.OpenSource.AUTO) {
            openShareOrAutoExit();
        }
        overrideExitTransition();
        boardController.killStaleProcesses(this);
    }

    /**
     * Switches to another chapter: stops audio and forgets its position, saves the streak
     * statistic, closes the find popup, clears the current node, updates the book's chapter, loads
     * the page and stops the engine.
     */
    private void openChapter(int chapterNo) {
        audioStartReported = false;
        AudioPlaybackManager player = audioPlayer;
        if (player != null && audioVisible) {
            player.stop();
            audioControls.setVisibility(View.GONE);
            audioVisible = false;
        }
        bookState.book.setAudioPlaybackPosition(null);
        bookState.saveStreakStat(getApplicationContext());
        AnchoredPopup popup = findPopup;
        if (popup != null) {
            popup.dismissPopup();
        }
        boardController.clearCurrentNode();
        bookState.openChapter(chapterNo);
        loadChapter(chapterNo);
        currentMoveView.setText("");
        supportInvalidateOptionsMenu();
        engineRunning = false;
        updateEngineVisibility();
    }

    private boolean handleUrlOverride(String url, boolean doScroll) {
        return handleNavigationUrl(url, doScroll, false);
    }

    /**
     * Loads a PGN and optionally jumps to a node; a node that cannot be reached falls back to the
     * game start. The side to move is taken from the position, where 0 means White, before the
     * board redraws.
     */
    private void loadPgnAtNode(String pgn, int initialNode) {
        try {
            boolean valid = boardController.loadPgn(pgn);
            // An invalid or null PGN leaves the board untouched and shows no message.
            if (pgn == null || !valid) {
                return;
            }
            if (initialNode != -1) {
                try {
                    ChessGameController.game.gotoNode(initialNode);
                } catch (Exception e) {
                    // invalid node, continue from the start
                    ChessGameController.game.gotoStart();
                }
            }
            BoardController.sideToMove = ChessGameController.game.getPosition().getToPlay() == 0 ? "White" : "Black";
            refreshBoard();
        } catch (IllegalArgumentException e) {
            showToast(e.getMessage(), false);
        } catch (PGNSyntaxError | IOException e) {
            showToast(getString(R.string.error), false);
        }
    }

    /**
     * Contents links open a chapter, SetMove and GoToGame links load a game, and anything else
     * returns false. When audio is playing and the user tapped a move, the audio jumps to that
     * move's mark; audio events skip this so they do not seek again.
     */
    private boolean handleNavigationUrl(String url, boolean doScroll, boolean isFromAudioEvent) {
        if (url.startsWith("file://contents_href:")) {
            openContentsLink(url);
            return true;
        }
        if (!url.contains("SetMove") && !url.contains("GoToGame")) {
            return false;
        }
        if (!isFromAudioEvent) {
            AudioPlaybackManager player = audioPlayer;
            if (player != null && player.isPlaying()) {
                String move = extractMoveFromUrl(url);
                if (move != null) {
                    audioPlayer.seekToMark(move);
                }
            }
        }
        loadMoveUrl(url, doScroll);
        return true;
    }

    /**
     * The book is passed as a Parcelable and the open source by enum name, which onCreate parses
     * back with valueOf.
     */
    public static void startBookActivity(Activity activity, LocalBook localBook,
            AnalyticsEvents.BookOpenedEvents.OpenSource openedFrom, int req) {
        Intent intent = new Intent(activity, BookActivity.class);
        intent.putExtra(EXTRA_LOCAL_BOOK, localBook);
        intent.putExtra(EXTRA_OPENED_FROM, openedFrom.name());
        activity.startActivityForResult(intent, req);
    }

    /**
     * Applies at most one settings change per result, checked in this order. The
     * toggle_full_screen string extra carries a new theme key: the page state is saved, colors
     * updated, the chapter reloaded, and the game put back at the same node because loadChapter
     * resets it.
     */
    private void handleSettingsResult(Intent data) {
        if (data.getBooleanExtra("show_font_chooser", false)) {
            showDialog(DIALOG_FONT);
        } else if (data.getBooleanExtra("show_margin_chooser", false)) {
            showDialog(DIALOG_MARGIN);
        } else if (data.getBooleanExtra("show_book_board_size_chooser", false)) {
            showDialog(DIALOG_BOARD_SIZE);
        } else {
            String themeExtra = data.getStringExtra("toggle_full_screen");
            if (themeExtra != null) {
                Game game = ChessGameController.game;
                boolean hasGame = game != null;
                String pgn;
                int initialNode;
                if (hasGame) {
                    pgn = ChessGameController.getPgn();
                    initialNode = game.getCurNode();
                } else {
                    pgn = null;
                    initialNode = 0;
                }
                sendJsAction(BookJsAction.SAVE_STATE);
                theme = WebViewScripts.PageTheme.fromKey(data.getStringExtra("toggle_full_screen"));
                applyThemeColors();
                loadChapter(currentChapterIndex());
                if (hasGame) {
                    loadPgnAtNode(pgn, initialNode);
                }
            } else if (data.getBooleanExtra("toggle_full_screen", false)) {
                setWindowFullScreen(PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("key_fullscreen_mode", false));
                finish();
                startActivity(getIntent());
            } else if (data.hasExtra("sound_changed")) {
                // Turning sound on rebuilds the sound pool; turning it off only clears
                // soundEnabled, which playSound checks.
                if (soundEnabled = data.getBooleanExtra("sound_changed", true)) {
                    initSounds();
                }
            } else if (data.getBooleanExtra("font_changed", false)) {
                fontSetting = PreferenceManager.getDefaultSharedPreferences(this).getString("key_font", "0");
                loadChapter(currentChapterIndex());
            } else if (data.getBooleanExtra("double_tap_changed", false)) {
                doubleTapEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("key_doubletap_book", false);
            }
        }
    }

    private void showBookmarkDialog() {
        // The current scroll percentage goes into the dialog, and onBookmarkSave stores it.
        BookmarkDialog.newInstance(bookState.sku, currentChapterIndex(), bookTitle, bookState.getScrollPercent(bookView))
                .show(getSupportFragmentManager(), "dlg_bookmark");
    }

    @Override
    public void onPuzzleStarted() {
    }

    public void onReviewDismissed() {
    }

    @Override
    public void refreshScriptsLater() {
        bookView.postDelayed(new Runnable() {
            @Override
            public void run() {
                WebViewScripts.refreshScripts(bookView);
            }
        }, ONE_SECOND_MS);
    }

    @Override
    public void showNote(NotesVO note) {
        Intent intent = new Intent(this, NoteEditor.class);
        intent.putExtra("note", note);
        intent.putExtra("is_new", false);
        startActivityForResult(intent, REQUEST_NOTE_EDIT);
    }

    @Override
    public void playNextMoveDelayed() {
        uiHandler.sendEmptyMessageDelayed(MSG_REFRESH, animationDurationMs);
    }

    @Override
    public void showMoveButtons() {
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);
        sideToMoveIndicator.setVisibility(View.GONE);
        // Visible buttons change the height the sidebar has, so the board is laid out again.
        scheduleSidebarLayout();
    }

    @Override
    public void hideRating() {
        ratingLayout.setVisibility(View.GONE);
    }

    @Override
    public void setActionBarVisible(boolean visible) {
        if (visible) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    /**
     * The first report with a known duration logs playback start once. The UI update is posted
     * with runOnUiThread so this callback may arrive on any thread.
     */
    @Override
    public void onProgress(long currentTime, long totalDuration) {
        if (!audioStartReported && totalDuration > 0L) {
            newProgressAnalyticsEvent().logStarted(this, totalDuration / ONE_SECOND_MS);
            audioStartReported = true;
        }
        runOnUiThread(() -> updateAudioProgress(totalDuration, currentTime));
    }

    @Override
    public void onActionStart(int dialogId) {
    }

    public void hideContinueButton() {
        continueButton.setVisibility(View.GONE);
        // Hiding the button changes the free space, so the sidebar is laid out again.
        scheduleSidebarLayout();
    }

    @Override
    public void showRating(String rating) {
        ratingView.setText(rating);
        ratingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDueLinesCount(int dueCount) {
        // Due lines show the menu entry only when at least one is due.
        setDueLinesVisible(dueCount > 0);
        newPuzzleAnalyticsEvent().logDueLines(getApplicationContext());
    }

    /**
     * Highlights the current move in the text. The element name is "g" plus the game number plus
     * the node key, e.g. game 3 and key "12" give "g312". The previously highlighted element loses
     * its background first.
     */
    public void highlightCurrentMove(boolean doScroll) {
        String elementName = boardController.currentNode != null ? "g" + boardController.currentNode.gameNum
                : "g" + lastGameNo;
        String anchor = ChessGameController.getCurrentNodeKey();
        if (!TextUtils.isEmpty(anchor)) {
            String element = elementName + anchor;
            StringBuilder js = new StringBuilder();
            js.append("javascript:(function() { ");
            js.append("var old = document.getElementsByName('");
            js.append(highlightedElement);
            js.append("')[0]; if (old) old.style.backgroundColor = ''; ");
            js.append("document.getElementsByName('");
            js.append(element);
            js.append("')[0].style.backgroundColor = '");
            js.append("#ffb0b0");
            js.append("'; ");
            js.append("})()");
            bookView.loadUrl(js.toString());
            highlightedElement = element;
            js.delete(0, js.length());
            if (doScroll) {
                scrollToElement(element);
            }
        }
    }

    /**
     * Refreshes the board and displays the current game position
     */
    @SuppressLint("NewApi")
    public void refreshBoard() {
        // Redraws the board from the current game through the static instance. The last move is
        // marked and animated using coordinates mapped for a flipped board. Without a game, only
        // the move text, side-to-move dot and variation panel are updated. Threat mode re-analyzes
        // the new position, otherwise a running engine continues analysis.
        BoardView view = instance.boardView;
        // reset any previous highlighting
        view.setLastMove(-1, -1, -1, -1);
        boardView.clearHint();
        if (hasActiveGame()) {
            boardController.updateCurrentFen();
            Position position = ChessGameController.game.getPosition();
            Move lastMove = position.getLastMove();
            if (lastMove != null && !lastMove.isNullMove()) {
                int[] from = ChessGameController.squareToBoardCoords(lastMove.getFromSqi(), view.flipped);
                int[] to = ChessGameController.squareToBoardCoords(lastMove.getToSqi(), view.flipped);
                view.setLastMove(from[0], from[1], to[0], to[1]);
            }
            // The FEN is expanded to a board array and mirrored when BoardController.flipped is
            // set, so the array matches what the view draws.
            byte[] board = ChessGameController.fenToBoard(position.getFEN());
            if (BoardController.flipped) {
                board = BoardController.flipBoard(board);
            }
            if (lastMove != null && !lastMove.isNullMove()) {
                int[] from = ChessGameController.squareToBoardCoords(lastMove.getFromSqi(), view.flipped);
                int[] to = ChessGameController.squareToBoardCoords(lastMove.getToSqi(), view.flipped);
                view.animateMove(board, from[0], from[1], to[0], to[1]);
            } else {
                view.setBoard(board);
            }
        }
        instance.currentMoveView.setText(ChessGameController.getLastMoveText());
        instance.currentMoveView.setTextColor(Color.GRAY);
        if (isWhiteToMove()) {
            instance.sideToMoveIndicator.setBackgroundResource(R.drawable.ic_white_dot);
        } else {
            instance.sideToMoveIndicator.setBackgroundResource(R.drawable.ic_black_dot);
        }
        instance.variationsLayout.setVisibility(View.GONE);
        BoardController controller = boardController;
        if (controller.threatMode) {
            controller.analyzeCurrentPosition();
        } else if (engineRunning) {
            controller.startAnalysis();
        }
    }

    @Override
    public void removeMarkupsDelayed(int delay) {
        Message msg = Message.obtain(uiHandler, MSG_REMOVE_MARKUPS);
        uiHandler.sendMessageDelayed(msg, delay);
    }

    @Override
    public void stopEngine() {
        engineRunning = false;
        updateEngineVisibility();
    }

    @Override
    public void onBookmarkSave(String bookmarkName) {
        // lastChildIndex comes from the OPEN_BOOKMARK round trip that opened the bookmark dialog.
        bookmarkController.addBookmark(bookmarkName, bookState.sku, currentChapterIndex(),
                bookState.getScrollPercent(bookView), lastChildIndex);
        logAnalyticsEvent("Bookmarked");
    }

    @Override
    public void setModeMenuVisible(boolean visible, PuzzleModeBase.PuzzleMode modeType) {
        if (modeType != PuzzleModeBase.PuzzleMode.GTM && modeType != PuzzleModeBase.PuzzleMode.PLAY
                && modeType != PuzzleModeBase.PuzzleMode.POSITION_TRAINER) {
            if (modeType == PuzzleModeBase.PuzzleMode.TT) {
                setTacticsVisible(visible);
            }
        } else {
            setGtmVisible(visible);
        }
    }

    @Override
    public void onActionItemClicked(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_note) {
            bookView.loadUrl("javascript:javascriptinterface.onGotSelectedIndex(getSelectedIndex())");
        } else if (itemId == R.id.menu_mark) {
            bookView.loadUrl("javascript:javascriptinterface.onMark(prepareMark(), window.getSelection().toString())");
        } else if (itemId == R.id.menu_unmark) {
            bookView.loadUrl("javascript:javascriptinterface.onGotMarkupId(getMarkupIDFromSelection())");
        } else if (itemId == R.id.menu_unmark_all) {
            new AlertDialog.Builder(this).setTitle(R.string.alert)
                    .setMessage(R.string.msg_remove_all_markups)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            bookmarkController.removeAllMarkups(currentChapterIndex());
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        } else if (itemId == R.id.menu_google_translate) {
            bookView.loadUrl("javascript:javascriptinterface.translate(window.getSelection().toString())");
        }
    }

    @Override
    public void playPreviousMoveDelayed() {
        uiHandler.sendEmptyMessageDelayed(MSG_NAVIGATE, animationDurationMs);
    }

    public void scrollToElement(String anchor) {
        // The anchor is placed inside a quoted script string without any escaping.
        bookView.loadUrl("javascript: scrollToElement('" + anchor + "')");
    }

    @Override
    public void showPuzzleHistory(ArrayList<PuzzleHistory> puzzles, boolean hasDifficultPuzzles, boolean hasAttempted) {
        PuzzleHistoryDialog.newInstance(puzzles, hasDifficultPuzzles, hasAttempted)
                .show(getSupportFragmentManager(), "puzzhisfrag");
    }

    @Override
    public void navigateToSignUp() {
        RegisterDialogFragment.showRegisterDialog(this);
    }

    @Override
    public void onSideChosen(int color) {
        PuzzleModeBase.PuzzleMode mode = this.pendingModeType;
        if (mode == PuzzleModeBase.PuzzleMode.GTM) {
            gtmMode.setUserColor(color);
        } else if (mode == PuzzleModeBase.PuzzleMode.PLAY) {
            playMode.setUserColor(color);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void signIn(String email, String password) {
        EventBus.getDefault().post(new LoginRequestEvent(email, password));
    }

    @Override
    public void onPlayingChanged(boolean isPlaying, boolean isLoading) {
        runOnUiThread(() -> updateAudioButtons(isPlaying, isLoading));
    }

    @Override
    public void showResults(Scorecard sessionCard, Scorecard overallCard) {
        ScorecardDialogFragment.newInstance(sessionCard, overallCard).show(getSupportFragmentManager(), "dlg_gtm_over");
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void renderNote(NotesVO note) {
        // A single note is drawn at once instead of after the one-second delay used for lists.
        scheduleNotes(Collections.singletonList(note), 0L);
    }

    @Override
    public void onMarkFired(String eventName, long timestamp) {
        // Audio marks are handled on the main thread as navigation URLs.
        runOnUiThread(() -> logEventName(eventName));
    }

    void showAddToPositionTrainer(int childIndex) {
        // A new position trainer presenter is started for the given text child.
        new PositionTrainerPresenter(this, childIndex).start();
    }

    /**
     * Receives the page's child index for a requested action. SAVE_PROGRESS falls back to game 0
     * when no node is current, whereas SAVE_STATE falls back to lastGameNo, and it stores a
     * non-zero audio position before saving.
     */
    @Override
    public void openBook(int childIndex, BookJsAction jsAction) {
        lastChildIndex = childIndex;
        if (jsAction == BookJsAction.OPEN_BOOKMARK) {
            showBookmarkDialog();
        } else if (jsAction == BookJsAction.SAVE_PROGRESS) {
            GamePosition game = boardController.currentNode;
            int gameIndex = game != null ? game.gameNum : 0;
            boolean leaving = this.leavingBook;
            AudioPlaybackManager player = audioPlayer;
            if (player != null && player.getPosition() > 0L) {
                saveAudioPosition();
            }
            bookState.saveProgress(bookView, gameIndex, getApplicationContext(), leaving, childIndex);
        } else if (jsAction == BookJsAction.SAVE_STATE) {
            saveProgressForChild(childIndex);
        } else if (jsAction == BookJsAction.ADD_TO_POSITION_TRAINER) {
            showAddToPositionTrainer(childIndex);
        }
    }

    @Override
    public void skipPuzzle() {
        puzzleMode.skip();
    }

    @Override
    public void setBoardEnabled(boolean enable) {
        boardView.setEnabled(enable);
    }

    @Override
    public void onPositionTrainerDataReady(PositionTrainerMoveData positionTrainerData, int childIndex) {
        AddToPositionTrainerDialog dialog = AddToPositionTrainerDialog.newInstance(positionTrainerData,
                bookState.book.getProductId(), String.valueOf(currentChapterIndex()), childIndex);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "pos_train_dlg");
    }

    @Override
    public void onPermissionsResult(int dialogId, String[] data) {
        switch (dialogId) {
            case DIALOG_TACTICS_INFO:
                puzzleMode.startSession();
                break;
            case DIALOG_GTM_INFO:
                gtmMode.startTraining();
                break;
            case DIALOG_EXIT_GTM:
                gtmMode.exit();
                break;
            case DIALOG_EXIT_PLAY:
                playMode.exit();
                invalidateOptionsMenu();
                break;
            case DIALOG_EXIT_TRAINER:
                positionTrainerMode.exit();
                invalidateOptionsMenu();
                break;
            case DIALOG_BEGIN_TRAINING: {
                String encodedCard = data[0];
                onTrainCard(gson.fromJson(encodedCard, SpacedRepCard.class), false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onManifestLoaded(List<String> manifest) {
        audioManifest = manifest;
        audioAvailable = true;
        if (bookState.book.getAudioPlaybackPosition() != null) {
            long position = bookState.book.getAudioPlaybackPosition().longValue();
            audioPlayer.seekToSeconds(position);
        }
        MenuItem item = this.listenMenuItem;
        if (item != null) {
            item.setVisible(true);
        }
        invalidateOptionsMenu();
    }

    @Override
    public void forgotPassword(String email) {
        ResetPasswordDialogFragment.showResetDialog(this, email);
    }

    @Override
    public void requestPasswordReset(String email) {
        BackendClient.sendPasswordReset(email, this);
    }

    @Override
    public void removeNoteFromPage(String noteId) {
        WebViewScripts.removeNote(bookView, noteId);
    }

    @Override
    public void enterTrainingLayout() {
        setNavigationVisibility(View.GONE);
        bookParentView.setVisibility(View.INVISIBLE);
        enterPuzzleSidebar();
        sideToMoveIndicator.setVisibility(View.VISIBLE);
        previousPageButton.setVisibility(View.GONE);
    }

    public void buyProduct(String productId) {
        // Purchases go through the presenter with the billing object from the base activity.
        bookmarkController.buy(getBilling(), productId);
    }

    @Override
    public void showHint() {
        gtmMode.showHint();
    }

    @Override
    public void showModeInfo(PuzzleModeBase.PuzzleMode modeType) {
        if (modeType == PuzzleModeBase.PuzzleMode.GTM) {
            MessageDialogFragment.newDialog(this, getString(R.string.guess_the_move), getString(R.string.info_gtm),
                    R.string.btn_start_training, R.string.cancel, DIALOG_GTM_INFO)
                    .show(getSupportFragmentManager(), "dlg_gtm_info");
        } else if (modeType == PuzzleModeBase.PuzzleMode.TT) {
            MessageDialogFragment.newDialog(this, getString(R.string.tactics_trainer),
                    getString(R.string.info_tactics_trainer), R.string.btn_start_training, R.string.cancel,
                    DIALOG_TACTICS_INFO).show(getSupportFragmentManager(), "dlg_puzzle_info");
        }
    }

    public void checkBookUpdate(LocalBook book) {
        String version = book.getDateUploaded();
        String bookId = book.getProductId();
        boolean isBundled = book.isSample();
        // Only non-bundled books present in a loaded store cache are compared, and any version
        // difference shows the toast. A book without an upload date has no version to compare.
        if (version != null && StoreCache.getInstance().books != null && StoreCache.getInstance().books.size() > 0 && !isBundled
                && StoreCache.getInstance().books.get(bookId) != null
                && !version.equals(StoreCache.getInstance().books.get(bookId).dateUploaded)) {
            Toast.makeText(this, getString(R.string.msg_update_available), Toast.LENGTH_LONG).show();
        }
    }

    public void buyBook(View view) {
        bookmarkController.buy(getBilling(), bookState.sku);
    }

    @Override
    public void playErrorSound() {
        playSound(errorSoundId);
    }

    /**
     * index is the position of the chosen line in the list built by showVariations.
     */
    public void playVariationMove(int index) {
        variationIndex = 0;
        if (boardController.moveForwardVariation(index)) {
            refreshVariationView(true);
        }
    }

    @Override
    public void onReviewRemoved(BookReview review, boolean isIgnored, int hintIndex) {
        bookmarkController.removeReview(review, isIgnored, hintIndex);
    }

    @Override
    public void showReviewState(BookReview review, boolean showButton, boolean onPreviousButton) {
        // Fragment work is posted to the UI thread, so this may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReviewDialogFragment.newInstance(review, showButton, onPreviousButton)
                        .show(getSupportFragmentManager(), "reviewfrag");
            }
        });
    }

    @Override
    public void showGameOver(String message) {
        // The game-over dialog appears 700 ms later. Its id DIALOG_EXIT_PLAY makes
        // onPermissionsResult exit play mode when it is closed.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageDialogFragment.newDialog(BookActivity.this, getString(R.string.game_over), message,
                        R.string.close, -1, DIALOG_EXIT_PLAY).show(getSupportFragmentManager(), "dlg_gtm_exit");
                playSuccessSound();
            }
        }, 700L);
    }

    @Override
    public void showNotes(List<NotesVO> notes) {
        // Lists of notes are drawn one second later through MSG_NOTES.
        scheduleNotes(notes, ONE_SECOND_MS);
    }

    @Override
    public void exitTrainingLayout() {
        setNavigationVisibility(View.VISIBLE);
        bookParentView.setVisibility(View.VISIBLE);
        hideSidebarMode();
        sideToMoveIndicator.setVisibility(View.VISIBLE);
        hideContinueButton();
    }

    public void deleteTempFile(final String path) {
        // The temporary decrypted file is deleted on a background thread; the result of delete is
        // ignored.
        new Thread() {
            @Override
            public void run() {
                new File(path).delete();
            }
        }.start();
    }

    public void flipBoard(View v) {
        // The static and view flip flags are changed together so the redraw and move coordinates
        // agree.
        boolean flipped = BoardController.flipped = !BoardController.flipped;
        boardView.flipped = flipped;
        refreshBoard();
    }

    @Override
    public void setDueLinesVisible(boolean show) {
        showDueLines = show;
        invalidateOptionsMenu();
    }

    @Override
    public void onPlaybackEnded() {
        newProgressAnalyticsEvent().logCompleted(this);
        runOnUiThread(() -> resetAudioProgress());
    }

    /**
     * Displays a list of variations for the selected move
     */
    protected void showVariations(String[] variations) {
        // Builds a scrollable list with one clickable line per branch. Each TextView's tag is its
        // index, which TagClickSpan reads to play that branch.
        variationsLayout.removeAllViews();
        int color = getResources().getColor(R.color.variation_highlight);
        float textSize = getResources().getDimension(R.dimen.text_font_size);
        int actualPadding = (int) getResources().getDimension(R.dimen.branches_padding);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < variations.length; i++) {
            TextView textView = new TextView(this);
            textView.setTypeface(TypefaceCache.getTypeface(this, "fonts/SEMFIGB_1.TTF"));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            SpannableStringBuilder builder = new SpannableStringBuilder(variations[i]);
            int len = variations[i].length();
            builder.setSpan(new TagClickSpan(), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(color), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setPadding(actualPadding, 0, actualPadding, actualPadding);
            textView.setText(builder);
            textView.setFocusable(false);
            textView.setTag(Integer.valueOf(i));
            layout.addView(textView);
        }
        scrollView.addView(layout);
        variationsLayout.addView(scrollView);
        variationsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReviewPosted(BookReview review, int hintIndex) {
        bookmarkController.postReview(review, hintIndex);
    }

    @Override
    public void showMarkup(Markup markup) {
        sendMarkupMessage(markup, 0L);
    }

    public void hideDoubleTapTip(View v) {
        // Hiding the tip is persisted, so loadChapter does not show it again.
        showDoubleTapTip = false;
        doubleTapTipLayout.setVisibility(View.GONE);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(prefKeyDoubleTapTip, false);
        PrefsUtils.apply(editor);
    }

    public void showBoard() {
        if (!boardVisible) {
            boardVisible = true;
            updateBookVisibility();
        }
    }

    @Override
    public void onActionEnd(int dialogId) {
    }

    /**
     * Inflates the board and book stubs in the chosen order: board first in portrait, and in
     * landscape first only when key_swap_board is set. ViewStub.inflate can run only once per
     * stub, so this must run once per activity.
     */
    public void bindViews() {
        rootView = findViewById(R.id.rootView);
        ViewStub stub1 = (ViewStub) findViewById(R.id.stub1);
        ViewStub stub2 = (ViewStub) findViewById(R.id.stub2);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (isLandscape()) {
            if (prefs.getBoolean("key_swap_board", false)) {
                stub1.setLayoutResource(R.layout.boardlayout);
                stub2.setLayoutResource(R.layout.bookview);
                boardContainer = (RelativeLayout) stub1.inflate();
                bookContainer = (RelativeLayout) stub2.inflate();
            } else {
                stub1.setLayoutResource(R.layout.bookview);
                stub2.setLayoutResource(R.layout.boardlayout);
                boardContainer = (RelativeLayout) stub2.inflate();
                bookContainer = (RelativeLayout) stub1.inflate();
            }
        } else {
            stub1.setLayoutResource(R.layout.boardlayout);
            stub2.setLayoutResource(R.layout.bookview);
            boardContainer = (RelativeLayout) stub1.inflate();
            bookContainer = (RelativeLayout) stub2.inflate();
        }
        // The board size preference is stored as a string index.
        boardSizeIndex = Integer.parseInt(prefs.getString("key_board_size", String.valueOf(0)));
        applyBoardSize(boardSizeIndex);
        boardView = (BoardView) findViewById(R.id.boardView);
        bookView = (FChessWebView) bookContainer.findViewById(R.id.bookView);
        bookMargin = prefs.getInt("key_book_margin", MARGIN_DEFAULT);
        bookBoardSizePx = prefs.getInt("key_bb_size_px", BOARD_SIZE_DEFAULT);
        bookParentView = bookContainer.findViewById(R.id.parentBook);
        loadingBar = (ProgressBar) bookContainer.findViewById(R.id.progressBar);
        chapterNavigation = (LinearLayout) bookContainer.findViewById(R.id.chapter_navigation);
        buyButton = (Button) bookContainer.findViewById(R.id.btnBuy);
        // A complete but unpurchased book shows a buy button, priced from the store cache when the
        // book is listed there.
        if (bookState.isComplete() && !bookState.isPurchased()) {
            buyButton.setVisibility(View.VISIBLE);
            StoreBook details = StoreCache.findBook(bookState.book.getProductId());
            if (details != null) {
                buyButton.setText(getString(R.string.buy_price, details.description));
            }
        }
        applyThemeColors();
        applyFullScreen(prefs.getBoolean("key_fullscreen_mode", false));
    }

    @Override
    public void confirmExitGame() {
        // The dialog id selects which mode its confirmation exits: play, then trainer, else
        // guess-the-move.
        int requestId = isPuzzleModeActive() ? DIALOG_EXIT_PLAY
                : isPositionTrainerActive() ? DIALOG_EXIT_TRAINER : DIALOG_EXIT_GTM;
        MessageDialogFragment.newDialog(this, getString(R.string.exit), getString(R.string.gtm_close_game),
                R.string.close, R.string.cancel, requestId).show(getSupportFragmentManager(), "dlg_gtm_exit");
    }

    @Override
    public void onPuzzleSelected(int position) {
        puzzleMode.selectPuzzle(position);
    }

    @Override
    public void signUp(String email, String password, String firstName, String lastName) {
        RegisterDialogFragment.postRegisterRequest(email, password, firstName, lastName, this, true);
    }

    @Override
    public void clearPuzzleHistory() {
        puzzleMode.resetHistory();
    }

    @Override
    public void onEngineError() {
        // Engine errors may come from another thread, so the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.error_engine_start, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void highlightText(String text) {
        WebViewScripts.highlightText(bookView, text);
    }

    @Override
    public void setBlackAtBottom(boolean blackAtBottom) {
        BoardController.flipped = blackAtBottom;
        boardView.flipped = blackAtBottom;
        refreshBoard();
    }

    void logViewSetting(String eventLabel) {
    }

    @Override
    public void setEngineThinking(boolean thinking) {
        if (thinking) {
            engineProgressBar.setVisibility(View.VISIBLE);
        } else {
            engineProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideBuyButton() {
        buyButton.setVisibility(View.GONE);
    }

    @Override
    public void playSuccessSound() {
        bookView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound(successSoundId);
            }
        }, 300L);
    }

    public void playSound(int soundId) {
        // Sounds play only when enabled in settings and the ringer is in normal mode; silent and
        // vibrate stay quiet.
        if (soundEnabled && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
        }
    }

    /**
     * Settings results need RESULT_OK and extras; note editor results are passed on with their
     * request code so adds and edits are logged apart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK) {
            if (data != null) {
                handleSettingsResult(data);
            }
        } else if ((requestCode == REQUEST_NOTE_ADD || requestCode == REQUEST_NOTE_EDIT) && resultCode == RESULT_OK) {
            handleNoteResult(data, requestCode);
        }
    }

    public void onContinuePuzzlesClick(View view) {
        puzzleMode.continuePuzzles();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: the handler, preferences and content view come first, then the book
        // and presenters, then boardController, then initViews, because loadChapter inside
        // initViews uses all of them.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        CrashReporter.logMessage("BA onCreate");
        uiHandler = new BookHandler(this);
        loadPreferences();
        setContentView(R.layout.layout_book_board);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must be set before restoreBoardPosition can call refreshBoard, which reads views through
        // instance.
        instance = this;
        String openSource = getIntent().getStringExtra(EXTRA_OPENED_FROM);
        openedFrom = openSource != null ? AnalyticsEvents.BookOpenedEvents.OpenSource.valueOf(openSource) : null;
        Analytics.setUserProperty(this, "device_id", MyApplication.deviceId);
        CrashReporter.setUserId(MyApplication.deviceId);
        bookState = BookController.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        showDoubleTapTip = prefs.getBoolean(prefKeyDoubleTapTip, true);
        doubleTapEnabled = prefs.getBoolean("key_doubletap_book", false);
        if (soundEnabled = prefs.getBoolean("key_board_sound", true)) {
            initSounds();
        }
        LocalBook book;
        // A saved bundle wins over the launch intent and also restores the return anchor and mode
        // states.
        if (savedInstanceState != null) {
            book = (LocalBook) savedInstanceState.getParcelable(EXTRA_LOCAL_BOOK);
            pendingAnchor = (BookAnchor) savedInstanceState.getParcelable(prefKeyLocalAnchor);
            savedPuzzleState = (PuzzleState) savedInstanceState.getParcelable(prefKeyPositionTrainerState);
            savedGtmState = (GTMState) savedInstanceState.getParcelable(prefKeyGtmState);
            String modeName = savedInstanceState.getString(prefKeyMode);
            if (modeName != null) {
                restoredMode = PuzzleModeBase.PuzzleMode.valueOf(modeName);
            }
            CrashReporter.logMessage("localbook from savedinstance: " + book);
        } else {
            book = (LocalBook) getIntent().getExtras().getParcelable(EXTRA_LOCAL_BOOK);
            CrashReporter.logMessage("localbook from intent: " + book);
            // The update check runs only on a fresh open, not after recreation.
            checkBookUpdate(book);
        }
        bookState.setBook(book);
        bookmarkController = new BookPresenter(this, this, book);
        lastGameNo = book.getLastGameNo();
        puzzleMode = new PuzzlePresenter(this, book, new PuzzleDaoImpl(this), new SqlitePuzzleHistoryDao(this),
                getApplicationContext(), savedPuzzleState);
        gtmMode = new GuessTheMovePresenter(this, getApplicationContext(), book, savedGtmState);
        // The play presenter also receives savedGtmState, since both modes save under the same
        // bundle key.
        playMode = new PlayPresenter(this, getApplicationContext(), book, savedGtmState);
        positionTrainerMode = new PositionTrainerPresenter2(this, getApplicationContext(), book);
        String chapterFile = currentChapterFile();
        new BookOpenedEvent(bookState.book.getProductId(), bookState.book.getTitle(), String.valueOf(currentChapterIndex()),
                chapterFile, book.isSample(), openedFrom, BackendUtils.isConnectedViaWifiOrMobile(this)).log(this);
        boardController = BoardController.getInstance(this);
        initAudioPlayer(prefs);
        initViews();
        WebSettings settings = bookView.getSettings();
        // A text zoom of 100 keeps the system font scale from changing the page, whose size comes
        // from the saved font_size instead.
        settings.setTextZoom(100);
        int currentDefaultFontSize = prefs.getInt("font_size", settings.getDefaultFontSize());
        settings.setDefaultFontSize(currentDefaultFontSize);
        applyFontSize(currentDefaultFontSize);
        settings.setAllowFileAccess(true);
        // Runs after initViews because redrawing the restored game needs the board views.
        restoreBoardPosition(prefs);
        boardController.startEngine(getApplicationContext());
        TypedValue typedValue = new TypedValue();
        // The theme's action bar height replaces the 150 px default used for the find popup
        // position.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        BackendClient.login(this, true, this);
        bookmarkController.loadData();
        // Back first closes an open contents popup. Otherwise this callback disables itself so the
        // dispatcher's default back runs, logs leaving the book, then re-enables itself.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                CrashReporter.logMessage("onBack");
                if (tocPopup != null && tocPopup.isShowing()) {
                    tocPopup.dismiss();
                } else {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    onLeaveBook();
                    setEnabled(true);
                }
            }
        });
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        // Builds the legacy dialog for the given id; ids not handled here return null.
        if (id == DIALOG_PROMOTE) {
            String[] promoteNames = getResources().getStringArray(R.array.promote);
            AlertDialog.Builder promoteDlg = new AlertDialog.Builder(this);
            promoteDlg.setTitle(getString(R.string.promote_to));
            promoteDlg.setSingleChoiceItems(promoteNames, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the chosen row of the promote array and is passed to tryMove as the
                    // piece choice; a result of 1 means the move was made.
                    if (boardController.tryMove(which) == 1) {
                        applyPuzzleMove();
                    }
                    dialog.cancel();
                }
            });
            dialog = promoteDlg.create();
        } else if (id == AboutDialog.ABOUT_DIALOG_ID) {
            dialog = AboutDialog.showAboutDialog(this);
        } else if (id == DIALOG_FIND) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.enter_text_to_find);
            EditText input = new EditText(this);
            alert.setView(input);
            alert.setPositiveButton(getString(R.string.go), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    String text = input.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(input.getWindowToken(), 0);
                        // The find popup sits at the book's right edge: past the board in swapped
                        // landscape, below two action bar heights in landscape, and below the
                        // action bar as well when the board is hidden in portrait.
                        bookView.findAllAsync(text);
                        findPopup = new FindPopup(bookContainer, BookActivity.this);
                        if (isLandscape()) {
                            if (PreferenceManager.getDefaultSharedPreferences(BookActivity.this)
                                    .getBoolean("key_swap_board", false)) {
                                findPopup.showAt(bookContainer.getWidth() - 10, actionBarHeight * 2);
                            } else {
                                findPopup.showAt(-boardContainer.getWidth() - 10, actionBarHeight * 2);
                            }
                        } else if (boardVisible) {
                            findPopup.showAt(bookContainer.getWidth() - 10, bookContainer.getTop());
                        } else {
                            findPopup.showAt(bookContainer.getWidth() - 10, bookContainer.getTop() + actionBarHeight);
                        }
                        // The dialog is removed instead of kept, so the next search builds a fresh
                        // one with an empty field.
                        removeDialog(DIALOG_FIND);
                    }
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(DIALOG_FIND);
                }
            });
            dialog = alert.create();
        } else if (id == DIALOG_FONT) {
            // Example: a 20 sp page font opens the slider at 8 of 36.
            int defaultProgress = bookView.getSettings().getDefaultFontSize() - FONT_SIZE_MIN;
            dialog = createSeekDialog(R.string.choose_a_font_size, fontSizeListener, defaultProgress, 36);
        } else {
            dialog = id == DIALOG_MARGIN ? createSeekDialog(R.string.msg_book_margin, marginListener, bookMargin,
                    MARGIN_MAX)
                    : id == DIALOG_BOARD_SIZE ? createSeekDialogWithMin(R.string.msg_adjust_book_board_size,
                            boardSizeListener, bookBoardSizePx, BOARD_SIZE_MAX, BOARD_SIZE_MIN) : null;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_book, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Persists board visibility, font size, margin and diagram size, and saves a loaded game
        // under this book id for restoreBoardPosition.
        super.onDestroy();
        CrashReporter.logMessage("BA onDestroy");
        engineRunning = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("show_board", boardVisible);
        editor.putInt("font_size", bookView.getSettings().getDefaultFontSize());
        editor.putInt("key_book_margin", bookMargin);
        editor.putInt("key_bb_size_px", bookBoardSizePx);
        PrefsUtils.apply(editor);
        boardController.clearInstance();
        if (hasActiveGame()) {
            // save game for resuming later
            ChessGameController.saveGame(this, String.valueOf(bookState.bookId));
        }
        AudioPlaybackManager player = audioPlayer;
        if (player != null) {
            player.release();
        }
        SoundPool pool = soundPool;
        if (pool != null) {
            pool.release();
        }
        unregisterForContextMenu(boardView);
    }

    public void onLeftClick(View v) {
        navigateVariation(true);
    }

    /**
     * On the last chapter nothing opens, but the pending return point is still cleared.
     */
    public void onNextChapter(View v) {
        clearPendingNavigation();
        chapterDirection = 1;
        if (currentChapterIndex().intValue() != bookState.book.getChapters().length - 1) {
            openChapter(currentChapterIndex().intValue() + 1);
            logChapterViewed(AnalyticsEvents.ChapterEvents.ChapterSource.SWIPE_LEFT.name());
        }
    }

    /**
     * Handles the action bar. Home and listen return early; every other item falls through and
     * returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onLeaveBook();
            finish();
            return true;
        }
        if (itemId == R.id.action_listen) {
            toggleAudioPanel();
            return true;
        }
        if (itemId == R.id.menu_settings) {
            logViewSetting("View Settings");
            startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
        } else if (itemId == R.id.menu_toc) {
            // The contents popup is built lazily and then toggled; a font change discards it so it
            // is rebuilt.
            if (tocPopup == null) {
                showTocPopup();
            }
            if (tocPopup.isShowing()) {
                tocPopup.dismiss();
            } else {
                logAnalyticsEvent("TOCViewed");
                View menuItemView = findViewById(R.id.menu_toc);
                tocPopup.showAsDropDown(menuItemView, 0, 0);
            }
        } else if (itemId == R.id.menu_board) {
            toggleBoardVisibility();
        } else if (itemId == R.id.menu_engine) {
            // The engine item toggles analysis, shows engine information on start and rebuilds the
            // menu so start and stop swap.
            engineRunning = !engineRunning;
            updateEngineVisibility();
            if (engineRunning) {
                Toast.makeText(this, AppUtils.getEngineInfo(), Toast.LENGTH_LONG).show();
                logAnalyticsEvent("EngineStarted");
            } else {
                logAnalyticsEvent("EngineStopped");
            }
            invalidateOptionsMenu();
        } else if (itemId == R.id.menu_stop_engine) {
            engineRunning = false;
            updateEngineVisibility();
            logAnalyticsEvent("EngineStopped");
            invalidateOptionsMenu();
        } else if (itemId == R.id.menu_find) {
            showDialog(DIALOG_FIND);
            logViewSetting("Find text");
        } else if (itemId == R.id.menu_bookmark) {
            sendJsAction(BookJsAction.OPEN_BOOKMARK);
        } else if (itemId == R.id.menu_about) {
            showDialog(AboutDialog.ABOUT_DIALOG_ID);
            logViewSetting("View About");
        } else if (itemId == R.id.menu_note) {
            Toast.makeText(this, "Now, long-press on the book text to add a note.", Toast.LENGTH_LONG).show();
        } else if (itemId == R.id.menu_position_search) {
            // Position search opens as a fragment on the current FEN and is added to the back
            // stack so back closes it.
            PositionSearchFragment fragment = PositionSearchFragment.newInstance(BoardController.currentFen,
                    "Book Menu");
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
        } else if (itemId == R.id.menu_export_position) {
            boardController.sharePosition(this);
            boardController.logExport(getApplicationContext());
        } else if (itemId == R.id.menu_rate_this_book) {
            bookmarkController.rateBook();
        } else if (itemId == R.id.menu_play_vs_ai) {
            playMode.toggle(ChessGameController.game);
        } else if (itemId == R.id.menu_stop_play) {
            // Stops the first active mode found: tactics, then guess-the-move, then play, then
            // position trainer.
            if (isPuzzleActive()) {
                puzzleMode.toggle(null);
            } else if (isGtmActive()) {
                this.gtmMode.toggle(null);
            } else if (isPuzzleModeActive()) {
                playMode.toggle(null);
            } else if (isPositionTrainerActive()) {
                positionTrainerMode.toggle(null);
            }
        } else if (itemId == R.id.menu_stop_threat_mode) {
            boardController.threatMode = false;
            stopThreatMode();
            invalidateOptionsMenu();
        } else if (itemId == R.id.menu_tactics_trainer) {
            puzzleMode.toggle(null);
        } else if (itemId == R.id.menu_gtm) {
            PuzzleContract.PuzzlePresenter mode = this.gtmMode;
            if (mode != null) {
                mode.toggle(ChessGameController.game);
            }
        } else if (itemId != R.id.menu_position_trainer && itemId != R.id.menu_position_trainer_due) {
            if (itemId == R.id.menu_add_to_position_trainer) {
                if (BackendClient.isLoggedIn()) {
                    sendJsAction(BookJsAction.ADD_TO_POSITION_TRAINER);
                } else {
                    showToastRes(R.string.login_to_use_feature, true);
                }
            }
        } else {
            showPositionTrainerLines();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        CrashReporter.logMessage("BA onPause");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The flip state is saved here and read back in onResume.
        editor.putBoolean("flipped", BoardController.flipped);
        PrefsUtils.apply(editor);
    }

    /**
     * Chapter 0 hides the board, training, engine and settings items; chapter 1 keeps settings but
     * hides contents, board, training and engine; later chapters show them all. Rating, mode
     * switches and listen are applied afterwards.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (currentChapterIndex().intValue() == 0) {
            menu.findItem(R.id.menu_board).setVisible(false);
            menu.findItem(R.id.menu_train_options).setVisible(false);
            setEngineMenuItems(menu, false);
            menu.findItem(R.id.menu_settings).setVisible(false);
        } else if (currentChapterIndex().intValue() == 1) {
            menu.findItem(R.id.menu_toc).setVisible(false);
            menu.findItem(R.id.menu_board).setVisible(false);
            menu.findItem(R.id.menu_train_options).setVisible(false);
            setEngineMenuItems(menu, false);
        } else {
            menu.findItem(R.id.menu_toc).setVisible(true);
            menu.findItem(R.id.menu_board).setVisible(true);
            menu.findItem(R.id.menu_train_options).setVisible(true);
            setEngineMenuItems(menu, true);
            menu.findItem(R.id.menu_settings).setVisible(true);
        }
        menu.findItem(R.id.menu_rate_this_book).setVisible(bookmarkController.canRateBook());
        updateMenuVisibility(menu);
        MenuItem listenItem = menu.findItem(R.id.action_listen);
        listenMenuItem = listenItem;
        if (listenItem != null) {
            listenItem.setVisible(audioAvailable);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On chapter 0 nothing opens, but the pending return point is still cleared.
     */
    public void onPrevChapter(View v) {
        clearPendingNavigation();
        chapterDirection = 2;
        if (currentChapterIndex().intValue() != 0) {
            openChapter(currentChapterIndex().intValue() - 1);
            logChapterViewed(AnalyticsEvents.ChapterEvents.ChapterSource.SWIPE_RIGHT.name());
        }
    }

    /**
     * Returns to the recorded point: same chapter scrolls to its percentage, another chapter is
     * opened. Either way the return point is cleared and the jump is logged.
     */
    public void onPreviousPageButtonClicked(View view) {
        BookmarkVO bookmark = pendingBookmark;
        if (bookmark != null) {
            if (bookmark.chapterNo == currentChapterIndex().intValue()) {
                int scrollTo = bookState.getScrollY(bookView, pendingBookmark.scrollPercent);
                bookView.scrollTo(0, scrollTo);
            } else {
                openChapter(pendingBookmark.chapterNo);
            }
        }
        clearPendingNavigation();
        Analytics.logEvent(getApplicationContext(), "GoBackToLastRead", null);
    }

    public void onPuzzleHistoryClick(View view) {
        puzzleMode.showHistory();
    }

    /**
     * Board appearance and swipe preferences are read again on each resume, since settings may
     * have changed. A restored mode is re-entered once and its saved state then cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.logMessage("onResume");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String piecesPref = prefs.getString("key_pieces", "0");
        String colorPref = prefs.getString("key_colors", "0");
        boolean flip = prefs.getBoolean("flipped", false);
        autoScroll = prefs.getBoolean("key_autoscroll", true);
        disableSwipe = prefs.getBoolean("key_disable_swipe", false);
        boardView.setFontIndex(Integer.parseInt(piecesPref));
        boardView.setSideColor(Integer.parseInt(colorPref));
        BoardController.flipped = flip;
        BoardView view = boardView;
        view.flipped = flip;
        view.invalidate();
        updateChapterNavigation();
        PuzzleModeBase.PuzzleMode mode = this.restoredMode;
        if (mode != null) {
            if (mode == PuzzleModeBase.PuzzleMode.GTM) {
                gtmMode.onBoardChanged();
                gtmMode.toggle(ChessGameController.game);
            } else if (mode == PuzzleModeBase.PuzzleMode.PLAY) {
                playMode.toggle(ChessGameController.game);
            } else if (mode == PuzzleModeBase.PuzzleMode.TT) {
                puzzleMode.toggle(ChessGameController.game);
            } else if (mode == PuzzleModeBase.PuzzleMode.POSITION_TRAINER) {
                // For the position trainer the saved GTMState must be a PositionTrainerState,
                // whose card and early flag restart the session.
                PositionTrainerState state = (PositionTrainerState) this.savedGtmState;
                positionTrainerMode.startCard(state.card, state.early, state);
                refreshBoard();
            }
            this.savedGtmState = null;
            savedPuzzleState = null;
            this.restoredMode = null;
        }
    }

    /**
     * On a branching move the first tap lists the branches; the next tap advances the main line.
     * At the end of a line it shows a toast and vibrates for 10 ms.
     */
    public void onRightClick(View v) {
        String[] variations = ChessGameController.getNextMoveTexts();
        if (variations != null && variationIndex == 0) {
            variationIndex = 1;
            showVariations(variations);
            scheduleSidebarLayout();
        } else {
            variationIndex = 0;
            if (boardController.forward()) {
                refreshVariationView(true);
            } else {
                showToastRes(R.string.end_of_variation, false);
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10L);
            }
        }
    }

    /**
     * Starts a SAVE_STATE round trip, stores the book, stores a return anchor only while the
     * previous-page button is visible, and stores the state of the active mode with guess-the-move
     * first, then play, then trainer.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sendJsAction(BookJsAction.SAVE_STATE);
        outState.putParcelable(EXTRA_LOCAL_BOOK, bookState.book);
        if (previousPageButton.getVisibility() == View.VISIBLE && pendingBookmark != null) {
            BookmarkVO bookmark = pendingBookmark;
            outState.putParcelable(prefKeyLocalAnchor, new BookAnchor(bookmark.chapterNo, bookmark.scrollPercent));
        }
        if (isPuzzleActive()) {
            saveGtmStateForPuzzle(outState);
        }
        boolean gtmActive = isGtmActive();
        boolean playActive = isPuzzleModeActive();
        GTMState state;
        String modeName;
        if (gtmActive) {
            state = (GTMState) gtmMode.getState();
            modeName = PuzzleModeBase.PuzzleMode.GTM.name();
        } else if (playActive) {
            state = (GTMState) playMode.getState();
            modeName = PuzzleModeBase.PuzzleMode.PLAY.name();
        } else if (isPositionTrainerActive()) {
            state = (GTMState) positionTrainerMode.getState();
            modeName = PuzzleModeBase.PuzzleMode.POSITION_TRAINER.name();
        } else {
            state = null;
            modeName = null;
        }
        if (state != null) {
            outState.putParcelable(prefKeyGtmState, state);
            outState.putString(prefKeyMode, modeName);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        CrashReporter.logMessage("BA onStart");
        bookState.updateLastActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CrashReporter.logMessage("BA onStop");
        // Progress is saved through the page round trip, analysis stops, and any pending fragment
        // is dropped.
        sendJsAction(BookJsAction.SAVE_PROGRESS);
        engineRunning = false;
        pendingFragment = "";
        updateEngineVisibility();
        bookState.saveStreakStat(getApplicationContext());
    }

    public void onViewPuzzleSolution(View view) {
        puzzleMode.viewSolution();
    }

    /**
     * A failed manifest hides the listen item and keeps it hidden on the next menu rebuild.
     */
    @Override
    public void onManifestError(String error) {
        audioAvailable = false;
        MenuItem item = this.listenMenuItem;
        if (item != null) {
            item.setVisible(false);
        }
    }

    /**
     * Applies the note editor's status: 0 saves, 2 syncs, 1 deletes. A missing status does
     * nothing.
     */
    public void handleNoteResult(Intent data, int requestCode) {
        if (data != null && data.hasExtra("note_status")) {
            int noteStatus = data.getIntExtra("note_status", -1);
            NotesVO note = (NotesVO) data.getParcelableExtra("note");
            if (noteStatus == 0) {
                bookmarkController.saveNote(note);
                if (requestCode == REQUEST_NOTE_ADD) {
                    logAnalyticsEvent("NoteAdded");
                } else {
                    logAnalyticsEvent("NoteEdited");
                }
            } else if (noteStatus == 2) {
                bookmarkController.syncNote(note);
            } else if (noteStatus == 1) {
                bookmarkController.deleteNote(note.noteId);
                logAnalyticsEvent("NoteDeleted");
            }
        }
    }

    /**
     * Opens the card's chapter by writing its chapter and child index into the book, so
     * onPageFinished scrolls to that child.
     */
    @Override
    public void openCardChapter(SpacedRepCard card) {
        Integer chapterNo = Integer.valueOf(card.getChapter());
        bookState.book.setLastChapterNo(chapterNo);
        bookState.book.setChildIndex(card.getChildIndex());
        loadChapter(chapterNo);
        logChapterViewed(AnalyticsEvents.ChapterEvents.ChapterSource.VIA_POSITION_TRAINER.name());
    }

    @Override
    public void chooseSide(PuzzleModeBase.PuzzleMode modeType) {
        // The mode is remembered so onSideChosen knows which presenter receives the chosen color.
        pendingModeType = modeType;
        new ChooseSideDialog().show(getSupportFragmentManager(), "dlg_choose_side");
    }

    @Override
    public void onBookmarkDelete(BookmarkVO bookmark) {
        bookmarkController.deleteBookmark(bookmark);
    }

    @Override
    public void skipLogin() {
    }

    @Override
    public void onCancelled() {
        // nothing was added, so there is nothing to undo
    }

    /**
     * A saved line updates the due flag and offers training. The card is passed as JSON in the
     * dialog data and parsed back in onPermissionsResult.
     */
    @Override
    public void onSaved(SRLineActionResponse response, AddToPositionTrainerDialog.MoveSelection moveSelection) {
        if (response != null) {
            setDueLinesVisible(response.getLinesDue() > 0);
            String[] data = new String[1];
            SpacedRepCard card = response.getCard();
            data[0] = gson.toJson(card);
            MessageDialogFragment.newDialogWithData(this, getString(R.string.begin_training),
                    getString(R.string.msg_spaced_repetition), R.string.btn_start_training, R.string.cancel,
                    DIALOG_BEGIN_TRAINING, data).show(getSupportFragmentManager(), "dlg_begin_training");
            newPuzzleAnalyticsEvent().logLineAdded(getApplicationContext(), card.getUserColor(),
                    card.getMoves().length(), moveSelection);
        }
    }

    @Override
    public void showPuzzle(String pgn, int delay) {
        Message msg = Message.obtain(uiHandler, MSG_LOAD_PGN);
        msg.obj = pgn;
        uiHandler.sendMessageDelayed(msg, delay);
    }

    @Override
    public void setSolutionButtonVisible(boolean show) {
        viewSolutionButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMessage(String title, String subTitle) {
        // A null title hides the whole title block, including the subtitle.
        if (title != null) {
            puzzleTitleLayout.setVisibility(View.VISIBLE);
            puzzleTitleView.setText(title);
            puzzleSubTitleView.setText(subTitle);
        } else {
            puzzleTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens from AUTO go to the parent activity; other opens return the book file and row id with
     * RESULT_BOOK_SELECTED.
     */
    @Override
    public void closeBook() {
        if (openedFrom == AnalyticsEvents.BookOpenedEvents.OpenSource.AUTO) {
            openShareOrAutoExit();
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_BOOK_FILE, bookState.book.getBookFile());
            data.putExtra(EXTRA_ROW_ID, bookState.book.getRowId());
            setResult(RESULT_BOOK_SELECTED, data);
        }
        overrideExitTransition();
        finish();
    }

    @Override
    public void onTrainCard(SpacedRepCard card, boolean isEarly) {
        positionTrainerMode.startCard(card, isEarly, null);
        refreshBoard();
        if (isEarly) {
            newPuzzleAnalyticsEvent().logEarlyTraining(getApplicationContext());
        } else {
            newPuzzleAnalyticsEvent().logTraining(getApplicationContext());
        }
    }

    @Override
    public void onAuthRequired() {
        LoginDialogFragment.showLoginDialog(this, BackendClient.resolveEmail(this));
    }

    @Override
    public void navigateToSignIn() {
        onAuthRequired();
    }

    @Override
    public void markSquare(int x, int y) {
        boardView.setHover(x, y);
    }

    @Override
    public void setHistoryButtonVisible(boolean show) {
        puzzleHistoryButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clearBoardMarks() {
        boardView.clearHover();
    }

    @Override
    public void onBookmarkSelected(BookmarkVO bookmark) {
        pendingBookmark = bookmark;
        openChapter(bookmark.chapterNo);
        logChapterViewed(AnalyticsEvents.ChapterEvents.ChapterSource.VIA_BOOKMARK.name());
    }

    @Override
    public void showMarkups(List<Markup> texts) {
        // Every markup is queued with the same one-second delay.
        for (Markup markup : texts) {
            sendMarkupMessage(markup, ONE_SECOND_MS);
        }
    }

    @Override
    public void playNextMove(int delay) {
        // A delay of 0 advances at once; any other value goes through MSG_REFRESH.
        if (delay == 0) {
            refreshPuzzleSound();
        } else {
            uiHandler.sendEmptyMessageDelayed(MSG_REFRESH, delay);
        }
    }

    /**
     * Called once the page has been scrolled to its restored position.
     */
    private interface BookChapterReady {
        void onReady();
    }

    /**
     * A chapter and scroll percentage kept across recreation. The parcel is written as an int then
     * a float, and the Parcel constructor must read them in that order.
     */
    static class BookAnchor implements Parcelable {
        public static final Parcelable.Creator<BookAnchor> CREATOR = new Parcelable.Creator<BookAnchor>() {
            @Override
            public BookAnchor createFromParcel(Parcel in) {
                return new BookAnchor(in);
            }

            @Override
            public BookAnchor[] newArray(int size) {
                return new BookAnchor[size];
            }
        };
        public int chapter;
        public float scrollPercent;

        public BookAnchor(int chapter, float scrollPercent) {
            this.chapter = chapter;
            this.scrollPercent = scrollPercent;
        }

        @Override
        public String toString() {
            return "BookAnchor{chapter=" + chapter + ", scrollPercent=" + scrollPercent + "}";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.chapter);
            dest.writeFloat(this.scrollPercent);
        }

        protected BookAnchor(Parcel in) {
            this.chapter = in.readInt();
            this.scrollPercent = in.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Handles delayed UI work on the main thread
     */
    public static class BookHandler extends Handler {
        private final WeakReference<BookActivity> activityRef;

        BookHandler(BookActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            BookActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_SHOW_DIALOG:
                        activity.showDialog(DIALOG_PROMOTE);
                        break;
                    case MSG_MAIN_LINE:
                        // arg1 chooses one of the two main-line views, and obj must be a
                        // SpannableStringBuilder.
                        activity.mainLineViews[msg.arg1].setText((SpannableStringBuilder) msg.obj);
                        break;
                    case MSG_HIDE_NAV:
                        if (activity.chapterNavigation != null) {
                            activity.chapterNavigation.setVisibility(View.GONE);
                        }
                        break;
                    case MSG_NOTES:
                        activity.renderNotes((List<NotesVO>) msg.obj);
                        break;
                    case MSG_REFRESH:
                        activity.refreshPuzzleSound();
                        break;
                    case MSG_LOAD_PGN:
                        activity.loadPgnGame((String) msg.obj);
                        break;
                    case MSG_NAVIGATE:
                        activity.navigateVariation(false);
                        break;
                    case MSG_MARKUP:
                        activity.applyMarkup((Markup) msg.obj);
                        break;
                    case MSG_HIGHLIGHT: {
                        // The move is converted with String.valueOf and ignored when empty.
                        String move = String.valueOf(msg.obj);
                        if (move.length() > 0) {
                            activity.highlightMove(move);
                        }
                        break;
                    }
                    case MSG_REMOVE_MARKUPS:
                        WebViewScripts.removeAllMarkups(activity.bookView);
                        break;
                    case MSG_HIDE_FIND_COUNT:
                        activity.progressLabel.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    class LocalBookException extends Exception {
        /**
         * Carries only the book's toString for crash reports.
         */
        public LocalBookException(LocalBook book) {
            super("localbook: " + book);
        }
    }

    public class TagClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Reads the index that showVariations set as the view's tag.
            int childIdx = (Integer) ((TextView) widget).getTag();
            playVariationMove(childIdx);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
        }
    }

    /**
     * Swipes between chapters and uses double taps to jump within the page: a horizontal fling of
     * more than 120 px at over 600 px/s changes chapter, and more than 150 px of vertical drift
     * cancels it.
     */
    private class BookGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MIN_VELOCITY = 600;
        private static final int MAX_VERTICAL_DRIFT = 150;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Only with the double-tap setting: a tap in the upper half scrolls to the top, a tap
            // in the lower half to the bottom, and each jump is logged.
            if (doubleTapEnabled) {
                if (e.getY() < bookView.getHeight() / 2) {
                    bookView.scrollTo(0, 0);
                    LocalBook book = bookState.book;
                    new BookDoubleTapEvent(book.getProductId(), book.getTitle(), String.valueOf(currentChapterIndex()),
                            currentChapterFile(), book.isSample(), AnalyticsEvents.BookTapEvents.TapAction.TOP)
                            .log(getApplicationContext());
                } else {
                    // Example: content 2000 at scale 1.5 is 3000 px; with a 1000 px view the
                    // bottom offset is 2000.
                    int scrollTo = (int) Math.floor(bookView.getContentHeight() * bookView.getScale())
                            - bookView.getMeasuredHeight();
                    bookView.scrollTo(0, scrollTo);
                    LocalBook book = bookState.book;
                    new BookDoubleTapEvent(book.getProductId(), book.getTitle(), String.valueOf(currentChapterIndex()),
                            currentChapterFile(), book.isSample(), AnalyticsEvents.BookTapEvents.TapAction.BOTTOM)
                            .log(getApplicationContext());
                }
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (disableSwipe) {
                return false;
            }
            if (e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1) {
                // ignore swipes that drift vertically while scrolling
                if (Math.abs(e1.getY() - e2.getY()) > MAX_VERTICAL_DRIFT) {
                    return false;
                }
                try {
                    // save scroll position
                    scrollPositions.put(currentChapterIndex(), bookView.getScrollY());
                    // A finger moving left opens the next chapter and a finger moving right the
                    // previous one; exceptions during the switch are swallowed.
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                        onNextChapter(null);
                        return true;
                    }
                    if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                        onPrevChapter(null);
                        return true;
                    }
                } catch (Exception e) {
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap closes the contents popup and the variation list.
            if (tocPopup != null && tocPopup.isShowing()) {
                tocPopup.dismiss();
            }
            if (variationsLayout != null && variationsLayout.isShown()) {
                variationsLayout.setVisibility(View.GONE);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    }

    /**
     * Methods exposed to page script. They are called off the main thread, so each one posts its
     * work to the main looper, except onNoteClicked, which calls the presenter directly.
     */
    private class BookJsInterface {
        private final BookNavigator navigator;

        public BookJsInterface(BookNavigator navigator) {
            this.navigator = navigator;
        }

        private void dispatchChildIndex(int childIndex, String jsAction) {
            // valueOf throws for any name that is not a BookJsAction constant.
            navigator.openBook(childIndex, BookJsAction.valueOf(jsAction));
        }

        private void handleMarkupId(String markupId) {
            // With a markup id the mark is removed from storage and the page; without one the page
            // is asked for the selected text, which comes back through onUnmark.
            if (markupId != null) {
                bookmarkController.removeMarkup(markupId, null, currentChapterIndex());
                WebViewScripts.removeMarkup(bookView, markupId);
            } else {
                bookView.loadUrl("javascript:javascriptinterface.onUnmark(window.getSelection().toString())");
            }
        }

        private void addNote(int index) {
            addNoteAt(index);
        }

        private void addMark(String markData, String text) {
            bookmarkController.addMarkup(markData, text, currentChapterIndex());
        }

        /**
         * Records the chapter's display mode, then calls the page's hide or unhide function with
         * the item id, building "hide('5');" from mode "hide" and id "5".
         */
        private void toggleQuiz(String index, String mode) {
            if ("hide".equals(mode)) {
                bookState.setChapterMode("quiz", getApplicationContext());
            } else if ("unhide".equals(mode)) {
                bookState.setChapterMode("text", getApplicationContext());
            }
            String funcCall = mode + "('" + index + "');";
            bookView.evaluateJavascript(funcCall, null);
        }

        private void removeMarkByText(String text) {
            bookmarkController.removeMarkup(null, text, currentChapterIndex());
        }

        private void translateSelection(String selectedText) {
            translateText(selectedText);
        }

        @JavascriptInterface
        public void onGotCurrentChildIndex(int childIndex, String jsAction) {
            new Handler(Looper.getMainLooper()).post(() -> dispatchChildIndex(childIndex, jsAction));
        }

        @JavascriptInterface
        public void onGotMarkupId(String markupId) {
            new Handler(Looper.getMainLooper()).post(() -> handleMarkupId(markupId));
        }

        @JavascriptInterface
        public void onGotSelectedIndex(int jsElementIndex) {
            new Handler(Looper.getMainLooper()).post(() -> addNote(jsElementIndex));
        }

        @JavascriptInterface
        public void onMark(String markData, String selectedText) {
            new Handler(Looper.getMainLooper()).post(() -> addMark(markData, selectedText));
        }

        @JavascriptInterface
        public void onNoteClicked(String noteId) {
            bookmarkController.onNoteClicked(noteId);
        }

        @JavascriptInterface
        public void onQuizModeClicked(String id, String action) {
            new Handler(Looper.getMainLooper()).post(() -> toggleQuiz(id, action));
        }

        @JavascriptInterface
        public void onUnmark(String text) {
            if (text != null) {
                new Handler(Looper.getMainLooper()).post(() -> removeMarkByText(text));
            }
        }

        @JavascriptInterface
        public void translate(String text) {
            new Handler(Looper.getMainLooper()).post(() -> translateSelection(text));
        }
    }

    /**
     * The decrypted chapter's base path, rewritten HTML and number, as produced by
     * decryptAndLoadChapter.
     */
    static class ChapterFile {
        String baseFile;
        String html;
        int chapterNo;

        public ChapterFile(String baseFile, String html, int chapterNo) {
            this.baseFile = baseFile;
            this.html = html;
            this.chapterNo = chapterNo;
        }
    }

    /**
     * Action names are sent into the page and come back as strings, so renaming a constant breaks
     * the round trip.
     */
    enum BookJsAction {
        OPEN_BOOKMARK,
        SAVE_PROGRESS,
        SAVE_STATE,
        ADD_TO_POSITION_TRAINER
    }

    /**
     * Popup for in-page search. Its next and previous buttons step through the matches, and clear
     * removes them and closes the popup.
     */
    private static class FindPopup extends AnchoredPopup implements View.OnClickListener {
        private final BookActivity activity;

        public FindPopup(View anchor, BookActivity activity) {
            super(anchor);
            this.activity = activity;
        }

        @Override
        protected void onCreateContent() {
            View root = (ViewGroup) ((LayoutInflater) anchor.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_find, null);
            ((Button) root.findViewById(R.id.btnNext)).setOnClickListener(this);
            ((Button) root.findViewById(R.id.btnPrev)).setOnClickListener(this);
            ((Button) root.findViewById(R.id.btnClear)).setOnClickListener(this);
            setContentView(root);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnNext) {
                activity.bookView.findNext(true);
            } else if (v.getId() == R.id.btnPrev) {
                activity.bookView.findNext(false);
            } else if (v.getId() == R.id.btnClear) {
                activity.bookView.clearMatches();
                dismissPopup();
            }
        }
    }

    /**
     * Where a view sat before moveToSidebar moved it, so it can be reinserted at the same index
     * with the same params.
     */
    private static final class ViewSlot {
        final ViewGroup parent;
        final int index;
        final ViewGroup.LayoutParams params;

        ViewSlot(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.index = index;
            this.params = params;
        }
    }

    enum MarkupAction {
        NOTE,
        MARK,
        REMOVE_MARK,
        REMOVE_MARK_ALL
    }
}
