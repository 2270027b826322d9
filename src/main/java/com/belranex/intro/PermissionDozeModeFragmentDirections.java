/*
 * Gives the doze-mode screen three argument-free actions, to the app-usage, background-activity
 * and phone-state screens, each an ActionOnlyNavDirections over a fixed id. PermissionBaseFragment
 * tries them in that order and takes the first whose permission is missing.
 */
package com.belranex.intro;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.belranex.R;

public class PermissionDozeModeFragmentDirections {
  @NonNull
  public static NavDirections toPermissionAppUsageFragment() {
    return new ActionOnlyNavDirections(R.id.action_permissionDozeModeFragment_to_permissionAppUsageFragment);
  }

  @NonNull
  public static NavDirections toPermissionAllowBackgroundActFragment() {
    return new ActionOnlyNavDirections(R.id.action_permissionDozeModeFragment_to_permissionAllowBackgroundActFragment);
  }

  @NonNull
  public static NavDirections toPermissionPhoneStateFragment() {
    return new ActionOnlyNavDirections(R.id.action_permissionDozeModeFragment_to_permissionPhoneStateFragment);
  }
}
