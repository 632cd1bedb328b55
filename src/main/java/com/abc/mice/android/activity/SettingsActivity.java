package com.abc.mice.android.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.abc.mice.R;

/**
 * Game settings: sound, animation speed and card deck, kept in the default preferences.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are inflated from this resource; changes are kept in the default shared
		// preferences.
		addPreferencesFromResource(R.layout.settings);
	}
}
