/*
 * Shows the user's books in a list with a folder spinner, and hands folder and book actions to a
 * MyBooksContract.MyBooksView object built in onCreate, while the contract methods it overrides
 * update the list, the spinner and dialogs. Between onStart and onStop it observes the
 * BookListViewModel shared with the hosting LibraryActivity and stays registered on the default
 * EventBus. Each book-list change, folder change or search-keyword change ends in reloadBooks,
 * which passes the spinner's current folder and the stored keyword on. selectedFolderPosition
 * mirrors each selection this code sets, so a rebuilt folder adapter can restore it. Tapping a
 * book opens it from local files or downloads it first, and the download reports back through
 * onDownloadFinished.
 */
package com.fenteria.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.AnalyticsEvents;

import com.fenteria.BookDownloadTask;
import com.fenteria.DownloadListener2;
import com.fenteria.DownloadStatus;
import com.fenteria.R;
import com.fenteria.StoreBook;
import com.fenteria.analytics.events.BookDownloadedEvent;
import com.fenteria.backend.BackendUtils;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDatabase;
import com.fenteria.book.BookListViewModel;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.mybooks.MyBooksContract;
import com.fenteria.mybooks.SortDialogFragment;
import com.fenteria.mybooks.MyBooksPresenter;
import com.fenteria.store.StoreCache;
import com.fenteria.sync.SyncWorker;
import com.fenteria.ui.base.BaseActivity;
import com.fenteria.ui.home.LibraryActivity;
import com.fenteria.util.AppUtils;
import com.fenteria.util.FileUtils;
import com.fenteria.util.IconDrawable;
import com.fenteria.util.IconType;

import events.BookReadyEvent;
import events.LoadingEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import search.SearchEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MyBooksFragment extends ListFragment implements
        DownloadListener2, MyBooksContract.MyBooksPresenter {

	public final static String TAG = "MyBooksFragment";
	public static Map<String, String> cache = new HashMap<>();
	private final static String CONTENT_KEY = TAG + ":Content";

    /**
     * Cached thread pool used by moveBookToFolder, so the database update and the sync call run
     * off the main thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

	private BookAdapter bookAdapter;
	private CustomImageButton addFolderButton;
	private CustomImageButton removeFolderButton;
	private CustomImageButton editFolderButton;
	private RelativeLayout chessPubLayout;
	private String chessPublishingName;

	private Spinner foldersSpinner;
	private ArrayAdapter folderAdapter;

	public boolean chessPubSelected;

	private String searchKeyword;
	private SwipeRefreshLayout swipeRefreshLayout;
	private MyBooksContract.MyBooksView presenter;
	/**
	 * Index of the folder last selected in foldersSpinner. onTitlesSelected reapplies it after
	 * rebuilding the adapter, so each place here that changes the selection also updates this
	 * field.
	 */
	private int selectedFolderPosition = 0;
	/**
	 * Set when openBook cannot find the book in StoreCache. onBookReadyEvent shows the ready
	 * message only while this is set, then clears it.
	 */
	private boolean pendingBookReady;

	/**
	 * Runs on every new book list from the view model. The list goes to the presenter first, then
	 * reloadBooks requests the current folder and keyword, so both steps run on each change.
	 */
	private Observer<List<Book2>> booksObserver = new Observer<List<Book2>>() {
		@Override
		public void onChanged(List<Book2> books) {
			presenter.showBooks(books);
			reloadBooks();
		}
	};

	private boolean isAllowedProduct(String productId) {
		// Every product is currently allowed
		productId.contains(".sub.");
		return true;
	}

	/**
	 * Pull-to-refresh handler. It only asks the presenter to show loading; the refresh indicator
	 * itself is switched by setEditMode.
	 */
	private void refreshBooks() {
		presenter.showLoading();
	}

	/**
	 * Focuses the rename field and requests the soft keyboard once the dialog is shown. The null
	 * check covers the case where no input method service is returned.
	 */
	private void showEditKeyboard(EditText input, DialogInterface dialog) {
		input.requestFocus();
		InputMethodManager inputMethodManager =
				(InputMethodManager) requireContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// Shows the keyboard
			inputMethodManager.showSoftInput(input,
					InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Does the same as showEditKeyboard, for the new-folder dialog.
	 */
	private void showNewFolderKeyboard(EditText input,
									   DialogInterface dialog) {
		input.requestFocus();
		InputMethodManager inputMethodManager =
				(InputMethodManager) requireContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// Shows the keyboard
			inputMethodManager.showSoftInput(input,
					InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Sends an analytics BookDownloadedEvent with the library as its source. onDownloadFinished
	 * calls it before opening the reader.
	 */
	private void trackBookOpened(Context context, Book2 book, boolean sample) {
		new BookDownloadedEvent(book, sample,
				AnalyticsEvents.BookDownloadEvents.DownloadSource.LIBRARY).send(context);
	}

	/**
	 * The task sets the folder, marks the book dirty and writes it through the BookDao, then
	 * requests a SyncWorker config sync. The update and the sync request run in that order within
	 * one task.
	 */
	private void moveBookToFolder(Book2 book, String folder) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				book.folder = folder;
				book.isDirty = Boolean.TRUE;
				BookDatabase.getInstance(getContext()).getBookDao().updateBook(book);
                SyncWorker.syncUserBookConfig(getContext());
			}
		});
	}

	/**
	 * List adapter backed by its own books list rather than by ArrayAdapter storage. getCount,
	 * getItem and getView all read that list, so contents change through setBooks followed by
	 * notifyDataSetChanged.
	 */
	class BookAdapter extends ArrayAdapter {
		private LayoutInflater inflater;
		private List<Book2> books;

		public BookAdapter(@NonNull Context context, int resource,
				LayoutInflater inflater) {
			super(context, resource);
			this.inflater = inflater;
		}

		private void setBooks(List<Book2> books) {
			this.books = books;
		}

		@Override
		public int getCount() {
			// Reports zero rows until setBooks has been called, so the list is empty before the
			// first update.
			return books != null ? books.size() : 0;
		}

		@Nullable @Override public Object getItem(int position) {
			return books.get(position);
		}

		/**
		 * Binds one row. A recycled view is reused together with its BookRowHolder tag, and the
		 * cover bytes are decoded into a new bitmap on every bind.
		 */
		@NonNull @Override public View getView(int position,
				@Nullable View convertView, @NonNull ViewGroup parent) {
			View row = convertView;
			BookRowHolder holder;
			if (row == null) {
				row = inflater.inflate(R.layout.my_books_row, parent, false);
				holder = new BookRowHolder(row);
				row.setTag(holder);
			} else {
				holder = (BookRowHolder) row.getTag();
			}
			final Book2 book = books.get(position);
			String productId = book.productId;
			// The null checks guard the unboxing. Only a value of 1 counts, so null or 0 hides the
			// tactics icon and the sample label.
			boolean isTacticsTrainerEnabled = book.premium != null &&
					book.premium == 1;
			boolean isSample = book.isLocal != null &&
					book.isLocal == 1;

			holder.titleView.setText(book.title);
			holder.infoView.setText(book.author);
			byte[] coverData = book.cover;
			// With a cover, the download overlay is hidden only when the description holds a book
			// zip name. Without a cover, the image becomes INVISIBLE, keeping its space, and the
			// overlay is always shown. For example, a cover plus a description without a zip name
			// shows both the cover and the overlay.
			if (coverData != null) {
				if (holder.coverImage != null) {
					holder.coverImage.setVisibility(View.VISIBLE);
					holder.coverImage.setImageBitmap(
							BitmapFactory.decodeByteArray(coverData, 0,
							coverData.length));
					if (AppUtils.hasBookZipName(book.description)) {
						holder.downloadOverlay.setVisibility(View.GONE);
					} else {
						holder.downloadOverlay.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (holder.coverImage != null) {
					holder.coverImage.setVisibility(View.INVISIBLE);
					holder.downloadOverlay.setVisibility(View.VISIBLE);
				}
			}
			holder.tacticsIcon.setVisibility(
					isTacticsTrainerEnabled ? View.VISIBLE : View.GONE);
			holder.sampleLabel.setVisibility(
					isSample ? View.VISIBLE : View.GONE);
			return row;
		}

		/**
		 * Caches a row's child views, so findViewById runs once per inflated row. It also gives
		 * the tactics icon a click listener that shows a long, centred toast.
		 */
		private class BookRowHolder {
			ImageView coverImage;
			ImageView downloadOverlay;
			TextView titleView;
			TextView infoView;
			ImageView tacticsIcon;
			TextView sampleLabel;

			public BookRowHolder(View base) {
				coverImage = base.findViewById(R.id.imgBookCover);
				downloadOverlay = base.findViewById(
						R.id.imgBookDownloadOverlay);
				titleView = base.findViewById(R.id.tvBookTitle);
				infoView = base.findViewById(R.id.tvBookInfo);
				tacticsIcon = base.findViewById(R.id.ttIcon);
				tacticsIcon.setOnClickListener(
						new View.OnClickListener() {
							@Override public void onClick(View v) {
								Toast toast = Toast.makeText(
										BookAdapter.this.getContext(),
										R.string.tactics_trainer_available,
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();
							}
						});
				sampleLabel = base.findViewById(R.id.labelSample);
			}
		}
	}

	public static MyBooksFragment newInstance() {
		return new MyBooksFragment();
	}

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before anything else here uses presenter, because every later callback relies on
		// it.
		presenter = new MyBooksPresenter(this, getContext());
		chessPublishingName = getString(R.string.chess_publishing);
		bookAdapter = new BookAdapter(getActivity(),
				R.layout.my_books_row, getLayoutInflater());
		setListAdapter(bookAdapter);
	}

    /**
     * Passes the activity's current sort order to the shared view model, then observes its book
     * list with this fragment as lifecycle owner. The sort order is read here, that is, at each
     * onStart.
     */
    private void observeBooks() {
		BookListViewModel viewModel = ViewModelProviders.of(getLibraryActivity())
                .get(BookListViewModel.class);
		SortDialogFragment.SortOrder sortBy = getLibraryActivity().getSortOrder();
		viewModel.setSortBy(sortBy);
        viewModel.getBooks().observe(this, booksObserver);
    }

	/**
	 * Removes the same observer instance from the same LiveData, undoing observeBooks in onStop.
	 */
	private void stopObservingBooks() {
        ViewModelProviders.of(getLibraryActivity())
                .get(BookListViewModel.class)
                .getBooks()
                .removeObserver(booksObserver);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's own layout parameters are not applied.
		View view = inflater.inflate(R.layout.layout_my_books_lis, null);
		addFolderButton = (CustomImageButton) view.findViewById(
				R.id.addFolderButton);
		removeFolderButton = (CustomImageButton) view.findViewById(
				R.id.removeFolderButtom);
		foldersSpinner = (Spinner) view.findViewById(R.id.foldersSpinner);
		editFolderButton = (CustomImageButton) view.findViewById(
				R.id.editFolderButton);
		addFolderButton.setImageDrawable(new IconDrawable(getContext(),
				IconType.PLUS_SQUARE,
				getContext().getResources().getColor(R.color.icon), 15));
		removeFolderButton.setImageDrawable(new IconDrawable(getContext(),
				IconType.MINUS_SQUARE,
				getContext().getResources().getColor(R.color.icon), 15));
		editFolderButton.setImageDrawable(new IconDrawable(getContext(),
				IconType.EDIT,
				getContext().getResources().getColor(R.color.icon), 25));

		addFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showNewFolderDialog();
			}
		});

		// The remove and edit buttons both pass the spinner's currently selected folder name to
		// the presenter.
		removeFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String folderName =
						foldersSpinner.getSelectedItem().toString();
				presenter.showError(folderName);
			}
		});

		editFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				final String folderName =
						foldersSpinner.getSelectedItem().toString();
				presenter.showTitle(folderName);
			}
		});

		// Makes the activity window pan rather than resize when the soft keyboard opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		foldersSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					// Flags whether the chosen folder is the chess publishing one and reloads the
					// list. reloadBooks reads the spinner itself, so updating
					// selectedFolderPosition afterwards does not change what is loaded.
					@Override public void onItemSelected(
							AdapterView<?> parent, View view, int position,
							long id) {
						String selectedFolder = folderAdapter.getItem(
								position).toString();
						chessPubSelected =
								selectedFolder.equals(chessPublishingName);
						reloadBooks();
						selectedFolderPosition = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Set up swiper
		swipeRefreshLayout =
				(SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
		swipeRefreshLayout.setOnRefreshListener(() -> refreshBooks());

		// Chess Publishing folder
		chessPubLayout = view.findViewById(R.id.layoutChessPub);
		// Tapping the chess publishing header moves the spinner to that folder. If the selection
		// changes, the spinner's listener then sets chessPubSelected and reloads.
		chessPubLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				int position = folderAdapter.getPosition(chessPublishingName);
				foldersSpinner.setSelection(position);
				selectedFolderPosition = position;
			}
		});

		return view;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AdapterView<?> lv = getListView();
		// Tapping a row whose title equals the chess publishing name switches the spinner to that
		// folder instead of opening a book. Any other row is opened with its lowercased product
		// id, and with a sample flag taken from isLocal == 1.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(
					AdapterView<?> parent, View view,
					final int position, long id) {
				final Book2 book = (Book2) parent.getItemAtPosition(position);
				RelativeLayout layout = (RelativeLayout)view;
				TextView titleTextView = layout.findViewById(R.id.tvBookTitle);

				// ChessPub selected
				if (chessPublishingName.equals(titleTextView.getText().toString())) {
					chessPubSelected = true;
					int position2 = folderAdapter
							.getPosition(chessPublishingName);
					foldersSpinner.setSelection(position2);
					selectedFolderPosition = position2;
				} else {
					final String productId = book.productId.toLowerCase();

					if (isAllowedProduct(productId)) {
						LocalBook localBook = new LocalBook(book);
						boolean sample = book.isLocal != null && book.isLocal == 1;
						openBook(localBook, productId, sample);
					} else {
						onPositionSelected(R.string.error_verification_failed);
					}
				}
			}
		});
		// Enables the long-press menu, which is built in onCreateContextMenu and handled in
		// onContextItemSelected.
		registerForContextMenu(lv);
	}

	@Override public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView
				.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position indexes the adapter's books list directly.
		final Book2 book = (Book2) bookAdapter.getItem(info.position);
		if (item.getItemId() == R.id.menu_delete) {
			presenter.showBookDetails(book);
		} else if (item.getItemId() == R.id.menu_move_to_folder) {
			// Lists the folders in a picker. Choosing one moves the book in the background and
			// selects that folder in the spinner; OK does nothing and Cancel dismisses.
			new AlertDialog.Builder(getContext())
					.setTitle(R.string.select_folder)
					.setAdapter(folderAdapter, new DialogInterface.
							OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String folderName = folderAdapter.getItem(
									which).toString();
							moveBookToFolder(book, folderName);
							int position = folderAdapter.
									getPosition(folderName);
							foldersSpinner.setSelection(position);
							selectedFolderPosition = position;
						}
					})
					.setPositiveButton(R.string.ok, new DialogInterface
							.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
		}
		// Returns the superclass result for every item, including the two handled above.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(
				R.menu.menu_my_books, menu);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Observation and EventBus registration pair with the teardown in onStop. A pending search
		// query held by LibraryActivity is applied here, and any error thrown while registering or
		// applying it is swallowed.
		observeBooks();
		try {
			EventBus.getDefault().register(this);
			String searchQuery = LibraryActivity.searchQuery;
			if (searchQuery != null) {
				setSearchKeyword(searchQuery);
			}
		} catch (Throwable t) { }
		presenter.showEmpty();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopObservingBooks();
		try {
			EventBus.getDefault().unregister(this);
		} catch (Throwable t) { }
		presenter.hideLoading();
	}

    /**
     * The new-folder field capitalises words. A trimmed, non-empty name goes to
     * presenter.showMessage and an empty one is ignored. The visible soft-input state together
     * with the show listener opens the keyboard on the focused field.
     */
    private void showNewFolderDialog() {
		EditText input = new EditText(getContext());
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		input.setHint(R.string.enter_folder_name);
		AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setTitle(R.string.new_folder)
				.setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						String folderName = input.getText().toString().trim();
						if (folderName.length() > 0) {
							presenter.showMessage(folderName);
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled
					}

				})
				.create();
        dialog.setOnShowListener(di -> showNewFolderKeyboard(input, di));
        dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

	/**
	 * The one place that asks the presenter for the list. It combines getSelectedFolder, which is
	 * null when the spinner has no view or no selection, with the last search keyword, which may
	 * also be null.
	 */
	private void reloadBooks() {
		String folder = getSelectedFolder();
		presenter.showBookFile(folder, searchKeyword);
	}

	private String getSelectedFolder() {
		return foldersSpinner != null && foldersSpinner.getSelectedItem() != null
				? foldersSpinner.getSelectedItem().toString() : null;
	}

	/**
	 * Takes one of three paths. A book with a zip file name opens from its extracted files, after
	 * a re-download if the last-read chapter file is missing. Otherwise, when online, the matching
	 * StoreBook is downloaded with this fragment as listener. When offline, only a toast is shown.
	 */
	public void openBook(final LocalBook book, final String productId, boolean sample) {
		if (AppUtils.hasBookZipName(book.getBookFile())) {
			// The path is the external files dir, then the book file name passed through
			// FileUtils.stripFileExtension, then chapters[lastChapterNo]. For lastChapterNo 2, the
			// third chapter's file is checked.
			File chapterFile = new File(getContext().getExternalFilesDir(null) +
					File.separator+
					FileUtils.stripFileExtension(book.getBookFile()) +
					File.separator + book.getChapters()[
					book.getLastChapterNo().intValue()]);
			if (!chapterFile.exists()) {
				new AlertDialog.Builder(getContext())
						.setTitle(R.string.unexpected_error)
						.setMessage(R.string.restore_book_files)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										StoreBook sb = StoreCache.findBook(productId);
										// This listener opens the reader directly, without the
										// analytics call made in onDownloadFinished.
										DownloadListener2 downloadListener = new DownloadListener2() {
											@Override public void onDownloadFinished(DownloadStatus downloadStatus) {
												getLibraryActivity().openBookInReader(book,
														AnalyticsEvents.BookOpenedEvents.OpenSource.LIBRARY);
											}
										};
										BookDownloadTask.start(getContext(), downloadListener, sb, Boolean.FALSE, null);
									}
								}).setNegativeButton(android.R.string.no, null).show();
			} else {
				getLibraryActivity().openBookInReader(book,
						AnalyticsEvents.BookOpenedEvents.OpenSource.LIBRARY);
			}
		} else if (BackendUtils.isConnectedViaWifiOrMobile(getActivity())) {
			final StoreBook sb = StoreCache.findBook(productId);
			if (sb != null) {
				BookDownloadTask.start(getContext(), this, sb, sample, null);
			} else {
				// The book is not in StoreCache, so the user is asked to wait; a later
				// BookReadyEvent shows the ready message.
				pendingBookReady = true;
				onPositionSelected(R.string.pls_wait_book_download);
			}
		} else {
			onPositionSelected(R.string.no_internet);
		}
	}

	@Override public void refresh() {
		bookAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the adapter's list and redraws it.
	 */
	@Override public void onBooksUpdated(List<Book2> books) {
		bookAdapter.setBooks(books);
		refresh();
	}

	/**
	 * Shows the chess publishing header only when the flag is true.
	 */
	@Override public void onSyncChanged(boolean syncChecked) {
		chessPubLayout.setVisibility(syncChecked
				? View.VISIBLE : View.GONE);
	}

	/**
	 * Rebuilds the folder adapter from the given names and restores selectedFolderPosition if it
	 * is still in range. For example, with position 3 and only 2 folders, the spinner keeps its
	 * default first item.
	 */
	@Override
	public void onTitlesSelected(ArrayList<String> folderNames) {
		// Load spinner
		folderAdapter = new ArrayAdapter<>(
				getContext(),
				android.R.layout.simple_list_item_1,
				folderNames);
		foldersSpinner.setAdapter(folderAdapter);
		if (selectedFolderPosition < folderAdapter.getCount()) {
			foldersSpinner.setSelection(selectedFolderPosition);
		}
	}

	/**
	 * Delivered on the main thread. The other subscribers here have no thread mode, so EventBus
	 * calls them on the posting thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoadingEvent(LoadingEvent event) {
		presenter.showChapters(event.getValue());
	}

	@Subscribe
	public void onSearchEvent(SearchEvent searchEvent) {
		String keyword = searchEvent.getKeyword();
		setSearchKeyword(keyword);
	}

	@Override
	public void onFoldersUpdated() {
		folderAdapter.notifyDataSetChanged();
	}

	/**
	 * Stores the keyword and reloads at once; a null keyword is passed to the presenter as is.
	 */
	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
		reloadBooks();
	}

	LibraryActivity getLibraryActivity() {
		return (LibraryActivity) getActivity();
	}

	BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	/**
	 * Ignores the result once the fragment is detached. Otherwise it records the analytics event
	 * and opens the downloaded book in the reader.
	 */
	@Override
	public void onDownloadFinished(DownloadStatus downloadStatus) {
		if (getActivity() == null) {
			return;
		}
		Context context = getContext();
		if (context == null) {
			return;
		}

		trackBookOpened(context, downloadStatus.book, downloadStatus.sample);
		LocalBook book = new LocalBook(downloadStatus.book);
		getLibraryActivity().openBookInReader(book,
				AnalyticsEvents.BookOpenedEvents.OpenSource.LIBRARY);
	}

	/**
	 * Returns to the first folder and clears the chess publishing flag.
	 */
	public void resetFolderSelection() {
		chessPubSelected = false;
		foldersSpinner.setSelection(0);
		this.selectedFolderPosition = 0;
	}

    // Handlers
	@Subscribe
	public void onBookReadyEvent(BookReadyEvent event) {
		// The ready message appears only for a download this fragment is waiting for, but every
		// event clears the flag.
		if (pendingBookReady) {
		    onPositionSelected(R.string.msg_book_ready);
        }
		pendingBookReady = false;
	}

	/**
	 * Shows the refresh indicator when true, and hides it only if it is showing. Calls made before
	 * onCreateView are ignored.
	 */
	@Override
	public void setEditMode(boolean editMode) {
		if (swipeRefreshLayout == null) return;
		if (editMode) {
			swipeRefreshLayout.setRefreshing(true);
		} else if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onItemChanged(int id, boolean success) {
	    getBaseActivity().showToastRes(id, success);
	}

	/**
	 * Opens the folder spinner's dropdown.
	 */
	@Override
	public void onDeleteRequested() {
		foldersSpinner.performClick();
	}

	/**
	 * Asks to confirm deleting the named folder. On OK the presenter is told, the folder adapter
	 * is refreshed and the spinner returns to the first folder.
	 */
	@Override public void onProductSelected(String subtitle) {
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.alert)
				.setMessage(getString(R.string.delete_folder, subtitle))
				.setPositiveButton(R.string.ok, new DialogInterface
						.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int whichButton) {
						presenter.showSubtitle(subtitle);
						onFoldersUpdated();
						foldersSpinner.setSelection(0);
						selectedFolderPosition = 0;
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { }
				})
				.show();
	}

	/**
	 * Opens a rename dialog prefilled with the current folder name, fully selected. A trimmed,
	 * non-empty new name goes to presenter.showDialog along with the old name. The spinner then
	 * selects the position that folderAdapter.getPosition returns for the new name.
	 */
	@Override
	public void onBookOpened(String subtitle) {
		EditText input = new EditText(getContext());
		input.setText(
				foldersSpinner.getSelectedItem().toString());
		input.setInputType(
				InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		input.setSelection(0,
				foldersSpinner.getSelectedItem().toString().length());
		AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setTitle(R.string.edit_folder)
				.setView(input)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								String newFolderName = input.getText()
										.toString().trim();
								if (newFolderName.length() > 0) {
									presenter.showDialog(subtitle,
											newFolderName);
									folderAdapter.
											notifyDataSetChanged();
									int position = folderAdapter.
											getPosition(newFolderName);
									foldersSpinner.setSelection(position);
									selectedFolderPosition = position;
								}
							}
						})
				.setNegativeButton(R.string.cancel, new
						DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int
									whichButton) {}
						}).create();
		dialog.setOnShowListener(di -> showEditKeyboard(input, di));
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * Shows the given string resource as a centred toast through LibraryActivity.
	 */
	@Override
	public void onPositionSelected(int message) {
		getLibraryActivity().showToastWithGravity(message,
				true, Gravity.CENTER);
	}

	/**
	 * Passes the id on to presenter.showLastSyncTime.
	 */
	public void removeBookById(final long productId) {
		presenter.showLastSyncTime(productId);
	}

	/**
	 * Vibrates the device through the host activity.
	 */
	@Override public void onNoBooks() {
		getLibraryActivity().vibrate();
	}
}
