/*
 * Shows the user's notes in a vertical RecyclerView with an empty-state label, acting as the view
 * for NotesPresenter. Row clicks go from the adapter to this fragment and on to the presenter. The
 * presenter answers through showNotes, setEmptyVisible, showDeleteConfirm and openBook, and these
 * hop to the UI thread through the hosting LibraryActivity. Notes are reloaded on each onStart,
 * and again for every SyncEvent that arrives between onStart and onStop.
 */
package com.fenteria.notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsEvents;

import com.fenteria.ResourceIds;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.ui.ActionCallback;
import com.fenteria.ui.MessageDialogFragment;
import com.fenteria.ui.base.BaseFragment;
import com.fenteria.ui.home.LibraryActivity;

import events.SyncEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotesFragment extends BaseFragment implements NotesContract.NotesView, NotesAdapter.NoteActionListener, ActionCallback {
    private static final int DELETE_DIALOG_ID = 1;
    private static final String TAG = "e";
    private NotesAdapter adapter;
    NotesContract.NotesListener presenter;
    private TextView emptyView;

    public static NotesFragment newInstance() {
        return new NotesFragment();
    }

    @Override
    public void onDelete(int position) {
        presenter.onDelete(position);
    }

    @Override
    public void onActionEnd(int dialogid) {

    }

    @Override
    public void showDeleteConfirm(String title, String msg) {
        // The last argument, 1, is the dialog id that onPermissionsResult checks before confirming
        // the delete.
        MessageDialogFragment.newDialog(this, title, msg, ResourceIds.String.yes, ResourceIds.String.cancel, 1).show(getChildFragmentManager(), "dlg_delete_note");
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        // With no host activity, for example after the fragment is detached, the update is
        // dropped.
        final LibraryActivity activity = getLibraryActivity();
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the change at once when already on the UI thread and posts it
        // otherwise, so callers on any thread are handled.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(visibility);
            }
        });
    }

    @Override
    public void onPermissionsResult(int dialogid, String[] permissions) {
        // Only the delete dialog's id starts the delete, which acts on the position the presenter
        // saved in onDelete.
        if (dialogid == 1) {
            presenter.onDeleteConfirmed();
        }
    }

    @Override
    public void showNotes(List<NoteItem> noteItems, int delPos) {
        final LibraryActivity activity = getLibraryActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setNotes(noteItems, delPos);
            }
        });
    }

    @Override
    public void onOpen(int position) {
        presenter.onOpen(position);
    }

    @Override
    public void onActionStart(int dialogid) {

    }

    @Override
    public void openBook(final LocalBook libraryBook) {
        final LibraryActivity activity = getLibraryActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.openBookInReader(libraryBook, AnalyticsEvents.BookOpenedEvents.OpenSource.NOTE);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the XML root are not applied.
        View view = inflater.inflate(ResourceIds.Layout.layout_notes_list, null);
        RecyclerView rvNotes = view.findViewById(ResourceIds.Id.rvNotes);
        emptyView = view.findViewById(ResourceIds.Id.tvEmptyView);
        rvNotes.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new NotesAdapter(getContext());
        adapter.setListener(this);
        rvNotes.setAdapter(this.adapter);
        // The presenter is created along with the view, so each new view gets a fresh presenter
        // with its own thread pool.
        presenter = new NotesPresenter(this, new NotesDatabase(getContext()), getContext());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start, not only on creation, refreshes the list whenever the screen
        // comes back.
        this.presenter.load();
        try {
            // Any error from register is swallowed so that the screen still loads.
            EventBus.getDefault().register(this);
        } catch (Throwable th) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable th) {
        }
    }

    LibraryActivity getLibraryActivity() {
        // The cast requires the host to be a LibraryActivity. A null activity passes through as
        // null, and every caller checks for it.
        return (LibraryActivity) getActivity();
    }

    /**
     * Delivered on the main thread; each SyncEvent reloads the notes from the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncEvent(SyncEvent s) {
        this.presenter.load();
    }
}
