/*
 * Collects the user's phone number, formats and checks it while it is typed, and asks the server
 * to send a one-time code to it. The calling code and region come from the SIM's country through
 * the CountryCodes array, and the region drives both the live formatter and parsing.
 * isValidPhoneNumber leaves its results in parsedNumber and readableNumber, which
 * submitPhoneNumber and the OTP callback read later, so validation must run before any submit. A
 * successful request moves to the OTP screen. Devices without a SIM also get a button that goes
 * there with empty numbers.
 */
package com.belranex.intro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.util.Logger;
import com.util.ProgressDialog;
import com.google.android.material.button.MaterialButton;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.belranex.ApiClient;
import com.belranex.LifeSaver;
import com.belranex.R;
import com.belranex.api.OtpApi;
import com.belranex.model.ApiResponse;
import com.belranex.model.OtpRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneNumFragment extends Fragment {
    private Context context;
    /**
     * Created in onCreate. It is shown just before the OTP request and dismissed in both callbacks
     * and in onDestroy.
     */
    private ProgressDialog loadingDialog;
    private EditText numberInput;
    private MaterialButton continueButton;
    private PhoneNumberUtil phoneNumberUtil;
    /**
     * Result of the last successful parse in isValidPhoneNumber; null until one succeeds.
     */
    private Phonenumber.PhoneNumber parsedNumber = null;

    private String deeplinkNumber;
    public static String DEEPLINK_PHONE_KEY = "deeplink_phone";

    /**
     * All five are set as side effects. getCallingCode sets regionCode and returns callingCode.
     * isValidPhoneNumber sets normalizedNumber and readableNumber. submitPhoneNumber sets
     * fullNumber just before the request.
     */
    private String callingCode, regionCode, normalizedNumber, readableNumber, fullNumber;
    /**
     * Re-entry guard: the setText inside afterTextChanged fires the watcher again, and this flag
     * makes that nested call return at once.
     */
    private boolean isFormatting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        loadingDialog = new ProgressDialog(getActivity());
        context = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewRoot = inflater.inflate(R.layout.intro_phone_num, container, false);

        numberInput = viewRoot.findViewById(R.id.mobile_num_val);
        continueButton = viewRoot.findViewById(R.id.btn_continue);

        TextView phoneCountryCode = viewRoot.findViewById(R.id.phone_country_code);
        TextView phoneCountryPrefix = viewRoot.findViewById(R.id.phone_country_prefix);

        // Continue button
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPhoneNumber();
            }
        });

        // Learn more
        TextView learnMore = viewRoot.findViewById(R.id.learn_more);
        learnMore.setMovementMethod(LinkMovementMethod.getInstance());
        learnMore.setLinkTextColor(getResources().getColor(R.color.white));
        learnMore.setHighlightColor(getResources().getColor(R.color.transparent));

        phoneNumberUtil = PhoneNumberUtil.getInstance();

        // Must run before the watcher is attached below, because it also sets regionCode, which
        // the formatter and the parser both use.
        callingCode = getCallingCode();

        // getCallingCode falls back to "1", so the prefix stays hidden only if a matching
        // CountryCodes entry has an empty first field.
        if (!callingCode.isEmpty()) {
            phoneCountryPrefix.setVisibility(View.VISIBLE);
            phoneCountryCode.setText(callingCode);
        }

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            // Format phone number and check validity
            @Override
            public void afterTextChanged(Editable editable) {
                if (isFormatting)
                    return;

                isFormatting = true;
                // Keeps only digits and dots, then replays them one at a time into a fresh
                // AsYouTypeFormatter for the region; the last return value is the fully formatted
                // text. Example: typing 5551234567 with region US yields "(555) 123-4567".
                String numInput = editable.toString().replaceAll("[^\\d.]", "");
                String formatted = null;
                AsYouTypeFormatter formatter = phoneNumberUtil.getAsYouTypeFormatter(regionCode);

                for (int i = 0; i < numInput.length(); i++){
                    char nextDigit = numInput.charAt(i);
                    formatted = formatter.inputDigit(nextDigit);
                }
                numberInput.setText(formatted);
                numberInput.setSelection(numberInput.getText().length());
                formatter.clear();
                isFormatting = false;

                // Validation also refreshes parsedNumber, which submitPhoneNumber sends. The field's
                // text is "" where formatted is null.
                if(isValidPhoneNumber(numberInput.getText().toString())) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }

            }
        });

        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // Only the Done action is handled; returning false lets the keyboard also apply
                // its default behaviour.
                if ((id == EditorInfo.IME_ACTION_DONE)) {
                    if (isValidPhoneNumber(numberInput.getText().toString()))
                        submitPhoneNumber();
                    else
                        Toast.makeText(context, "Please enter a valid phone number", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        // Token
        TextView tokenQuestion = viewRoot.findViewById(R.id.token_question);
        MaterialButton tokenRegister = viewRoot.findViewById(R.id.btn_token_register);
        tokenRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Token path: goes to the OTP screen without any OTP request, with both numbers
                // empty and Verify_Token true. OtpFragmentArgs accepts the empty strings, since
                // only null is rejected.
                PhoneNumFragmentDirections.ActionPhoneNumFragmentToOtpFragment phoneNumAction =
                        PhoneNumFragmentDirections.actionToOtpFragment("", "", true);
                Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(phoneNumAction);
            }
        });

        // The token question and button are shown only when hasSimCard reports no usable SIM.
        if (!hasSimCard()) {
            tokenQuestion.setVisibility(View.VISIBLE);
            tokenRegister.setVisibility(View.VISIBLE);
        }

        return viewRoot;

    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle args = getArguments();

        if (args != null) {
            // Handles a deep-link number once. Setting the text runs the watcher's formatting and
            // validation. The arguments are then cleared so a later resume does not resubmit, and
            // the number is checked again before submitting. numberInput is null before
            // onCreateView.
            if (args.containsKey(DEEPLINK_PHONE_KEY) &&  numberInput != null) {
                deeplinkNumber = args.getString(DEEPLINK_PHONE_KEY, "");
                numberInput.setText(deeplinkNumber, TextView.BufferType.EDITABLE);
                args.clear();
                boolean isValid = isValidPhoneNumber(numberInput.getText().toString());
                deeplinkNumber = "";
                if (isValid) {
                    submitPhoneNumber();
                } else
                    Toast.makeText(context, "Please enter a valid phone number", Toast.LENGTH_LONG).show();
            }
        }

    }

    // Check if number is valid
    private boolean isValidPhoneNumber(String numInput) {
        try {
            // Leading zeros are dropped; readableNumber keeps the user's formatting, and
            // normalizedNumber keeps only digits and dots. Example: "(555) 123-4567" gives
            // readableNumber "(555) 123-4567" and normalizedNumber "5551234567".
            normalizedNumber = numInput.trim();
            if (normalizedNumber.startsWith("0"))
                normalizedNumber = normalizedNumber.replaceAll("^0+", "");
            readableNumber = normalizedNumber;
            normalizedNumber  = normalizedNumber.replaceAll("[^\\d.]", "");
            parsedNumber = phoneNumberUtil.parse(normalizedNumber, regionCode);
        } catch (NumberParseException err) {
            return false;
        } catch (Exception e) {
            Logger.recordException(e);
            return false;
        }

        // Parsing only checks the shape; isValidNumber checks the length and prefix against the
        // region's numbering plan.
        return phoneNumberUtil.isValidNumber(parsedNumber);
    }

    // Submit phone number for OTP request
    private void submitPhoneNumber() {
        try {
            // Hides the keyboard before either the no-network toast or the request.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (!LifeSaver.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
                return;
            }

            // When parsedNumber is not a valid number, no request is made.
            if (phoneNumberUtil.isValidNumber(parsedNumber)) {
                // The national significant number carries no trunk prefix (a leading 0, or 8 in
                // Russia); zeros, spaces and the characters - ( + . ^ : , ) are removed. Example:
                // "(555) 123-4567" with country code 1 gives fullNumber "15551234567".
                String number = phoneNumberUtil.getNationalSignificantNumber(parsedNumber);
                if (number.startsWith("0")){
                    number = number.replaceAll("^0+", "");
                }

                number = number.replace(" ", "");
                String noPrefixPhone = number.replaceAll("[-(+.^:,)]","");
                loadingDialog.show();
                // fullNumber is the bare country code followed by the digits, with no plus sign;
                // on success the callback passes it to the OTP screen.
                fullNumber = parsedNumber.getCountryCode() + noPrefixPhone;

                ApiClient apiClient = new ApiClient();
                OtpApi otpApi = apiClient.createService(OtpApi.class);
                OtpRequest otpRequest = new OtpRequest();
                otpRequest.setMobileNo(fullNumber);
                otpRequest.setDevice("android");
                Call<ApiResponse<Void>> sendOtpRequest = otpApi.sendOtp(otpRequest);
                // Retrofit runs the call off the main thread and delivers sendOtpCallback's result
                // on the main thread.
                sendOtpRequest.enqueue(sendOtpCallback);

            }
        } catch (Exception e) {
            // Any exception in the steps above is reported to the user as an invalid number.
            Toast.makeText(context, R.string.text_enter_valid_number, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // OTP request response callback
    private final Callback<ApiResponse<Void>> sendOtpCallback = new Callback<ApiResponse<Void>>() {
        @Override
        public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
            // Dismissed first so the dialog closes whatever the outcome. A fragment that has left
            // its activity (rotated or closed meanwhile) does not navigate.
            loadingDialog.dismiss();
            if (!isAdded()) return;
            // Needs both a successful status and a parsed body; anything else, such as an error
            // status, asks the user to recheck the number.
            if (response.body() != null && response.isSuccessful()) {
                PhoneNumFragmentDirections.ActionPhoneNumFragmentToOtpFragment phoneNumAction =
                        PhoneNumFragmentDirections.actionToOtpFragment(fullNumber, readableNumber, false);
                Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(phoneNumAction);
            } else {
                Toast.makeText(context, "Please double check your phone number and try again.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
            // Network or conversion failures are logged, and the user can retry with the same
            // button.
            loadingDialog.dismiss();
            Logger.recordException(t);
            Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
        }

    };

    // A dialog still up when the screen goes would leak its window.
    @Override
    public void onDestroy() {
        loadingDialog.dismiss();
        super.onDestroy();
    }

    // Get calling code based on SIM country code
    private String getCallingCode() {
        // Defaults that stand when there is no TelephonyManager or no CountryCodes entry matches
        // the SIM's country.
        String iso = "US";
        String callingCode = "1";
        regionCode = "US";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            iso = telephonyManager.getSimCountryIso().toUpperCase();
        } else {
            return callingCode;
        }

        String[] countryCodes = this.getResources().getStringArray(R.array.CountryCodes);
        for (String countryEntry : countryCodes) {
            // Each entry is split on commas into the calling code and the region code. The first
            // entry whose trimmed second field equals the upper-cased SIM ISO wins. Example: an
            // entry "44,GB" with SIM ISO "gb" gives calling code "44" and region "GB".
            String[] fields = countryEntry.split(",");
            if (fields[1].trim().equals(iso.trim())) {
                callingCode = fields[0];
                regionCode = fields[1];
                break;
            }
        }
        return callingCode;
    }

    // Check whether device has a SIM card
    private boolean hasSimCard() {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        // The device counts as having a SIM only if a TelephonyManager exists, the phone type is
        // not NONE, the telephony feature is present and the SIM country ISO is non-empty.
        if (telephonyManager == null ||
                telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return false;
        }

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }

        String isoCode = telephonyManager.getSimCountryIso();
        return !isoCode.isEmpty();

    }


}
