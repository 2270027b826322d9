/*
 * Gives the permission-entry screen one navigation action per permission screen: location, doze
 * mode, app usage, background activity and phone state. Each method wraps a fixed action id in an
 * ActionOnlyNavDirections, so navigating passes no arguments.
 * PermissionBaseFragment.navigateByDestination picks one of them by the first missing permission.
 */
package com.belranex.intro;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.belranex.R;

public class MissingPermissionsFragmentDirections {
  @NonNull
  public static NavDirections toPermissionLocationFragment() {
    return new ActionOnlyNavDirections(R.id.action_missingPermissionsFragment_to_permissionLocationFragment);
  }

  @NonNull
  public static NavDirections toPermissionDozeModeFragment() {
    return new ActionOnlyNavDirections(R.id.action_missingPermissionsFragment_to_permissionDozeModeFragment);
  }

  @NonNull
  public static NavDirections toPermissionAppUsageFragment() {
    return new ActionOnlyNavDirections(R.id.action_missingPermissionsFragment_to_permissionAppUsageFragment);
  }

  @NonNull
  public static NavDirections toPermissionAllowBackgroundActFragment() {
    return new ActionOnlyNavDirections(R.id.action_missingPermissionsFragment_to_permissionAllowBackgroundActFragment);
  }

  @NonNull
  public static NavDirections toPermissionPhoneStateFragment() {
    return new ActionOnlyNavDirections(R.id.action_missingPermissionsFragment_to_permissionPhoneStateFragment);
  }
}
