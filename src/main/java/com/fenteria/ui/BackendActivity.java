/*
 * Shows the backend_activity layout as this activity's whole screen, with no setup beyond the base
 * AppCompat creation.
 */
package com.fenteria.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenteria.ResourceIds;

public class BackendActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout.backend_activity);
    }
}
