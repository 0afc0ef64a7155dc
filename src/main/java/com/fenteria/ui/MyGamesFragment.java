/*
 * Fragment that inflates the my-games layout and keeps a content name string across recreation.
 * newInstance sets the name on the new instance, and onSaveInstanceState writes it under
 * CONTENT_KEY. onCreate reads it back when the bundle has that key, so a fragment the system
 * restores through the empty constructor keeps it.
 */
package com.fenteria.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenteria.R;

public final class MyGamesFragment extends Fragment {

	public final static String TAG = "MyGamesFragment";
	private final static String CONTENT_KEY = TAG + ":Content";

	/**
	 * Default that stays in place when the fragment is created without newInstance and no saved
	 * state holds a value.
	 */
	private String contentName = "my_games_fragment";

	// STATIC FACTORY METHODS

	public static MyGamesFragment newInstance(String contentName) {
		MyGamesFragment fragment = new MyGamesFragment();
		fragment.contentName = contentName;
		return fragment;
	}

	// CONSTRUCTOR METHODS

	public MyGamesFragment() {
	}

	// LIFECYCLE METHODS

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(CONTENT_KEY)) {
			contentName = savedInstanceState.getString(CONTENT_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Passing false uses container only for layout parameters and leaves attaching the view to
		// the fragment manager.
		return inflater.inflate(R.layout.layout_my_games, container, false);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(CONTENT_KEY, contentName);
	}

}
