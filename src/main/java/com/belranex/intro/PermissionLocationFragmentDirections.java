/*
 * Gives the location-permission screen four argument-free actions, one to each later permission
 * screen: doze mode, app usage, background activity and phone state. After ending the drive
 * session, PermissionBaseFragment picks the first of these whose permission is still missing, in
 * that order. With none missing it opens MainActivity instead.
 */
package com.belranex.intro;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.belranex.R;

public class PermissionLocationFragmentDirections {
  @NonNull
  public static NavDirections toPermissionDozeModeFragment() {
    return new ActionOnlyNavDirections(R.id.action_permissionLocationFragment_to_permissionDozeModeFragment);
  }

  @NonNull
  public static NavDirections toPermissionAppUsageFragment() {
    return new ActionOnlyNavDirections(R.id.action_permissionLocationFragment_to_permissionAppUsageFragment);
  }

  @NonNull
  public static NavDirections toPermissionAllowBackgroundActFragment() {
    return new ActionOnlyNavDirections(R.id.action_permissionLocationFragment_to_permissionAllowBackgroundActFragment);
  }

  @NonNull
  public static NavDirections toPermissionPhoneStateFragment() {
    return new ActionOnlyNavDirections(R.id.action_permissionLocationFragment_to_permissionPhoneStateFragment);
  }
}
