/*
 * Verifies either a texted code or an invitation token against the server; on success it stores a
 * value in prefs and navigates to the location permission screen. onCreate reads the navigation
 * arguments once, and onCreateView adapts the texts and input type to the mode. The button calls
 * submitCode, which builds the call for the mode and uses the shared verifyCallback. That callback
 * hides the progress dialog and reports the outcome. The two modes differ only in the pref key,
 * the stored value and the error text.
 */
package com.belranex.intro;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.util.DeviceHelper;
import com.util.Logger;
import com.util.ProgressDialog;
import com.google.android.material.button.MaterialButton;
import com.belranex.ApiClient;
import com.belranex.LifeSaver;
import com.belranex.R;
import com.belranex.api.DriverInvitationApi;
import com.belranex.api.OtpApi;
import com.belranex.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes the code sent to the number from PhoneNumFragment and verifies it. With VerifyToken set
 * (no SIM) it takes a driver invitation token instead. Either success keeps the value where
 * LifeSaver.registerUser reads it and moves on to the location permission screen.
 */
public class OtpFragment extends Fragment {
    /**
     * Set in onCreate from the activity, and used by the toasts, the network check and the pref
     * write in the callbacks.
     */
    private Context context;
    private ProgressDialog loadingDialog;
    private OtpFragmentArgs args;
    private EditText codeInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        loadingDialog = new ProgressDialog(getActivity());
        // requireArguments throws IllegalStateException when the fragment has no arguments, so
        // every navigation here must supply them.
        args = OtpFragmentArgs.fromBundle(requireArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_otp, container, false);

        TextView title = viewRoot.findViewById(R.id.otp_title);
        TextView desc = viewRoot.findViewById(R.id.otp_desc);
        codeInput = viewRoot.findViewById(R.id.otp_code_val);

        // Token mode switches the field to plain text. Phone mode keeps the layout's input type
        // and shows the number in readable form.
        if (args.getVerifyToken()) {
            title.setText(R.string.otp_token_title);
            desc.setText(R.string.otp_token_desc);
            codeInput.setHint(R.string.otp_token_hint);
            codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            desc.setText(getString(R.string.otp_desc, args.getMobileReadable()));
        }

        MaterialButton verifyButton = viewRoot.findViewById(R.id.btn_otp_verify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
        return viewRoot;
    }

    private void submitCode() {
        // Surrounding spaces are trimmed before the empty check, so a field of only blanks does
        // nothing.
        String code = codeInput.getText().toString().trim();
        if (code.isEmpty()) {
            return;
        }
        // Without a network no request is sent, and the dialog is never shown.
        if (!LifeSaver.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before the call is enqueued; both callback paths dismiss it.
        loadingDialog.show();
        ApiClient apiClient = new ApiClient();
        if (args.getVerifyToken()) {
            // The token stands in for the device number that registerUser falls back to.
            apiClient.createService(DriverInvitationApi.class).getDriverInvitation(code)
                    .enqueue(verifyCallback(LifeSaver.mdm_device_serial_number, code, R.string.otp_wrong_token));
        } else {
            // The code is checked together with the raw mobile number. On success it is that
            // number, not the code, that gets stored.
            apiClient.createService(OtpApi.class).verifyOtp(code, args.getMobileNum())
                    .enqueue(verifyCallback(LifeSaver.mob_num_verified, args.getMobileNum(), R.string.otp_wrong_code));
        }
    }

    // On success keeps value under prefKey and moves on; otherwise says so and stays.
    private Callback<ApiResponse<Void>> verifyCallback(final String prefKey, final String value, final int wrongText) {
        return new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                loadingDialog.dismiss();
                // A successful status with an empty body counts as wrong, just like an error
                // status, since both checks must pass.
                if (response.body() != null && response.isSuccessful()) {
                    DeviceHelper.putStringPref(context, prefKey, value);
                    Navigation.findNavController(getActivity(), R.id.nav_host_fragment)
                            .navigate(OtpFragmentDirections.toPermissionLocationFragment());
                } else {
                    // Wrong input only shows a toast, and the screen stays so the user can try
                    // again.
                    Toast.makeText(context, wrongText, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                loadingDialog.dismiss();
                // Network and conversion failures arrive here instead of in onResponse. They are
                // logged and shown as a generic retry message.
                Logger.recordException(t);
                Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
            }
        };
    }
}
