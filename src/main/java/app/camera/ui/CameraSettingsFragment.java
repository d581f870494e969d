/*
 * Builds the camera settings screen from an XML preference tree, then trims and fills it to match
 * the current camera as described by the fragment's argument bundle. onCreate runs
 * setupPreferences, which reads capability flags and size arrays from the arguments, removes
 * unsupported entries through removePreference, fills the resolution and video-quality lists under
 * per-camera keys, wires the click and change listeners, and finally writes every summary through
 * updateSummaries. While the fragment is resumed it listens to the default SharedPreferences, so
 * each stored change re-syncs the matching switch and its summary. The advanced group stays
 * disabled until the "advanced.camera.options" purchase is unlocked.
 */
package app.camera.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.text.TextUtils;
import android.widget.Toast;

import app.analytics.core.Analytics;
import app.camera.util.base.CameraBaseActivity;
import app.camera.util.base.CameraPrefKeys;
import app.camera.util.base.preview.CameraState;
import app.camera.util.store.FeatureFlags;
import app.camera.util.store.LogTags;
import app.camera.util.settings.SettingsPersistable;

import com.draralix.android.ColorNightVisionEffect.R;

/** The fragment containing the user selectable preferences.
 */
public class CameraSettingsFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  public static final int DEFAULT_VALUE = 0;

  /**
   * Set in setupPreferences from the activity; updatePrefSummary uses it to look up
   * "<key>_summary_hd" string resources by name, so it must be set before any summary is written.
   */
  public String packageName;
  /**
   * Only the value 1 is tested: it decides which of the two audio recording entries stays, whether
   * the zoom, direction, pitch, angle, location, shutter sound and burst entries are kept, and
   * which resolution summary updatePrefSummary shows.
   */
  public int photoEditMode;

  /**
   * Needs the fragment attached to a CameraActivity and given an arguments bundle; onCreate calls
   * it inside a catch that only logs, so an exception part-way leaves the screen with the steps
   * done so far.
   */
  public void setupPreferences() {
    CameraActivity mainActivity = (CameraActivity) this.getActivity();
    if (mainActivity == null) {
      // Without the activity there is nothing to set up.
      Analytics.logException(new RuntimeException("Main act is null"));
      return;
    }

    this.packageName = mainActivity.getPackageName();
    // The full tree is inflated first; every later step only removes entries from it or fills
    // values in it, so each findPreference key here must exist in that XML for its step to take
    // effect.
    addPreferencesFromResource(R.xml.camera_preferences);
    // A key missing from the Bundle reads as 0, false or null, so an absent capability flag leads
    // to its preference being removed below.
    Bundle extras = getArguments();
    int cameraId = extras.getInt("cameraId");
    int nCameras = extras.getInt("nCameras");
    String cameraApi = extras.getString("camera_api");
    boolean supportsAutoStabilise = extras.getBoolean("supports_auto_stabilise");
    boolean supportsFaceDetection = extras.getBoolean("supports_face_detection");
    int previewWidth = extras.getInt("preview_width");
    int previewHeight = extras.getInt("preview_height");
    int[] previewWidths = extras.getIntArray("preview_widths");
    int[] previewHeights = extras.getIntArray("preview_heights");
    int[] videoWidths = extras.getIntArray("video_widths");
    int[] videoHeights = extras.getIntArray("video_heights");
    int new_camera_width = extras.getInt("resolution_width");
    int new_camera_height = extras.getInt("resolution_height");
    int[] camera_widths = extras.getIntArray("resolution_widths");
    int[] camera_heights = extras.getIntArray("resolution_heights");
    boolean[] supports_burst = extras.getBooleanArray("resolution_supports_burst");
    boolean supports_raw = extras.getBoolean("supports_raw");
    this.photoEditMode = extras.getInt("photoEditMode");
      
    // Captured as final so the raw, calibration and storage-location listeners created below can
    // write to the same preferences.
    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
        getActivity());

    boolean hdr = extras.getBoolean("supports_hdr");
    boolean expo = extras.getBoolean("supports_expo_bracketing");
    int max_expo_bracketing_n_images = extras.getInt("max_expo_bracketing_n_images");
    boolean supports_nr = extras.getBoolean("supports_nr");
    boolean supports_exposure_compensation = extras.getBoolean("supports_exposure_compensation");
    int min_exposure_compensation = extras.getInt("exposure_compensation_min");
    int max_exposure_compensation = extras.getInt("exposure_compensation_max");
    boolean supports_iso_range = extras.getBoolean("supports_iso_range");
    int min_iso = extras.getInt("iso_range_min");
    int max_iso = extras.getInt("iso_range_max");
    boolean supports_exposure_time = extras.getBoolean("supports_exposure_time");
    long min_exposure_time = extras.getLong("exposure_time_min");
    long max_exposure_time = extras.getLong("exposure_time_max");
    boolean supports_white_balance_temperature = extras.getBoolean(
        "supports_white_balance_temperature");
    int min_white_balance_temperature = extras.getInt("white_balance_temperature_min");
    int max_white_balance_temperature = extras.getInt("white_balance_temperature_max");
    String[] video_quality = extras.getStringArray("video_quality");
    String[] video_quality_string = extras.getStringArray("video_quality_string");
    String current_video_quality = extras.getString("current_video_quality");
    int video_frame_width = extras.getInt("video_frame_width");
    int video_frame_height = extras.getInt("video_frame_height");
    int video_bit_rate = extras.getInt("video_bit_rate");
    int video_frame_rate = extras.getInt("video_frame_rate");
    boolean supports_force_video_4k = extras.getBoolean("supports_force_video_4k");
    boolean supports_camera2 = extras.getBoolean("supports_camera2");
    boolean supports_video_stabilization = extras.getBoolean("supports_video_stabilization");
    boolean can_disable_shutter_sound = extras.getBoolean("can_disable_shutter_sound");
    boolean using_android_l = extras.getBoolean("using_android_l");

    if (!supportsFaceDetection) {
      this.removePreference("preference_face_detection", "preference_category_camera_controls");
    }

    // The resolution list is built only when all three arrays are present and non-empty; otherwise
    // the entry is removed and the case logged. The loop indexes camera_heights and supports_burst
    // by the position in camera_widths, so they must be at least as long.
    if (camera_widths != null && camera_heights != null && supports_burst != null) {
      if (camera_widths.length != 0 && camera_heights.length != 0
          && supports_burst.length != 0) {
        // One extra slot at the end holds the "Screenshot" choice added after the loop.
        CharSequence[] resolution_entries = new CharSequence[camera_widths.length + 1];
        CharSequence[] resolution_values = new CharSequence[camera_widths.length + 1];
        for (int i = 0; i < camera_widths.length; i++) {
          // Example: width 4000 and height 3000 give the stored value "4000 3000" and the label
          // "4000 x 3000 " followed by CameraState's description for that size and its burst flag.
          resolution_entries[i] =
              camera_widths[i]
                  + " x "
                  + camera_heights[i]
                  + " "
                  + CameraState.getResolutionDescription(getResources(),
                  camera_widths[i],
                  camera_heights[i],
                  supports_burst[i]);
          resolution_values[i] = camera_widths[i] + " " + camera_heights[i];
        }

        resolution_entries[camera_widths.length] = "Screenshot";
        resolution_values[camera_widths.length] = "Screenshot";
      
        ListPreference lp = (ListPreference) this.findPreference("preference_resolution");
        lp.setEntries(resolution_entries);
        lp.setEntryValues(resolution_values);
        // The list is moved to a per-camera key so each camera id keeps its own resolution; the
        // stored value for that key is loaded before setKey, with an empty string when nothing is
        // stored yet.
        String key = CameraPrefKeys.getResolutionPreferenceKey(cameraId);
        lp.setValue(sharedPreferences.getString(key, ""));
        lp.setKey(key);
      } else {
        this.removePreference("preference_resolution", "preference_advanced");
        Analytics.logException(new Exception("Camera resolution entries are empty"));
      }
    } else {
      this.removePreference("preference_resolution", "preference_advanced");
      Analytics.logException(new Exception("Camera resolution entries are null"));
    }

    if (!supports_raw) {
      this.removePreference("preference_raw", "preference_screen_photo_settings");
    } else {
      // The listener returns true, so the new value is always accepted; the dialog only informs.
      // It appears when "preference_raw_yes" is chosen and "done_raw_info" is not yet stored.
      Preference pref = findPreference("preference_raw");
      if (pref != null) {
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (newValue.equals("preference_raw_yes") &&
                !sharedPreferences.contains("done_raw_info")) {
              AlertDialog.Builder alertDialog =
                  new AlertDialog.Builder(CameraSettingsFragment.this.getActivity());
              alertDialog.setTitle(R.string.preference_raw);
              alertDialog.setMessage(R.string.raw_info);
              alertDialog.setPositiveButton(android.R.string.ok, null);
              alertDialog.setNegativeButton(R.string.dont_show_again,
                  new DialogInterface.OnClickListener() {
                /**
                 * Used to handle the AlertDialog negative button press.
                 */
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  // Storing "done_raw_info" is what keeps the dialog from showing on later raw
                  // selections.
                  Analytics.setCustomKey("LastClick", "dont_show_again");
                  SharedPreferences.Editor editor = sharedPreferences.edit();
                  editor.putBoolean("done_raw_info", true);
                  editor.apply();
                }
              });
              alertDialog.show();
            }
            return true;
          }
        });
      }
    }

    // Mode 1 removes the image-audio entry and keeps the plain audio entry; every other mode
    // removes the plain one instead.
    if (this.photoEditMode != 1) {
      this.removePreference("preference_record_audio", "preference_root");
    } else {
      removePreference("preference_record_audio_image", "preference_root");
    }

    if (!hdr) {
      this.removePreference("preference_hdr_save_expo", "preference_screen_photo_settings");
    }

    // The image-count entry stays only when bracketing is supported and more than three images are
    // allowed; a maximum of 3 hides it while the stops entry below still stays.
    if (!expo || max_expo_bracketing_n_images <= 3) {
      this.removePreference("preference_expo_bracketing_n_images",
          "preference_screen_photo_settings");
    }
    if (!expo) {
      this.removePreference("preference_expo_bracketing_stops",
          "preference_screen_photo_settings");
    }
    if (!supports_nr) {
      this.removePreference("preference_nr_save", "preference_screen_photo_settings");
    }

    // Labels and values are copied pair by pair, so video_quality_string must be at least as long
    // as video_quality. Both null and empty inputs remove the entry and log which case occurred.
    if (video_quality != null && video_quality_string != null) {
      if (video_quality.length != 0 && video_quality_string.length != 0) {
        CharSequence[] entries = new CharSequence[video_quality.length];
        CharSequence[] values = new CharSequence[video_quality.length];
        for (int i = 0; i < video_quality.length; i++) {
          entries[i] = video_quality_string[i];
          values[i] = video_quality[i];
        }
        if (entries.length == 0) {
          this.removePreference("preference_video_quality", "preference_screen_video_settings");
          Analytics.logException(new Exception("No video quality entries"));
        } else {
          ListPreference lp = (ListPreference) findPreference("preference_video_quality");
          if (lp != null) {
            lp.setEntries(entries);
            lp.setEntryValues(values);
            // Like resolution, the list is moved to a per-camera key with false as the second
            // argument, and the stored value is loaded before re-keying.
            String key = CameraPrefKeys.getVideoQualityPreferenceKey(cameraId, false);
            lp.setValue(sharedPreferences.getString(key, ""));
            lp.setKey(key);
          }
        }
      } else {
        this.removePreference("preference_video_quality", "preference_advanced");
        Analytics.logException(new Exception("Video quality entries are empty"));
      }
    } else {
      this.removePreference("preference_video_quality", "preference_advanced");
      Analytics.logException(new Exception("Video quality entries are null"));
    }

    // Forcing 4K is offered only when the camera supports it and both quality arrays arrived.
    if (!supports_force_video_4k || video_quality == null || video_quality_string == null) {
      removePreference("preference_force_video_4k", "preference_category_video_debugging");
    }
    if (!supports_video_stabilization) {
      removePreference("preference_video_stabilization", "preference_screen_video_settings");
    }

    if (!can_disable_shutter_sound) {
      removePreference("preference_shutter_sound", "preference_screen_camera_controls_more");
    }


    // Without the Android L flag the ISO display entry and both camera2 debugging toggles are
    // removed.
    if (!using_android_l) {
      removePreference("preference_show_iso", "preference_screen_gui");
    }
      
    if (!using_android_l) {
      removePreference("preference_camera2_fake_flash", "preference_category_photo_debugging");
      removePreference("preference_camera2_fast_burst", "preference_category_photo_debugging");
    }

    if (supports_camera2) {
      Preference pref = findPreference("preference_use_camera2");
      if (pref != null) {
        // Clicking restarts the app from its own launch intent with FLAG_ACTIVITY_CLEAR_TOP, which
        // clears activities above the launched one; returning false lets the normal preference
        // click handling still run.
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(final Preference preference) {
            if (preference.getKey().equals("preference_use_camera2")) {
              Intent intent = CameraSettingsFragment
                  .this
                  .getActivity()
                  .getBaseContext()
                  .getPackageManager()
                  .getLaunchIntentForPackage(
                      CameraSettingsFragment
                          .this
                          .getActivity()
                          .getBaseContext()
                          .getPackageName());
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
            }
            return false;
          }
        });
      }
    } else {
      this.removePreference("preference_use_camera2", "preference_category_online");
    }


    // Calibrate stores the current level angle as the offset under
    // "preference_calibrate_level_angle" and reset stores 0; both then call
    // onLevelCalibrationChanged so the camera state reads the new offset.
    Preference pref = findPreference("preference_calibrate_level");
    if (pref != null) {
      pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference preference) {
          if (preference.getKey().equals("preference_calibrate_level")) {
            AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(CameraSettingsFragment.this.getActivity());
            String string = CameraSettingsFragment
                .this
                .getActivity()
                .getResources()
                .getString(R.string.preference_calibrate_level);
            alertDialog.setTitle(string);
            alertDialog.setMessage(R.string.preference_calibrate_level_dialog);
            alertDialog.setPositiveButton(R.string.preference_calibrate_level_calibrate,
                new DialogInterface.OnClickListener() {
              /**
               * Use to handle the AlertDialog positive button press.
               */
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Analytics.setCustomKey("LastClick",
                    "preference_calibrate_level_calibrate");
                CameraBaseActivity mainActivity =
                    (CameraBaseActivity) CameraSettingsFragment.this.getActivity();
                CameraState mainUI = mainActivity.cameraState;
                // Nothing is saved or announced when no level angle has been measured yet.
                if (mainUI.hasLevelAngle) {
                  double angle = mainUI.levelAngle - 0;
                  SharedPreferences.Editor editor = sharedPreferences.edit();
                  editor.putFloat(
                      "preference_calibrate_level_angle", (float) angle);
                  editor.apply();

                  mainActivity.cameraState.onLevelCalibrationChanged();
                  Toast.makeText(
                      mainActivity,
                      R.string.preference_calibrate_level_calibrated,
                      Toast.LENGTH_SHORT).show();
                }
              }
            });
            alertDialog.setNegativeButton(R.string.preference_calibrate_level_reset,
                new DialogInterface.OnClickListener() {
              /**
               * Used to handle the AlertDialog reset button press.
               * Simply discards the previous stored offset;
               */
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Analytics.setCustomKey("LastClick", "preference_calibrate_level_reset");
                CameraBaseActivity mainActivity =
                    (CameraBaseActivity) CameraSettingsFragment.this.getActivity();
                // Writing 0 rather than removing the key keeps a stored value in place after a
                // reset.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putFloat("preference_calibrate_level_angle", 0.0f);
                editor.apply();
                mainActivity.cameraState.onLevelCalibrationChanged();
                Toast.makeText(
                    mainActivity,
                    R.string.preference_calibrate_level_calibration_reset,
                    Toast.LENGTH_SHORT).show();
              }
            });
            alertDialog.show();
          }
          return false;
        }
      });
    }

    // Clicking stores true under "preference_using_saf" before asking the activity to open the
    // save-location chooser; the toast tells the user what to pick.
    final Preference pref2 = findPreference("preference_using_saf");
    pref2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        if (pref2.getKey().equals("preference_using_saf")) {
          sharedPreferences.edit().putBoolean("preference_using_saf", true).apply();

          CameraBaseActivity mainActivity =
              (CameraBaseActivity) CameraSettingsFragment.this.getActivity();
          Toast.makeText(CameraSettingsFragment.this.getActivity(),
              R.string.saf_select_save_location, Toast.LENGTH_SHORT).show();
          mainActivity.openSaveLocationChooser(true);
        }
        return false;
      }
    });

    // Modes other than 1 also drop these display, location, shutter and burst entries.
    if (this.photoEditMode != 1) {
      this.removePreference("preference_show_zoom", "preference_root");
      this.removePreference("preference_show_geo_direction_lines", "preference_root");
      this.removePreference("preference_show_pitch_lines", "preference_root");
      this.removePreference("preference_show_angle_line", "preference_root");
      this.removePreference("preference_location", "preference_root");
      this.removePreference("preference_shutter_sound", "preference_screen_camera_controls_more");
      this.removePreference("preference_burst_interval", "preference_advanced");
    }

    // Summaries are written only after every removal, so the walk covers just the entries still on
    // screen.
    updateSummaries(getPreferenceScreen());

    Preference reset_to_defaults = (Preference) this.findPreference("reset_to_defaults");
    final CameraActivity main_activity = mainActivity;
    reset_to_defaults.setOnPreferenceClickListener(
        new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference arg0) {
            // Each SettingsPersistable held by the activity's lifecycle helper resets itself; the
            // toast then confirms.
            for (SettingsPersistable setting : main_activity.lifecycleHelper.settings) {
              setting.resetToDefault();
            }
            main_activity.cameraState.showToast(null, "Done!", 32);
            return false;
          }
        });

    // The lock comes from whether the "advanced.camera.options" purchase exists. When locked, the
    // unlock entry starts the request; cancelling leaves the screen through onBackPressed, and a
    // successful unlock enables the advanced group and removes the unlock entry.
    boolean locked = !FeatureFlags.getInstance().isPurchased("advanced.camera.options");
    Preference unlockPref = (Preference) this.findPreference("unlock_advanced_properties");
    if (unlockPref != null) {
      if (locked) {
        unlockPref.setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference arg0) {
                LogTags.requestUnlock(main_activity, "advanced.camera.options",
                    new LogTags.UnlockCallback() {
                  @Override
                  public void onCancel() {
                    Activity activity = CameraSettingsFragment.this.getActivity();
                    if (activity != null) {
                      activity.onBackPressed();
                    } else {
                      Analytics.logException(new NullPointerException("Activity is null"));
                    }
                  }

                  @Override
                  public void onUnlocked() {
                    setAdvancedEnabled(true);
                    CameraSettingsFragment
                        .this
                        .removePreference("unlock_advanced_properties", "preference_root");
                  }
                });
                return false;
              }
            });
      } else {
        this.removePreference("unlock_advanced_properties", "preference_root");
      }
    }
    // Disabling keeps the advanced entries visible but inactive until onUnlocked enables them.
    if (locked) {
      setAdvancedEnabled(false);
    }
  }
    
  /** Removes the preference with the given key from the given group.
   */
  public final void removePreference(String preference_key, String group_key) {
    // Does nothing when either key is missing, so calling it for an entry already removed is
    // harmless.
    Preference preference = this.findPreference(preference_key);
    PreferenceGroup pg = (PreferenceGroup) this.findPreference(group_key);
    if (pg != null && preference != null) {
      pg.removePreference(preference);
    }
  }

  /** Updates the summaries for all preferences.
   */
  public final void updateSummaries(Preference pref) {
    // Walks the tree depth first: groups recurse into each child and leaves get their summary. An
    // exception anywhere ends the rest of the walk and is only logged.
    try {
      if (pref instanceof PreferenceGroup) {
        PreferenceGroup pGrp = (PreferenceGroup) pref;
        for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
          updateSummaries(pGrp.getPreference(i));
        }
      } else {
        updatePrefSummary(pref);
      }
    } catch (Exception e) {
      Analytics.logException(e);
    }
  }

  /** Updates the summary for a single preference.
   */
  public final void updatePrefSummary(Preference pref) {
    if (pref == null) {
      return;
    }
    // Declared outside the try so the catch can report which key and text were being handled.
    String key = "";
    String ui_string = "";
    try {
      final Activity activity = this.getActivity();
      if (activity == null) {
        return;
      }
      key = pref.getKey();
      boolean is_hd = false;
      int resource;
      // Keys containing "camera_resolution" are handled first; outside mode 1 the entry is also
      // disabled and its summary shows only the resource text, without the chosen label.
      if (key.contains("camera_resolution")) {
        if (this.photoEditMode != 1) {
          resource = R.string.preference_resolution_image_edit_hd;
          findPreference(key).setEnabled(false);
        } else {
          resource = R.string.preference_resolution_summary_hd;
          is_hd = true;
        }
      } else {
        if (key.contains("video_quality")) {
          resource = R.string.preference_video_quality_summary_hd;
        } else {
          // Other keys look up a string named key plus "_summary_hd"; for example "preference_raw"
          // looks up "preference_raw_summary_hd". getIdentifier returns 0 when no such string
          // exists, which ends the method at the check below.
          resource = getResources().getIdentifier(key + "_summary_hd", "string",
              this.packageName);
        }
        is_hd = true;
      }
      if (resource == 0) {
        return;
      }
      String hd_string = activity.getString(resource);
      // A list with no selected entry keeps its current summary. With is_hd set, the chosen label
      // takes the first line and the resource text the second.
      if (pref instanceof ListPreference) {
        ListPreference list_pref = (ListPreference) pref;
        CharSequence entry = list_pref.getEntry();
        if (entry == null) {
          return;
        }
        if (is_hd) {
          ui_string = entry.toString() + "\n";
        }
        pref.setSummary(ui_string + hd_string);
      }
      // Shows the switch's on or off text, then the resource text on the next line.
      if (pref instanceof SwitchPreference) {
        SwitchPreference switch_pref = (SwitchPreference) pref;
        ui_string = (switch_pref.isChecked() ? switch_pref.getSwitchTextOn()
            : switch_pref.getSwitchTextOff()).toString();
        pref.setSummary(ui_string + "\n" + hd_string);
      }
      // Titles containing "password" in any letter case show a fixed mask instead of the stored
      // text.
      if (pref instanceof EditTextPreference) {
        EditTextPreference edit_text_pref = (EditTextPreference) pref;
        if (pref.getTitle().toString().toLowerCase().contains("password")) {
          pref.setSummary("******");
        } else {
          pref.setSummary(edit_text_pref.getText());
        }
      }
      if (pref instanceof MultiSelectListPreference) {
        MultiSelectListPreference multi_select_pref = (MultiSelectListPreference) pref;
        // The selected values are joined with ", "; an empty selection gives an empty summary.
        pref.setSummary(TextUtils.join(", ", multi_select_pref.getValues()));
      }
    } catch (Exception e) {
      // Logging is itself wrapped so a failure while reporting cannot escape this method.
      Analytics.setCustomKey("Key", key);
      String message = "updatePrefSummary exception " + key + ", " + ui_string;
      try {
        Analytics.log(message);
        Analytics.logException(e);
      } catch (Exception ignored) {
      }
    }
  }

  public final void setAdvancedEnabled(boolean enabled) {
    // Toggles each direct child of "preference_advanced"; the group itself is left as it is.
    PreferenceGroup pg = (PreferenceGroup) findPreference("preference_advanced");
    for (int i = 0; i < pg.getPreferenceCount(); i++) {
      pg.getPreference(i).setEnabled(enabled);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Setup errors are only logged, so the fragment is still created with whatever setup finished.
    try {
      setupPreferences();
    } catch (Exception e) {
      Analytics.logException(e);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Paired with the registration in onResume, so stored changes are mirrored only while the
    // fragment is resumed.
    PreferenceManager.getDefaultSharedPreferences(this.getActivity())
        .unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      // Paints the view with the theme's colorBackground, falling back to opaque black 0xFF000000
      // when the theme gives none; the TypedArray is recycled after use.
      int[] attrs = new int[] { android.R.attr.colorBackground };
      TypedArray a = this.getActivity().getTheme().obtainStyledAttributes(attrs);
      int background_color = a.getColor(0, 0xFF000000);
      getView().setBackgroundColor(background_color);
      a.recycle();

      PreferenceManager.getDefaultSharedPreferences(this.getActivity())
          .registerOnSharedPreferenceChangeListener(this);
    } catch (Exception e) {
      try {
        Analytics.log("fail on preference fragment resume");
        Analytics.logException(e);
      } catch (Exception ignored) {
      }
      // On any failure while resuming, the error is logged and the fragment removes itself.
      this.getActivity().getFragmentManager()
          .beginTransaction()
          .remove(this)
          .commit();
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // findPreference returns null for keys with no entry on this screen, and updatePrefSummary
    // ignores null. Switches and checkboxes are set from storage, reading true when the key is
    // absent.
    Preference pref = findPreference(key);
    if (pref instanceof TwoStatePreference) {
      boolean value = sharedPreferences.getBoolean(key, true);
      ((TwoStatePreference) pref).setChecked(value);
    }
    updatePrefSummary(pref);
  }
}
