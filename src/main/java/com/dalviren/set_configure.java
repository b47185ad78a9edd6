/*
 * Shows the settings screen built from the settingprefer XML and keeps each preference's summary
 * and enabled state in step with the stored values. onCreate reads the default SharedPreferences
 * once to fill summaries and to wire the three background check boxes as a one-of-three choice.
 * After that, onSharedPreferenceChanged refreshes summaries, but only between onResume, which
 * registers the listener, and onPause, which removes it. The background choice is stored under
 * background_style: the default handler writes 0, the colour dialog writes 1 and a picked image
 * writes 2, alongside background_color or m_sBackground. The selectedColor field carries the
 * colour between onCreate, the picker dialog and the default handler.
 */
package com.dalviren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

public class set_configure extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * This starting value is replaced in onCreate by the stored background_color, default
	 * 0xFFFFFF, before any dialog can read it.
	 */
	private int selectedColor = 0x5ED3FF;

	/**
	 * Cancel path of the colour dialog: it writes background_style 1 but leaves background_color
	 * alone, so the stored colour stays whatever was last saved. dialog.cancel() then fires the
	 * dialog's cancel listener, which puts selectedColor back.
	 */
	static private void saveStyleAndCancel(final Context context, final Dialog dialog, View v) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("background_style", 1);
			editor.apply();
		}
		dialog.cancel();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 89 matches the image pick started by the ck_bgcolor_userdefined click
		// handler in onCreate.
		switch (requestCode) {
			case 89:
				// When the result is not OK or has no data, the break below is skipped and control
				// falls into default, so the superclass receives the result.
				if (resultCode == Activity.RESULT_OK && data != null) {
					Uri uri = data.getData();
					if (uri == null) return;

					String[] filePathColumn = {MediaStore.Images.Media.DATA};

					// Get the cursor
					Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
					if (cursor != null) {
						SharedPreferences prefAll = PreferenceManager.getDefaultSharedPreferences(set_configure.this);
						SharedPreferences.Editor prefEditor =  prefAll.edit();
						// Move to first row
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// An empty cursor gives null here, so only background_style is written
						// below.
						String imgDecodableString = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
						cursor.close();
						if (imgDecodableString != null && imgDecodableString.length() > 0) {
							CheckBoxPreference ckPref_selfpic = (CheckBoxPreference)
									findPreference("ck_bgcolor_userdefined");
							ckPref_selfpic.setSummary(imgDecodableString);
							prefEditor.putString("m_sBackground", imgDecodableString);
						}
						// Style 2 is written even when no path was found, in which case
						// m_sBackground keeps its earlier value.
						prefEditor.putInt("background_style", 2);
						prefEditor.apply();
					}
					break;
				}
				// not handled here: fall through to the default handling
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * OK saves selectedColor as background_color with style 1. The picker updates selectedColor on
	 * every change, and cancelling puts back the value it had when the dialog opened.
	 */
	public void showColorPicker(Context context) {
		final Dialog _dialog = new Dialog(context);
		_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dialog.setContentView(R.layout.pickcolor);
		Button ButtonOK = _dialog.findViewById(R.id.btnOK);
		ButtonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefAll = PreferenceManager.getDefaultSharedPreferences(context);
				if (prefAll != null) {
					SharedPreferences.Editor prefEditor = prefAll.edit();
					prefEditor.putInt("background_color", selectedColor);
					prefEditor.putInt("background_style", 1);
					prefEditor.apply();
				}
				_dialog.dismiss();
			}
		});

		Button ButtonCancel = _dialog.findViewById(R.id.btnCancel);
		ButtonCancel.setOnClickListener(v -> saveStyleAndCancel(context, _dialog, v));

		ColorPicker picker = _dialog.findViewById(R.id.picker);
		SVBar svBar = _dialog.findViewById(R.id.svbar);
		// Attaching the SV bar lets saturation and value changes feed the same picker and so the
		// same change listener.
		picker.addSVBar(svBar);
		// Shows the colour in effect at opening beside the new one; setShowOldCenterColor below
		// turns that display on.
		picker.setOldCenterColor(selectedColor);
		picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				// Because the field changes on every move, OK saves the last colour shown; with no
				// move at all, OK saves the opening colour.
				selectedColor = color;
			}
		});
		picker.setShowOldCenterColor(true);
		// Cancel (the button or back) restores the colour in effect when the dialog opened.
		final int oldColor = selectedColor;
		_dialog.setOnCancelListener(d -> selectedColor = oldColor);
		_dialog.show();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any findPreference call below, or those lookups find nothing to cast.
		addPreferencesFromResource(R.xml.settingprefer);
		SharedPreferences prefAll = PreferenceManager.getDefaultSharedPreferences(this);

		Resources refs = getResources();
		final String fontSZ_text = getString(R.string.fontsize);
		final String fontSZ_defaultstr = getString(R.string.settings_default_color_confirm);

		final String[] fontSTYLE_list = refs.getStringArray(R.array.fontstyle_array);
		final String[] digitGroup_list = refs.getStringArray(R.array.digitgroup_array);

		// Set the value of the summary for "digitgroupused"
		ListPreference listDigitGroupPref = (ListPreference) findPreference("GroupingUsed");
		// GroupingUsed is stored as a string index into digitgroup_array, e.g. "2" gives
		// digitGroup_list[2]; a non-numeric value makes Integer.valueOf throw.
		int iGrpUsed = Integer.valueOf(prefAll.getString("GroupingUsed", "0"));
		listDigitGroupPref.setSummary(digitGroup_list[iGrpUsed]);

		// Set the value of the summary for "usescientific"
		CheckBoxPreference ckUseScientific = (CheckBoxPreference) findPreference("usescientific");
		boolean isUseScient = prefAll.getBoolean("usescientific", true);
		// Scientific notation counts as on only with grouping index 0, e.g. GroupingUsed "1"
		// leaves the box unchecked and disabled whatever usescientific holds.
		ckUseScientific.setChecked(iGrpUsed == 0 && isUseScient);
		ckUseScientific.setEnabled(iGrpUsed == 0);

		EditTextPreference pref = (EditTextPreference) findPreference("MaxFractionDigits");
		pref.setSummary(prefAll.getString("MaxFractionDigits", "3"));
		// The fraction-digit limit is editable only while scientific notation is off.
		pref.setEnabled(!ckUseScientific.isChecked());

		// Set the display style in the summary
		ListPreference listDispFontStylePref = (ListPreference) findPreference("list_displaystyle");
		// Both style lists store string indices into fontstyle_array, defaulting to "4".
		int iStyle = Integer.valueOf(prefAll.getString("list_displaystyle", "4"));
		listDispFontStylePref.setSummary(fontSTYLE_list[iStyle]);

		// Set the button font style
		ListPreference listBtnFontStylePref = (ListPreference) findPreference("list_btnstyle");
		iStyle = Integer.valueOf(prefAll.getString("list_btnstyle", "4"));
		listBtnFontStylePref.setSummary(fontSTYLE_list[iStyle]);

		// Show the current display font size in summary
		SeekBarPreference seekPref = (SeekBarPreference) findPreference("sb_displaysize");
		int iFontSize = prefAll.getInt("sb_displaysize", 0);
		// A stored size of 14, for example, fills the fontsize format with 14; 0 or less shows the
		// default text instead.
		String sizeSummary = String.format(fontSZ_text, iFontSize);
		if (iFontSize <= 0) sizeSummary = fontSZ_defaultstr;
		seekPref.setSummary(sizeSummary);

		// Show the current button font size in summary
		seekPref = (SeekBarPreference) findPreference("sb_buttonsize");
		iFontSize = prefAll.getInt("sb_buttonsize", 0);
		sizeSummary = String.format(fontSZ_text, iFontSize);
		if (iFontSize <= 0) sizeSummary = fontSZ_defaultstr;
		seekPref.setSummary(sizeSummary);
		// iStyle now holds the list_btnstyle index from the second assignment, so the button size
		// bar is disabled when that index is 4, as in onSharedPreferenceChanged.
		seekPref.setEnabled(iStyle != 4);

		selectedColor = prefAll.getInt("background_color", 0xFFFFFF);

		CheckBoxPreference ckPref_selcolor = (CheckBoxPreference) findPreference("ck_bgcolor_selcolor");
		// The three background check boxes act as a radio group: each click handler checks its own
		// box and unchecks the other two before acting.
		ckPref_selcolor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				CheckBoxPreference buttonPreference = (CheckBoxPreference) preference;
				buttonPreference.setChecked(true);
				((CheckBoxPreference) findPreference("ck_bgcolor_userdefined")).setChecked(false);
				((CheckBoxPreference) findPreference("ck_bgcolor_default")).setChecked(false);
				showColorPicker(set_configure.this);
				return false;
			}
		});

		CheckBoxPreference ckPref_selfpic = (CheckBoxPreference) findPreference("ck_bgcolor_userdefined");
		// Shows the stored image path, or "none" when no image was ever picked.
		ckPref_selfpic.setSummary(prefAll.getString("m_sBackground", "none"));
		ckPref_selfpic.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				CheckBoxPreference buttonPreference = (CheckBoxPreference) preference;
				buttonPreference.setChecked(true);
				((CheckBoxPreference) findPreference("ck_bgcolor_selcolor")).setChecked(false);
				((CheckBoxPreference) findPreference("ck_bgcolor_default")).setChecked(false);
				Intent i = new Intent(Intent.ACTION_PICK);            // 取得多媒體資料
				i.setType("image/*");                        // 類型為image
				// The chosen image comes back through onActivityResult under request code 89.
				startActivityForResult(i, 89);
				return false;
			}
		});

		CheckBoxPreference ckPref_default = (CheckBoxPreference) findPreference("ck_bgcolor_default");
		// Only forces the box on; a stored false leaves whatever state the preference already has.
		if (prefAll.getBoolean("ck_bgcolor_default", true)) ckPref_default.setChecked(true);
		ckPref_default.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				CheckBoxPreference buttonPreference = (CheckBoxPreference) preference;
				buttonPreference.setChecked(true);
				((CheckBoxPreference) findPreference("ck_bgcolor_selcolor")).setChecked(false);
				((CheckBoxPreference) findPreference("ck_bgcolor_userdefined")).setChecked(false);
				// Choosing default resets the colour to 0xFFFFFF and writes style 0 with commit,
				// which writes synchronously, where the other paths use apply.
				selectedColor = 0xFFFFFF;
				{
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(set_configure.this);
					if (pref != null) {
						SharedPreferences.Editor editor = pref.edit();
						editor.putInt("background_color", selectedColor);
						editor.putInt("background_style", 0);
						editor.commit();
					}
				}
				return false;
			}
		});

		CheckBoxPreference ckPref_userdefined = (CheckBoxPreference) findPreference("ck_userdefined_convertgray");
		if (prefAll.getBoolean("ck_userdefined_convertgray", true)) ckPref_userdefined.setChecked(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reports RESULT_OK, with no data intent, to the starting activity, then closes.
			setResult(Activity.RESULT_OK, null);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	// Called when one of the preference settings is changed. Changes the preference
	// `summary` for the changed preference so users can see what they've chosen.
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String sKey) {
		// updatedPref is cast only inside the branches for the keys listed below; other keys fall
		// through every branch untouched.
		Preference updatedPref = findPreference(sKey);

		// if one of the list settings has changed
		if (sKey.equals("list_displaystyle") || sKey.equals("list_btnstyle") || sKey.equals("GroupingUsed")) {
			ListPreference listStylePref = (ListPreference) updatedPref;
			listStylePref.setSummary(listStylePref.getEntry());
			if (sKey.equals("GroupingUsed")) {
				CheckBoxPreference ckScientific = (CheckBoxPreference) findPreference("usescientific");
				// Tests the first character of the stored value: "1", for instance, unchecks and
				// disables scientific, while "0" re-enables it but leaves its checked state as it
				// was.
				if ('0' != sharedPreferences.getString("GroupingUsed", "0").charAt(0)) {
					ckScientific.setChecked(false);
					ckScientific.setEnabled(false);
				} else {
					ckScientific.setEnabled(true);
				}
			} else if (sKey.equals("list_btnstyle")) {
				SeekBarPreference seekPref = (SeekBarPreference) findPreference("sb_buttonsize");
				// Same rule as onCreate: a stored "4" disables the button size bar, and "2", for
				// example, enables it.
				seekPref.setEnabled('4' != sharedPreferences.getString(sKey, "4").charAt(0));
			}
		} else if (sKey.equals("usescientific")) {
			EditTextPreference pref = (EditTextPreference) findPreference("MaxFractionDigits");
			// Turning scientific off makes MaxFractionDigits editable, and turning it on locks it.
			boolean checked = ((CheckBoxPreference) updatedPref).isChecked();
			pref.setEnabled(!checked);
		} else if (sKey.equals("MaxFractionDigits")) {
			EditTextPreference pref = (EditTextPreference) updatedPref;
			pref.setSummary(pref.getText());
		} else if (sKey.equals("sb_displaysize") || sKey.equals("sb_buttonsize")) {
			SeekBarPreference seekPref = (SeekBarPreference) updatedPref;
			// Uses the same summary rule as onCreate, so a size of 0 shows the default text.
			int iFontSize = sharedPreferences.getInt(sKey, 0);
			String sizeSummary = String.format(getString(R.string.fontsize), iFontSize);
			if (iFontSize <= 0) sizeSummary = getString(R.string.settings_default_color_confirm);
			seekPref.setSummary(sizeSummary);
		}
	}
}
