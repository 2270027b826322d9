package com.belranex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.util.CrashHandler;

/**
 * Four-digit passcode keypad with three modes: creating a passcode, confirming it against the
 * first entry, and checking it against the stored one when the authStepPref extra is true.
 * confirmStepPref records which of the first two modes applies, so the mode survives the restart
 * between steps.
 */
public class PasscodeActivity extends AppCompatActivity {

    private MaterialButton zeroButton;
    private MaterialButton oneButton;
    private MaterialButton twoButton;
    private MaterialButton threeButton;
    private MaterialButton fourButton;
    private MaterialButton fiveButton;
    private MaterialButton sixButton;
    private MaterialButton sevenButton;
    private MaterialButton eightButton;
    private MaterialButton nineButton;
    private MaterialButton backspaceButton;

    /**
     * Action codes passed to handleKey. They only need to differ from each other.
     */
    private static int BACKSPACE_ACTION = 1;
    private static int DIGIT_ACTION = 0;

    private Context context;
    private Intent intent;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private ImageView ovalOne;
    private ImageView ovalTwo;
    private ImageView ovalThree;
    private ImageView ovalFour;
    private LinearLayout ovalLayout;

    private Drawable filledOvalDrawable;
    private Drawable emptyOvalDrawable;

    /**
     * Holds 0 to 4 digits. handleKey never lets it grow past four.
     */
    private String enteredPasscode = "";
    private String savedPasscode   = "";
    private boolean authenticating = false;

    // Routes keypad presses to digit input or backspace
    private View.OnClickListener keypadListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
    	int viewId = v.getId();
    	    if (zeroButton.getId() == viewId 	||
    	    	oneButton.getId()  == viewId  	||
    	    	twoButton.getId()  == viewId 	||
    	    	threeButton.getId() == viewId 	||
    	    	fourButton.getId() == viewId 	||
    	    	fiveButton.getId() == viewId 	||
    	    	sixButton.getId() == viewId 	||
    	    	sevenButton.getId() == viewId 	||
    	    	eightButton.getId() == viewId 	||
    	    	nineButton.getId() == viewId) {
    	    	// The digit is taken from the button label, so each digit key's text must be
    	    	// exactly that digit.
    	    	handleKey(((Button)v).getText().toString(), DIGIT_ACTION);
    	    }
    	    else if (backspaceButton.getId() == viewId) {
    	    	// The key string is ignored for backspace.
    	    	handleKey("-1", BACKSPACE_ACTION);
    	    }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode);

        // Our context, intent for convenience
        context = this;
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
        intent = getIntent();

        // Grab our preferences editor
        prefs = getSharedPreferences(LifeSaver.prefs_name, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        TextView passwordText = findViewById(R.id.password_text);
        
        // Initialize our keypad keys
        zeroButton = findViewById(R.id.c0);
        oneButton = findViewById(R.id.c1);
        twoButton = findViewById(R.id.c2);
        threeButton = findViewById(R.id.c3);
        fourButton = findViewById(R.id.c4);
        fiveButton = findViewById(R.id.c5);
        sixButton = findViewById(R.id.c6);
        sevenButton = findViewById(R.id.c7);
        eightButton = findViewById(R.id.c8);
        nineButton = findViewById(R.id.c9);
        backspaceButton = findViewById(R.id.backspace);
        
        // Set our click listeners
        zeroButton.setOnClickListener(keypadListener);
        oneButton.setOnClickListener(keypadListener);
        twoButton.setOnClickListener(keypadListener);
        threeButton.setOnClickListener(keypadListener);
        fourButton.setOnClickListener(keypadListener);
        fiveButton.setOnClickListener(keypadListener);
        sixButton.setOnClickListener(keypadListener);
        sevenButton.setOnClickListener(keypadListener);
        eightButton.setOnClickListener(keypadListener);
        nineButton.setOnClickListener(keypadListener);
        backspaceButton.setOnClickListener(keypadListener);

        // Our view for the big dots that show how many digits the user has entered
        ovalOne = findViewById(R.id.pin_code_oval_one);
        ovalTwo = findViewById(R.id.pin_code_oval_two);
        ovalThree = findViewById(R.id.pin_code_oval_three);
        ovalFour = findViewById(R.id.pin_code_oval_four);
        ovalLayout = findViewById(R.id.pin_code_oval_layout);

        // Initialize our oval drawables
        filledOvalDrawable = getResources().getDrawable(R.drawable.passcode_oval_filled);
        emptyOvalDrawable = getResources().getDrawable(R.drawable.passcode_oval_empty);

        // In the confirm step this extra carries the first entry, and the second entry must match
        // it.
        if (intent.hasExtra(LifeSaver.password))
            savedPasscode = intent.getStringExtra(LifeSaver.password);

        // The authentication extra takes priority over confirmStepPref. In that mode the prompt
        // text is left as laid out.
        if (intent.hasExtra(LifeSaver.auth_step)) {
        	if (intent.getBooleanExtra(LifeSaver.auth_step, false)) {
        		authenticating = true;
                savedPasscode = prefs.getString(LifeSaver.password, null);
        	}
        }
        else if (prefs.getBoolean(LifeSaver.confirm_step, false))
            passwordText.setText(getResources().getString(R.string.confirm_passcode));
        else
            passwordText.setText(getResources().getString(R.string.create_passcode));
    }

    // Intercept the back button to step back through the passcode flow
    @Override
    public void onBackPressed() {
        // Back from the confirm step clears the flag and restarts in create mode.
        // super.onBackPressed still runs after every branch. In authentication mode it is the only
        // step taken, even with a confirm flag left from an abandoned change.
        if (!intent.getBooleanExtra(LifeSaver.auth_step, false) && prefs.getBoolean(LifeSaver.confirm_step, false)) {
        	// If we pressed back while confirming passcode, return to input step
            prefsEditor.putBoolean(LifeSaver.confirm_step, false);
            // Committed synchronously so the new instance reads the cleared flag in onCreate.
            prefsEditor.commit();
            Intent passwordIntent = new Intent(context, PasscodeActivity.class);
            passwordIntent.putExtra(LifeSaver.password, enteredPasscode);
            startActivity(passwordIntent);
            finish();
        } else if (!intent.getBooleanExtra(LifeSaver.auth_step, false)) {
        	// If we are not authenticating, return to the settings page
            Intent homeIntent = new Intent(context, SettingsActivity.class);
            startActivity(homeIntent);
            finish();
        }
        super.onBackPressed();
    }

    // Simple input logic
    private void handleKey(String key, int action) {
        if (action == DIGIT_ACTION) {
            if (enteredPasscode.length() < 4) {
                enteredPasscode += key;
                updateDots(enteredPasscode.length());
            }
            // Checked separately from the append so the fourth digit submits at once. A press
            // while four digits are held re-runs this check without adding a digit.
            if (enteredPasscode.length() == 4) {
                if (authenticating) {
                    // Authentication step
                	if (savedPasscode.equals(enteredPasscode)) {
                		Intent settingsIntent = new Intent(context, SettingsActivity.class);
                		// SettingsActivity drops this extra in onStop unless a contact pick is
                		// under way.
                		settingsIntent.putExtra(LifeSaver.password, true);
                		startActivity(settingsIntent);
                		finish();
                	} else {
                    	// Wrong passcode entered, clear
                        Toast.makeText(context, R.string.password_wrong, Toast.LENGTH_SHORT).show();
                        shakeAndReset();
                	}
                } else {
                    // We entered four digits, handle verification step
                    submitPasscode();
                }
            }
        } else if (action == BACKSPACE_ACTION) {
            // We hit backspace, if we don't have any digits then just stop
            if (enteredPasscode.length() == 0) {
                return;
            }
            // If we do, remove the last digit
            enteredPasscode = enteredPasscode.substring(0, enteredPasscode.length() - 1);
            updateDots(enteredPasscode.length());
        }
    }

    // Visual logic to update dots
    private void updateDots(int numDigits) {
        ImageView[] ovals = new ImageView[]{ovalOne, ovalTwo, ovalThree, ovalFour};
        for (int i = 0; i < 4; i++) {
            // numDigits 2 fills ovals one and two and empties three and four. A value of 0 empties
            // all four.
            if (numDigits - 1 >= i) {
                ovals[i].setImageDrawable(filledOvalDrawable);
            } else {
                ovals[i].setImageDrawable(emptyOvalDrawable);
            }
        }
    }

    // On wrong password, shake layout for emphasis
    private void shakeAndReset() {
        // The Thread is only used as a Runnable and is never started. Called from the keypad
        // handler on the UI thread, it runs at once, so the entry is empty before handleKey
        // returns.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                enteredPasscode = "";
                updateDots(0);
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_pincode);
                ovalLayout.startAnimation(shake);
            }
        });
    }

    // Verification logic
    private void submitPasscode() {
        if (!prefs.getBoolean(LifeSaver.confirm_step, false)) {
        	// Start confirmation step, creates a new activity with the piped entered passcode
            prefsEditor.putBoolean(LifeSaver.confirm_step, true).commit();
            Intent passwordIntent = new Intent(context, PasscodeActivity.class);
            passwordIntent.putExtra(LifeSaver.password, enteredPasscode);
            startActivity(passwordIntent);
            finish();
        } else if (savedPasscode.equals(enteredPasscode)) {
        	// Passcode matches, save it to our preferences
            prefsEditor.putString(LifeSaver.password, enteredPasscode);
            prefsEditor.putInt(LifeSaver.password_protect, 1);
            prefsEditor.putBoolean(LifeSaver.confirm_step, false);
            prefsEditor.commit();
            Toast.makeText(context, R.string.password_matches, Toast.LENGTH_SHORT).show();
            Intent settingsIntent = new Intent(context, SettingsActivity.class);
            settingsIntent.putExtra(LifeSaver.password, true);
            startActivity(settingsIntent);
            finish();
        } else {
        	// On non-match, clear and forward to input step again
            Toast.makeText(context, R.string.password_no_match, Toast.LENGTH_SHORT).show();
            // confirmStepPref stays true and savedPasscode is unchanged, so the next four digits
            // are checked against the same first entry.
            shakeAndReset();
        }
    }
}
