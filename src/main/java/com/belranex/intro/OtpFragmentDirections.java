/*
 * Gives the OTP screen one argument-free navigation action, straight to the location-permission
 * screen, as an ActionOnlyNavDirections over a fixed action id.
 */
package com.belranex.intro;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.belranex.R;

public class OtpFragmentDirections {
  @NonNull
  public static NavDirections toPermissionLocationFragment() {
    return new ActionOnlyNavDirections(R.id.action_otpFragment_to_permissionLocationFragment);
  }
}
