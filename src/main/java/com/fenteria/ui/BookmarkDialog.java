/*
 * Shows a book's bookmarks in a dialog, lets the user name and save the current spot, and deletes
 * or opens entries. onCreateDialog reads the product id from the arguments built by newInstance,
 * builds the view and starts a BookmarkLoader. The loader fetches rows off the main thread and
 * calls updateView, which builds a fresh adapter. Saving, deleting and opening are passed to the
 * host activity captured in onAttach; without such a host, save and delete do nothing.
 */
package com.fenteria.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenteria.R;
import com.fenteria.bookmarks.BookmarkVO;

import java.util.ArrayList;
import java.util.List;

import com.fenteria.bookmarks.BookmarkDaoImpl;

/**
 * Lists, adds and deletes bookmarks for one book. Saves and deletes go through the hosting
 * BookmarkListener, and the list is reloaded from BookmarkDaoImpl.
 */
public class BookmarkDialog extends DialogFragment {
	private static final String TAG = "BookmarkDialog";
	public static final String ARG_PRODUCT_ID = "product_id";
	public static final String ARG_CHAPTER_NO = "chp_no";
	public static final String ARG_SCROLL = "scroll";
	public static final String ARG_CHAPTER_TITLE = "chp_title";

	private View emptyView;
	private int chapterNo;
	private float scrollPosition;
	private LayoutInflater inflater;
	private EditText nameInput;
	private List<BookmarkVO> bookmarks;
	private ListView listView;
	private BookmarkAdapter adapter;
	private String productId;
	private View warningView;
	/**
	 * True when any loaded bookmark has childIndex -1. It controls the warning banner.
	 */
	private boolean hasUnsyncedBookmarks;
	
	public static BookmarkDialog newInstance(String productId, Integer chapterNo, String chapterTitle, float percentFromScrollPos) {
		Bundle args = new Bundle();
		args.putString(ARG_PRODUCT_ID, productId);
		args.putInt(ARG_CHAPTER_NO, chapterNo);
		args.putString(ARG_CHAPTER_TITLE, chapterTitle);
		args.putFloat(ARG_SCROLL, percentFromScrollPos);
		BookmarkDialog df = new BookmarkDialog();
		df.setArguments(args);
		return df;
	}

	/**
	 * The host activity implements this. The dialog itself never writes bookmarks.
	 */
	public interface BookmarkListener {
		public void onBookmarkSave(String bookmarkName);
		public void onBookmarkDelete(BookmarkVO bookmark);
		public void onBookmarkSelected(BookmarkVO selectedBookmark);
	}

	private BookmarkListener listener;

	/**
	 * Holds the dialog explicitly. It reads the bookmarks and warning flag on a background
	 * thread, then hands them to the dialog and runs updateView on the main thread.
	 */
	static class BookmarkLoader extends AsyncTask<String, String, String> {
		private final BookmarkDialog owner;
		private List<BookmarkVO> loaded;
		private boolean unsynced;

		public BookmarkLoader(BookmarkDialog bookmarkActivity) {
			this.owner = bookmarkActivity;
		}

		private boolean hasUnsynced(List<BookmarkVO> data) {
			for (BookmarkVO bookmark : data) {
				// A childIndex of -1 is the marker this dialog treats as not synced, and one such
				// row is enough.
				if (bookmark.childIndex == -1) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected String doInBackground(String... params) {
			String productId = params[0];
			// Reads into a local list; the dialog's list is only replaced on the main thread.
			loaded = owner.loadBookmarks(productId);
			unsynced = hasUnsynced(loaded);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, which is why the dialog's fields are only
			// assigned here.
			owner.bookmarks = loaded;
			owner.hasUnsyncedBookmarks = unsynced;
			owner.updateView();
		}		
	}

	public void deleteBookmark(int pos) {
		// pos comes from the row's view tag set in getView. The host deletes the stored row; the
		// local list is trimmed only once an adapter exists, and nothing happens without a
		// listener.
		BookmarkVO b = bookmarks.get(pos);
		if (listener != null) {
			listener.onBookmarkDelete(b);
			if (adapter != null) {
				bookmarks.remove(pos);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public void selectBookmark(int pos) {
		BookmarkVO b = bookmarks.get(pos);
		// Rows with chapterNo -1 are not passed to the listener, and the dialog simply closes.
		if (b.chapterNo != -1) {
			if (listener != null) {
				listener.onBookmarkSelected(b);
				dismiss();
			}
		} else dismiss();
	}

	@SuppressLint("Range")
	public List<BookmarkVO> loadBookmarks(String productId) {
		BookmarkDaoImpl dao = new BookmarkDaoImpl(getContext());
		List<BookmarkVO> bookmarks = dao.getBookmarks(productId);
		// A null result becomes an empty list, so the loader always hands updateView a list.
		if (bookmarks == null) {
			bookmarks = new ArrayList<BookmarkVO>();
		}
		return bookmarks;
	}

	class BookmarkAdapter extends ArrayAdapter<BookmarkVO> implements View.OnClickListener {
		public BookmarkAdapter(Context context, int resource) {
			super(context, resource);		
		}

		@Override
		public int getCount() {
			// The count, like getView, reads the dialog's bookmarks list instead of the adapter's
			// own storage, which stays empty. Removing from that list and calling
			// notifyDataSetChanged refreshes the rows.
			return bookmarks.size();
		}

		class BookmarkRowHolder {
			TextView titleView;
			Button deleteButton;

			public BookmarkRowHolder(View base) {
				titleView = (TextView) base.findViewById(R.id.txtBookmark);
				titleView.setOnClickListener(BookmarkAdapter.this);
				deleteButton = (Button) base.findViewById(R.id.btnDelete);
				deleteButton.setOnClickListener(BookmarkAdapter.this);
			}
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookmarkRowHolder holder = null;
			View row = convertView;
			// Rows are recycled. A new row gets a holder stored in its tag, and a reused row gets
			// its holder back from the tag.
			if (row == null){
				row = inflater.inflate(R.layout.bookmark_row, parent, false);
				holder = new BookmarkRowHolder(row);
				
				row.setTag(holder);
			} else {
				holder = (BookmarkRowHolder) row.getTag();
			}

			BookmarkVO bookmark = bookmarks.get(position);
			holder.titleView.setText(bookmark.bookmarkName);
			// Bookmarks with childIndex -1 get the warning icon on the left. Other rows clear it,
			// since a recycled row may still carry it.
			if (bookmark.childIndex == -1) {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);
			} else {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			
			// The row position is stored on both clickable views so onClick can find the bookmark.
			holder.titleView.setTag(position);
			holder.deleteButton.setTag(position);
			return row;
		}

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			Integer pos = (Integer) v.getTag();
			if (id == R.id.txtBookmark) {
				selectBookmark(pos);
			} else if (id == R.id.btnDelete) {
				deleteBookmark(pos);
			}
		}
	}

	public void updateView() {
		// The warning shows when any bookmark has childIndex -1. A new adapter is built on each
		// load.
		warningView.setVisibility((hasUnsyncedBookmarks? View.VISIBLE : View.GONE));
		if (bookmarks != null) {
			adapter = new BookmarkAdapter(getContext(), R.id.txtBookmark);
			listView.setAdapter(adapter);
			listView.setEmptyView(emptyView);
		} else
			Toast.makeText(getContext(), R.string.error_unknown, Toast.LENGTH_LONG).show();
	}

    @Override
    public void onAttach(@NonNull Activity activity){
        super.onAttach(activity);
        // Both onAttach overloads take the host as listener only if it implements
        // BookmarkListener.
        if(activity instanceof BookmarkListener)
        	listener = (BookmarkListener) activity;
    }

	@Override
	public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Bundle args = getArguments();
		productId = args.getString(ARG_PRODUCT_ID);
		chapterNo = args.getInt(ARG_CHAPTER_NO, -1);
		scrollPosition = args.getFloat(ARG_SCROLL, -1F);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.bookmark, null);
		emptyView = view.findViewById(R.id.tvEmptyView);
		
		builder.setView(view);
		builder.setTitle(R.string.bookmark_title);
		view.findViewById(R.id.btnSaveBookmark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// nameInput is assigned further down, before any click can happen. An empty name
				// only shows the error hint; otherwise the host saves the name, the field is
				// cleared and the list is reloaded.
				if (TextUtils.isEmpty(nameInput.getText().toString())) {
					nameInput.setHint(R.string.err_bookmark_name);
				} else if (listener != null) {
					listener.onBookmarkSave(nameInput.getText().toString());
					nameInput.getText().clear();
					new BookmarkLoader(BookmarkDialog.this).execute(productId);
				}
			}
		});
		nameInput = (EditText) view.findViewById(R.id.editBookmarkName);
		// The field starts with the chapter title as a suggested name.
		nameInput.setText(args.getString(ARG_CHAPTER_TITLE));

		listView = (ListView) view.findViewById(R.id.list);
		warningView = view.findViewById(R.id.tvBookmarkWarning);
		
		new BookmarkLoader(this).execute(productId);
		return builder.show();
	}


	@Override
    public void onAttach(@NonNull Context activity){
        super.onAttach(activity);
        if (activity instanceof BookmarkListener)
        	listener = (BookmarkListener) activity;
    }
}
