/*
 * Edits the text of one note passed in through the intent and reports the outcome to the caller.
 * onCreate reads EXTRA_NOTE and EXTRA_IS_NEW. saveNote inserts or updates through NotesDatabase,
 * and deleteNote removes the note. Each returns the note with a STATUS_ value in a RESULT_OK
 * intent.
 */
package com.fenteria.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenteria.R;
import com.fenteria.notes.NotesDao;
import com.fenteria.notes.NotesDatabase;
import com.fenteria.notes.NotesVO;
import com.fenteria.sync.SyncWorker;

public class NoteEditor extends Activity {
	public static final String EXTRA_NOTE = "note";
	public static final String EXTRA_IS_NEW = "is_new";

	private static final String TAG = "NoteEditor";
	private EditText noteInput;
	public boolean isNew;
	private NotesDao notesStore;
	private NotesVO note;
	public static final String EXTRA_NOTE_STATUS = "note_status";
	public static final int STATUS_ADDED = 0;
	public static final int STATUS_DELETED = 1;
	public static final int STATUS_UPDATED = 2;
	
	public void deleteNote(View v) {
		Intent intent = new Intent();
		String noteId = note.noteId;
		// Without an id nothing is deleted, and the result carries no note or status.
		if (!TextUtils.isEmpty(noteId)) {
			// Notes that exist only locally are removed outright. Others are marked deleted, and a
			// notes sync is requested.
			if (note.isLocalOnly())
				notesStore.deleteById(noteId);
			else {
				notesStore.markDeleted2(noteId);
				SyncWorker.syncNotes(this);
			}
			note.setDeleted(true);
			intent.putExtra(EXTRA_NOTE, note);
			intent.putExtra(EXTRA_NOTE_STATUS, STATUS_DELETED);
		}
		
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		notesStore = new NotesDatabase(this);
		setContentView(R.layout.note_editor);
		
		noteInput = (EditText) findViewById(R.id.note);
		noteInput.setMinLines(10);
		noteInput.setSingleLine(false);
		
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			// A missing EXTRA_IS_NEW counts as a new note.
			isNew = intent.getBooleanExtra(EXTRA_IS_NEW, true);
			note = (NotesVO) intent.getParcelableExtra(EXTRA_NOTE);
			if (!isNew) {
				if (!TextUtils.isEmpty(note.getText()))
					noteInput.setText(note.getText());
				setTitle(R.string.edit_note);
			} else {
				setTitle(R.string.add_note);
			}
		}
	}

	public void saveNote(View v) {
		String text = noteInput.getText().toString();
		// Empty text saves nothing and leaves the editor open.
		if (!TextUtils.isEmpty(text)) {
			float scrollPos = note.scrollPercent;
			note.setText(text);
			note.updated = System.currentTimeMillis();
			
			Intent intent = new Intent();
			if (isNew) {
				// A new note takes the id returned by insert, so the caller receives the note with
				// its stored id.
				String id = notesStore.insert(note);
				note.noteId = id;
				intent.putExtra(EXTRA_NOTE_STATUS, STATUS_ADDED);
			}
			else {
				notesStore.update(note);
				intent.putExtra(EXTRA_NOTE_STATUS, STATUS_UPDATED);
			}
			intent.putExtra(EXTRA_NOTE, note);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
