/*
 * Gives the app-usage screen two argument-free actions, to the background-activity and phone-state
 * screens. PermissionBaseFragment picks background first and goes to phone state only when
 * background is already granted.
 */
package com.belranex.intro;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.belranex.R;

public class PermissionAppUsageFragmentDirections {
  @NonNull
  public static NavDirections toPermissionAllowBackgroundActFragment() {
    return new ActionOnlyNavDirections(R.id.action_permissionAppUsageFragment_to_permissionAllowBackgroundActFragment);
  }

  @NonNull
  public static NavDirections toPermissionPhoneStateFragment() {
    return new ActionOnlyNavDirections(R.id.action_permissionAppUsageFragment_to_permissionPhoneStateFragment);
  }
}
