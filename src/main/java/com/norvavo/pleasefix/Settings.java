/*
 * Builds its preference screen in code, with one text entry for each setting. Each entry is filled
 * from the Preferences statics after loadSettings has refreshed them. The framework does not store
 * the entries; onPreferenceChange copies the trimmed value into the matching static field and then
 * saves every Preferences field at once.
 */
package com.norvavo.pleasefix;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.TextUtils;

/**
 * The settings no other screen sets: the report server, the search radius of reports fetched
 * around a place, the push endpoint and the video upload address. Each change is written through
 * Preferences.saveSettings.
 */
@SuppressWarnings("deprecation")
public class Settings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	/**
	 * These keys only tell onPreferenceChange which static to set. Because the entries are not
	 * persistent, nothing is stored under them.
	 */
	private static final String KEY_DOMAIN = "domain";
	private static final String KEY_RADIUS = "radius";
	private static final String KEY_GCM_ENDPOINT = "gcm_endpoint";
	private static final String KEY_YOUTUBE_UPLOAD = "youtube_upload";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings_title);
		// Loaded first so that the entries show the stored values instead of the fields' initial
		// ones.
		Preferences.loadSettings(this);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		addEntry(screen, KEY_DOMAIN, R.string.pref_domain, Preferences.domain, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		addEntry(screen, KEY_RADIUS, R.string.pref_radius, Preferences.radiusOfCoordinate,
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		addEntry(screen, KEY_GCM_ENDPOINT, R.string.pref_gcm_endpoint, Preferences.gcmEndpointUrl,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		addEntry(screen, KEY_YOUTUBE_UPLOAD, R.string.pref_youtube_upload, Preferences.youtubeUploadUrl,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		setPreferenceScreen(screen);
	}

	/**
	 * Adds one text entry and registers this activity as its change listener.
	 */
	private void addEntry(PreferenceScreen screen, String key, int titleRes, String value, int inputType) {
		EditTextPreference pref = new EditTextPreference(this);
		pref.setKey(key);
		// The value lives in Preferences, not in this screen's own preference file.
		pref.setPersistent(false);
		pref.setTitle(titleRes);
		pref.setDialogTitle(titleRes);
		// Only the keyboard follows the input type; the text itself is not validated, so a radius
		// such as "2.5" is taken as typed.
		pref.getEditText().setInputType(inputType);
		pref.setOnPreferenceChangeListener(this);
		screen.addPreference(pref);
		// setText runs after addPreference, and since the entry is not persistent, this value is
		// what the edit dialog opens with.
		pref.setText(value);
		pref.setSummary(value);
	}

	/**
	 * An empty value is refused and the old one kept.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Trimming turns " 5 " into "5", and turns a value made only of spaces into an empty one,
		// which is refused.
		String value = newValue.toString().trim();
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		String key = preference.getKey();
		if (KEY_DOMAIN.equals(key)) {
			Preferences.domain = value;
		} else if (KEY_RADIUS.equals(key)) {
			Preferences.radiusOfCoordinate = value;
		} else if (KEY_GCM_ENDPOINT.equals(key)) {
			Preferences.gcmEndpointUrl = value;
		} else if (KEY_YOUTUBE_UPLOAD.equals(key)) {
			Preferences.youtubeUploadUrl = value;
		}
		// Saves every field, not only the one that changed.
		Preferences.saveSettings(this);
		preference.setSummary(value);
		// Returning true lets the entry keep the new text for its dialog; returning false at the
		// empty check leaves the old text.
		return true;
	}
}
