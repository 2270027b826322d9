/*
 * Gives the background-activity screen its only onward action, to the phone-state screen;
 * PermissionBaseFragment uses it when that permission is still missing.
 */
package com.belranex.intro;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.belranex.R;

public class PermissionAllowBackgroundActFragmentDirections {
  @NonNull
  public static NavDirections toPermissionPhoneStateFragment() {
    return new ActionOnlyNavDirections(R.id.action_permissionAllowBackgroundActFragment_to_permissionPhoneStateFragment);
  }
}
