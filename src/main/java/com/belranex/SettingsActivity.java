/*
 * Shows and edits the app's settings, which are kept in SharedPreferences. onCreate builds the
 * views in initViews, fills them from preferences with refreshDriveData and refreshToggles, and
 * then, if the network is up, fetches the user's policy and runs the same two refreshes again. The
 * view fields and isPolicyManaged are shared by these methods, so initViews must run before any
 * refresh, and refreshToggles sets isPolicyManaged before the helpers that read it. When a policy
 * is in force, most controls are made unclickable and their values come from the policy's
 * preference keys. Turning passcode protection on hands off to PasscodeActivity. The contacts
 * button picks the alert phone number. Turning drive data off asks for confirmation and then sends
 * a delete request to the server.
 */
package com.belranex;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.AppCompatTextView;

import com.util.CrashHandler;
import com.util.DeviceHelper;
import com.util.Logger;
import com.belranex.api.DriveDataApi;
import com.belranex.api.UserPolicyApi;
import com.belranex.model.ApiResponse;
import com.belranex.model.UserPolicy;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate. The policy callback checks it for null before touching any
     * views.
     */
    private Context context;
    private ApiClient apiClient;
    private LifeSaver app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Intent intent;
    /**
     * Read once in onCreate, with a default of 0 when no id is stored. It is sent with both the
     * policy fetch and the drive data delete request.
     */
    private int userId;

    // Views
    private LinearLayout pUnlockAlertsLayout;
    /**
     * Its visibility is set in two places: directly by the alert switch's listener, and by
     * updateAlertsVisibility.
     */
    private RelativeLayout sendAlertsLayout;
    private RelativeLayout driveDataLayout;
    private LinearLayout deleteDataLoadingLayout;
    private Spinner unlockRestSpinner;
    private SwitchCompat passwordProtectSwitch;
    private SwitchCompat unlockScreenSwitch;
    private SwitchCompat pUnlockSwitch;
    private SwitchCompat pUnlockScreenSwitch;
    private SwitchCompat enableDriveDataSwitch;
    private SwitchCompat dndWhileDrivingSwitch;
    private TextView parentPhoneView;
    private ImageView contactsButton;

    // Select contact flag
    private boolean pickingContact = false;
    /**
     * Computed only in refreshToggles, from the policy-present preference equal to "1".
     * refreshPUnlock, refreshDnd and updateAlertsVisibility read it, so they see a stale value if
     * they run before refreshToggles.
     */
    private boolean isPolicyManaged = false;

    /**
     * Applies a fetched policy on top of the values already on screen. A failure or an empty body
     * leaves the screen as it was built from local preferences.
     */
    private final Callback<ApiResponse<UserPolicy>> userPolicyCallback = new Callback<ApiResponse<UserPolicy>>() {
        @Override
        public void onResponse(Call<ApiResponse<UserPolicy>> call, Response<ApiResponse<UserPolicy>> response) {
            if (context == null)
                return;

            // If the call was successful, update the value stored in preferences and refresh the UI
            if (response.body() != null && response.isSuccessful()) {
                // The response wrapper may carry no data, even on success. In that case nothing is
                // saved or refreshed.
                UserPolicy userPolicy = response.body().getData();
                if (userPolicy != null) {
                    // The policy is stored first. refreshDriveData and refreshToggles then rebuild
                    // every control from the preference values.
                    DeviceHelper.savePolicy(context, userPolicy);
                    refreshDriveData();
                    refreshToggles();
                }
            }
        }

        @Override
        public void onFailure(Call<ApiResponse<UserPolicy>> call, Throwable t) {
            // A failure is only logged. The screen keeps the values loaded from preferences in
            // onCreate.
            Logger.logResponseFailure(t);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        context = this;
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));

        // Grab a handle to the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A centred, single-line custom title view takes the place of the default action bar
            // title. DISPLAY_HOME_AS_UP keeps the up arrow, which onOptionsItemSelected handles.
            AppCompatTextView titleView = new AppCompatTextView(this);
            titleView.setSingleLine();
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            actionBar.setCustomView(titleView, params);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            titleView.setText(R.string.settings);
            // Material title styling exists only from Lollipop on. Older devices fall back to the
            // device default action bar title style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                titleView.setTextAppearance(this, android.R.style.TextAppearance_Material_Widget_ActionBar_Title);
            } else {
                titleView.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Widget_ActionBar_Title);
            }
            titleView.setTextColor(getResources().getColor(R.color.white));
        }

        // Set up our preferences
        prefs = getSharedPreferences(LifeSaver.prefs_name, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        apiClient = new ApiClient();
        app = (LifeSaver) SettingsActivity.this.getApplicationContext();
        // A missing id gives 0, and 0 is still sent with the API calls below.
        userId = prefs.getInt(LifeSaver.user_id, 0);
        intent = getIntent();

        // initViews assigns the view fields that both refresh methods dereference, so it has to
        // come first.
        initViews();
        refreshDriveData();
        refreshToggles();

        // Without a network the screen shows only the locally stored values. No retry is scheduled
        // here.
        if (LifeSaver.isNetworkAvailable(this)) {
            apiClient.createService(UserPolicyApi.class).getUserPolicy(userId).enqueue(userPolicyCallback);
        }
    }

    /**
     * Handles initializing listeners
     */
    private void initViews() {

        TextView settingsText = findViewById(R.id.drivingDetectText);
        TextView passwordText = findViewById(R.id.passwordProtectText);
        TextView unlockText = findViewById(R.id.drivingDetectLockText);
        TextView lockText = findViewById(R.id.lockScreenText);

        // Set our click listener and add it to the contacts button
        contactsButton = findViewById(R.id.contacts);
        // Request code 2 is the code onActivityResult checks for the contact pick.
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set our flag so onStop keeps the passcode extra while picking a contact
                pickingContact = true;
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // Request code 2 identifies the contact pick result
                startActivityForResult(intent, 2);
            }
        });

        // Save a handle so we can change the text when we get a phone number
        parentPhoneView = findViewById(R.id.parentPhoneText);
        // Same for parent name view
        TextView parentNameView = findViewById(R.id.parentText);
        // The layout that holds the parent phone number
        sendAlertsLayout = findViewById(R.id.sendAlertsPhoneNumberLayout);

        pUnlockAlertsLayout = findViewById(R.id.pUnlockAlertsLayout);
        pUnlockSwitch = findViewById(R.id.pUnlockNotification);
        // This listener also fires when refreshPUnlock calls setChecked and the checked state
        // changes. An uncheck from either source clears the stored parent number.
        pUnlockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(
                    CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefsEditor.putBoolean("pUnlock_notification", true);
                    // Show the parent phone number layout
                    sendAlertsLayout.setVisibility(View.VISIBLE);
                } else {
                    // Turning alerts off clears everything tied to them: the stored number, the
                    // label text and the number the application object holds.
                    prefsEditor.putBoolean("pUnlock_notification", false);
                    // Clear the save parent phone number
                    prefsEditor.putString(LifeSaver.parent_phone_no, "");
                    // Hide the parent phone number layout
                    sendAlertsLayout.setVisibility(View.GONE);
                    parentPhoneView.setText(getResources().getString(R.string.parent_send_sms));
                    app.updatePhoneNumber("");
                }
                // apply writes asynchronously. Both branches end here, so the boolean and the
                // number are saved together.
                prefsEditor.apply();
            }
        });

        deleteDataLoadingLayout = findViewById(R.id.delete_data_loading);

        driveDataLayout = findViewById(R.id.drivedataLayout);
        enableDriveDataSwitch = findViewById(R.id.enableDrivedata);
        // Unchecking writes no false value here. The preference only becomes false after the
        // server confirms the delete in confirmEraseDriveData, so the apply call below saves
        // nothing new in that branch.
        enableDriveDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefsEditor.putBoolean(LifeSaver.enable_drive_data, true);
                } else {
                    confirmEraseDriveData();
                }
                prefsEditor.apply();
            }
        });

        unlockRestSpinner = findViewById(R.id.unlockRest);
        List<String> times = new ArrayList<String>();
        // Add all of our times
        for (int i = 0; i < 21; i++) {
            times.add(String.valueOf(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_text, times);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unlockRestSpinner.setAdapter(adapter);
        // Sanity check
        int position = Integer.valueOf(prefs.getString(LifeSaver.unlock_delay, "10"));
        if (position > 20)
            position = 20;
        // Set the position of our spinner to our preferred option
        unlockRestSpinner.setSelection(position);
        unlockRestSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position as a string. Because position and label match, position 7
                // saves "7".
                prefsEditor.putString(LifeSaver.unlock_delay, String.valueOf(unlockRestSpinner.getSelectedItemPosition()));
                prefsEditor.commit();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        passwordProtectSwitch = findViewById(R.id.passwordProtect);
        // Uses a click listener rather than a checked-change listener. The setChecked calls in
        // refreshToggles therefore never start the passcode flow; only a user tap does.
        passwordProtectSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((SwitchCompat)v).isChecked()) {
                    // Enter passcode creation flow
                    Intent intent = new Intent(context, PasscodeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Else make sure we are clearing related passcode settings
                    prefsEditor.remove(LifeSaver.password_protect);
                    prefsEditor.remove(LifeSaver.password);
                    prefsEditor.remove(LifeSaver.confirm_step);
                }
                // Runs in both branches. In the checked branch it only flushes whatever edits are
                // pending.
                prefsEditor.commit();
            }
        });

        // Set our unlock screen preference and commit immediately
        unlockScreenSwitch = findViewById(R.id.unlockScreen);
        unlockScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(
                    CompoundButton buttonView, boolean isChecked) {
                // Stored as an int, 1 or 0. refreshToggles reads it back with a default of 1,
                // which means on.
                prefsEditor.putInt(LifeSaver.unlock_screen, isChecked ? 1 : 0).apply();
            }
        });

        // Set our passenger unlock preference and commit immediately
        pUnlockScreenSwitch = findViewById(R.id.pUnlockScreen);
        pUnlockScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(
                    CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putInt(LifeSaver.passenger_unlock_screen, isChecked ? 1 : 0).commit();
                // The alert views depend on this switch, so they are recomputed right after the
                // value is committed.
                updateAlertsVisibility(isChecked);
            }
        });

        // Set our do not disturb preference and commit immediately
        dndWhileDrivingSwitch = findViewById(R.id.enableDNDWhileDriving);
        dndWhileDrivingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(
                    CompoundButton buttonView, boolean isChecked) {
                // The do-not-disturb switch is stored under "enable_inbound_notification".
                // Unchecking restores notifications. Checking asks for the do-not-disturb
                // permission, and refreshDnd unchecks the switch again while access is missing.
                prefsEditor.putBoolean("enable_inbound_notification", isChecked).commit();

                if (!isChecked)
                    LifeSaver.restoreNotifications(context);
                else {
                    DeviceHelper.showDoNotDisturbPermissionDialog(context);
                }
            }
        });

        // Style
        app.applyArialFont(passwordText, unlockText, lockText, parentPhoneView);
        app.applyHelveticaFont(settingsText, parentNameView);

    }

    /**
     * Refresh the toggles to ensure they are set correctly
     */
    private void refreshToggles() {
        // The flag is a string. Only the exact value "1" counts as managed, and a missing key
        // reads as "0".
        isPolicyManaged = prefs.getString(LifeSaver.user_policy_present, "0").equals("1");
        boolean passwordProtectValue = prefs.getInt(LifeSaver.password_protect, 0) == 1;
        passwordProtectSwitch.setChecked(passwordProtectValue);
        // setClickable(false) blocks taps while still showing the value from preferences, so
        // managed users can see but not change it.
        passwordProtectSwitch.setClickable(!isPolicyManaged);

        // refreshPUnlock runs after isPolicyManaged is set on the line above. It depends on that
        // value.
        refreshPUnlock();

        // Defaults to 1, so lock-screen unlocking is on until the user turns it off.
        boolean unlockScreenValue = prefs.getInt(LifeSaver.unlock_screen, 1) == 1;
        unlockScreenSwitch.setChecked(unlockScreenValue);
        unlockScreenSwitch.setClickable(!isPolicyManaged);

        unlockRestSpinner.setClickable(!isPolicyManaged);

        refreshDnd();
    }

    /**
     * Refresh the drive data setting - hide it if the user is policy managed
     */
    private void refreshDriveData() {
        // Reads the policy preference itself instead of isPolicyManaged. This works even though
        // onCreate calls it before refreshToggles has computed the flag.
        if (prefs.getString(LifeSaver.user_policy_present, "0").equals("1")) {
            driveDataLayout.setVisibility(View.GONE);
        } else {
            // Drive data defaults to enabled. If the saved value is false, setChecked(false) fires
            // the switch listener, which opens the erase confirmation dialog.
            boolean driveDataValue = prefs.getBoolean(LifeSaver.enable_drive_data, true);
            enableDriveDataSwitch.setChecked(driveDataValue);
            driveDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refresh the do not disturb setting
     */
    private void refreshDnd() {

        boolean dndWhileDriving = prefs.getBoolean("enable_inbound_notification", false);
        dndWhileDrivingSwitch.setClickable(!isPolicyManaged);

        // A managed user gets the stored value as is. An unmanaged user also needs do-not-disturb
        // access granted before the switch can be shown checked.
        if (isPolicyManaged) {

            // If the user is managed, just use the value in preferences
            dndWhileDrivingSwitch.setChecked(dndWhileDriving);

        } else {

            // For unmanaged users, first check if DND access has been granted
            if (hasDndAccess()) {
                // If it's been granted, then use the last set value
                dndWhileDrivingSwitch.setChecked(dndWhileDriving);
            } else {
                // If not, uncheck the box and force enable inbound notifications to false
                dndWhileDrivingSwitch.setChecked(false);
            }

            // Force the enable inbound preference to be updated
            prefsEditor.putBoolean("enable_inbound_notification", dndWhileDrivingSwitch.isChecked());
            prefsEditor.commit();

        }

    }

    /**
     * Refresh the passenger unlock setting and associated views
     */
    private void refreshPUnlock() {
        boolean pUnlockScreenValue = prefs.getInt(LifeSaver.passenger_unlock_screen, 1) == 1;
        boolean pUnlockEnabled;

        // A managed user's alerts count as on when a policy alerts number is stored. An unmanaged
        // user's alerts follow their own alert switch.
        if (isPolicyManaged) {
            // If the user is policy managed, alerts are enabled when a policy alerts number is set
            pUnlockEnabled = !prefs.getString("user_policy_alerts_cell", "").isEmpty();
        } else {
            pUnlockEnabled = prefs.getBoolean("pUnlock_notification", false);
        }

        pUnlockScreenSwitch.setChecked(pUnlockScreenValue);
        pUnlockScreenSwitch.setClickable(!isPolicyManaged);
        pUnlockSwitch.setClickable(!isPolicyManaged);
        contactsButton.setClickable(!isPolicyManaged);

        // Setting this switch runs its listener. If the switch changes to unchecked, the stored
        // parent number is cleared.
        pUnlockSwitch.setChecked(pUnlockEnabled);
        updateAlertsVisibility(pUnlockScreenValue);
    }

    /**
     * Update the visibility of alert views/phone number text based on settings
     * @param pUnlockScreenValue passenger unlock screen enabled
     */
    private void updateAlertsVisibility(boolean pUnlockScreenValue) {
        // Reads the alert preference from storage, not from the switch. The switch's listener may
        // not have saved a change yet when this runs.
        boolean pUnlockEnabled = prefs.getBoolean("pUnlock_notification", false);
        String parentPhoneNo;
        if (isPolicyManaged) {
            parentPhoneNo = prefs.getString("user_policy_alerts_cell", "");
        } else {
            parentPhoneNo = prefs.getString(LifeSaver.parent_phone_no, "");
        }

        // The label is only rewritten when a number exists. The placeholder "XXX" in the string
        // resource is replaced by the number.
        if (!parentPhoneNo.isEmpty()) {
            parentPhoneView.setText(getResources().getString(R.string.parent_send_sms)
                    .replace("XXX", parentPhoneNo));
        }

        // Whenever passenger unlock is on, an unmanaged user always sees the alerts section. A
        // managed user sees it only when the policy supplies a number.
        boolean showAlertsLayout = pUnlockScreenValue && (!isPolicyManaged || !(parentPhoneNo.isEmpty()));
        pUnlockAlertsLayout.setVisibility(showAlertsLayout ? View.VISIBLE : View.GONE);

        // Example: an unmanaged user with passenger unlock on and alerts off gets the section
        // without the phone row. The same user with alerts on gets both.
        boolean showSendAlertsLayout = pUnlockScreenValue && ((isPolicyManaged && !parentPhoneNo.isEmpty()) || (!isPolicyManaged && pUnlockEnabled));
        sendAlertsLayout.setVisibility(showSendAlertsLayout ? View.VISIBLE : View.GONE);
    }

    // Handle menu click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation is handled like the back button. Returning false here follows the same
            // pattern as the help branch.
            onBackPressed();
            return false;
        } else if (item.getItemId() == R.id.help_menu_item) {
            // The help item opens a fixed web page in the browser.
            Uri uriUrl = Uri.parse("https://help.example/android-settings/");
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        return true;
    }

    /**
     * Returns true if we have access to notification policy
     *
     * @return true if we have DND access
     */
    private boolean hasDndAccess() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // isNotificationPolicyAccessGranted exists only from Marshmallow (API 23) on. Older
        // devices and a missing manager both count as no access.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && nm != null && nm.isNotificationPolicyAccessGranted();
    }

    @Override
    public void onStop() {
        // Picking a contact stops this activity while it waits for a result. pickingContact keeps
        // the password extra in the intent across that stop, and any other stop removes it.
        if (!pickingContact)
            intent.removeExtra(LifeSaver.password);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        // Request code 2 is the contact pick started from the contacts button. The pick is over
        // whether a contact was chosen or not.
        if (reqCode == 2)
            pickingContact = false;
        if (reqCode == 2 && resultCode == Activity.RESULT_OK) {

            if (intent != null) {
                Uri nbrUri = intent.getData();
                if (nbrUri != null) {
                    Cursor phones = null;
                    try {
                        // The column order in this projection sets the indexes read below: 0 is
                        // the number and 2 is the display name. The type column at index 1 is
                        // fetched but not read.
                        phones = getContentResolver().query(nbrUri, new String[]{
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                        // Only the first row is used. An empty result shows the select-phone toast
                        // instead.
                        if (phones != null && phones.moveToFirst()) {
                            String number = phones.getString(0);
                            String name = phones.getString(2);
                            // The SIM country dial code is prefixed to the number as stored, unless
                            // it is stored with its own ("+44 ..."), then separators are stripped.
                            // For example, "1" + "555-0100" gives "15550100".
                            String parentPhone = (number != null && number.startsWith("+") ? number : getCountryDialCode() + number);
                            // Clean the phone number by removing spaces, dashes and plus signs
                            parentPhone = parentPhone
                                    .replace(" ", "")
                                    .replace("-", "")
                                    .replace("+", "");

                            // The cleaned number and the contact's name are saved together and
                            // committed below. The number is then pushed to the application
                            // object.
                            prefsEditor.putString(LifeSaver.parent_phone_no, parentPhone);
                            prefsEditor.putString(LifeSaver.parent_name, name);

                            parentPhoneView.setText(getResources().getString(R.string.parent_send_sms)
                                    .replace("XXX", parentPhone));
                            prefsEditor.commit();
                            // update phone number so we can start sending alerts to the new number immediately
                            app.updatePhoneNumber(parentPhone);
                        } else {
                            // No phone number could be read, ask the user to select one
                            Toast.makeText(context, R.string.parent_select_phone, Toast.LENGTH_SHORT).show();
                        }
                    } finally {
                        // The cursor is closed in finally so it is released even if reading a
                        // column throws.
                        if (phones != null)
                            phones.close();
                    }
                }
            }
        }
        super.onActivityResult(reqCode, resultCode, intent);
    }

    /**
     * Show alert before erasing drive data/deleting data locally
     */
    private void confirmEraseDriveData() {
        // Each of the three ways out keeps the switch and the preference in agreement. Nevermind
        // and cancel re-check the switch, and that listener writes drive data back to true. Erase
        // clears local data and waits for the server.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MaterialDesignDialogStyle);
        builder.setTitle(R.string.erase_drive_data_title);
        builder.setMessage(R.string.erase_drive_data_msg);
        builder.setCancelable(true);
        builder.setPositiveButton("Erase Drive Data", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Local drive data is cleared before the server answers. A failed request
                // therefore re-checks the switch, but the local data is already gone.
                app.clearDriveData();
                deleteDataLoadingLayout.setVisibility(View.VISIBLE);

                // Asynchronously send a delete request to the server
                apiClient.createService(DriveDataApi.class).deleteDriveData(userId).enqueue(new Callback<ApiResponse<Void>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                        // The loading overlay is hidden on every outcome, here and in onFailure.
                        deleteDataLoadingLayout.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            // If the delete succeeded, keep the setting disabled
                            prefsEditor.putBoolean(LifeSaver.enable_drive_data, false);
                            prefsEditor.commit();

                            Toast.makeText(context, "Your drive data has been deleted", Toast.LENGTH_SHORT).show();
                        } else {
                            // If we couldn't delete, toggle it back on
                            enableDriveDataSwitch.setChecked(true);
                            Toast.makeText(context, "Unfortunately, your drive data could not be deleted", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                        // A network failure is handled like a rejected delete: the switch is
                        // re-checked and the setting stays on.
                        enableDriveDataSwitch.setChecked(true);
                        deleteDataLoadingLayout.setVisibility(View.GONE);
                        Toast.makeText(context, "Unfortunately, a network connection is required to delete your drive data", Toast.LENGTH_SHORT).show();
                        Logger.logResponseFailure(t);
                    }
                });
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Nevermind", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                enableDriveDataSwitch.setChecked(true);
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                enableDriveDataSwitch.setChecked(true);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Get the country dial code in the format of ex: US = 1, UK = 44 etc.
     *
     * @return dial code
     */
    private String getCountryDialCode() {
        // Falls back to "1" when no telephony service, no matching entry or any exception occurs.
        String contryId = null;
        String contryDialCode = "1";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // The SIM's ISO code is upper-cased so it can match the ISO codes in the array.
                // For example, "gb" becomes "GB".
                contryId = telephonyManager.getSimCountryIso().toUpperCase();
                // Grab our country codes in the format: dialCode,countryIso
                String[] arrContryCode = this.getResources().getStringArray(R.array.CountryCodes);
                for (int i = 0; i < arrContryCode.length; i++) {
                    // Each entry is "dialCode,iso". For example, "44,GB" matches a SIM code of
                    // "GB" and returns "44". Spaces around the ISO code are trimmed on both sides.
                    String[] arrDial = arrContryCode[i].split(",");
                    if (arrDial[1].trim().equals(contryId.trim())) {
                        contryDialCode = arrDial[0];
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an entry without a comma, returns the default "1" or whatever
            // code was found before the failure.
            return contryDialCode;
        }
        return contryDialCode;
    }
}
