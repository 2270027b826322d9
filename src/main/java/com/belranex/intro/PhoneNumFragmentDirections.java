/*
 * Builds the navigation action from the phone-number screen to the OTP screen, with its three
 * arguments. actionToOtpFragment checks the values and stores them in a map. getArguments copies
 * them into a Bundle under Mobile_Num, Mobile_Readable and Verify_Token, the keys
 * OtpFragmentArgs.fromBundle reads back on arrival. getActionId returns one fixed action id.
 */
package com.belranex.intro;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.belranex.R;

import java.util.HashMap;

public class PhoneNumFragmentDirections {
  /**
   * Used by both PhoneNumFragment paths. After a successful OTP request it gets the full and
   * readable numbers and false; from the token button it gets two empty strings and true.
   */
  @NonNull
  public static ActionPhoneNumFragmentToOtpFragment actionToOtpFragment(@NonNull String MobileNum,
      @NonNull String MobileReadable, boolean VerifyToken) {
    return new ActionPhoneNumFragmentToOtpFragment(MobileNum, MobileReadable, VerifyToken);
  }

  public static class ActionPhoneNumFragmentToOtpFragment implements NavDirections {
    /**
     * Same layout as in OtpFragmentArgs: Strings for both numbers and a Boolean for the flag.
     */
    private final HashMap values = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionPhoneNumFragmentToOtpFragment(@NonNull String MobileNum,
        @NonNull String MobileReadable, boolean VerifyToken) {
      // @NonNull is not checked at run time, so nulls are rejected here with
      // IllegalArgumentException before anything is stored; empty strings are accepted.
      if (MobileNum == null) {
        throw new IllegalArgumentException("Argument \"Mobile_Num\" is marked as non-null but was passed a null value.");
      }
      this.values.put("Mobile_Num", MobileNum);
      if (MobileReadable == null) {
        throw new IllegalArgumentException("Argument \"Mobile_Readable\" is marked as non-null but was passed a null value.");
      }
      this.values.put("Mobile_Readable", MobileReadable);
      this.values.put("Verify_Token", VerifyToken);
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      // All three keys are always present after construction, so the Bundle always carries all
      // three, which fromBundle requires.
      Bundle __result = new Bundle();
      if (values.containsKey("Mobile_Num")) {
        String MobileNum = (String) values.get("Mobile_Num");
        __result.putString("Mobile_Num", MobileNum);
      }
      if (values.containsKey("Mobile_Readable")) {
        String MobileReadable = (String) values.get("Mobile_Readable");
        __result.putString("Mobile_Readable", MobileReadable);
      }
      if (values.containsKey("Verify_Token")) {
        boolean VerifyToken = (boolean) values.get("Verify_Token");
        __result.putBoolean("Verify_Token", VerifyToken);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMobileNum() {
      return (String) values.get("Mobile_Num");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMobileReadable() {
      return (String) values.get("Mobile_Readable");
    }

    @SuppressWarnings("unchecked")
    public boolean getVerifyToken() {
      // Unboxes the Boolean that the constructor always stores.
      return (boolean) values.get("Verify_Token");
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionPhoneNumFragmentToOtpFragment that = (ActionPhoneNumFragmentToOtpFragment) object;
      if (values.containsKey("Mobile_Num") != that.values.containsKey("Mobile_Num")) {
        return false;
      }
      if (getMobileNum() != null ? !getMobileNum().equals(that.getMobileNum()) : that.getMobileNum() != null) {
        return false;
      }
      if (values.containsKey("Mobile_Readable") != that.values.containsKey("Mobile_Readable")) {
        return false;
      }
      if (getMobileReadable() != null ? !getMobileReadable().equals(that.getMobileReadable()) : that.getMobileReadable() != null) {
        return false;
      }
      if (values.containsKey("Verify_Token") != that.values.containsKey("Verify_Token")) {
        return false;
      }
      if (getVerifyToken() != that.getVerifyToken()) {
        return false;
      }
      // Unlike OtpFragmentArgs.equals, this also compares the action id, though for this class it
      // is a constant.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getMobileNum() != null ? getMobileNum().hashCode() : 0);
      result = 31 * result + (getMobileReadable() != null ? getMobileReadable().hashCode() : 0);
      result = 31 * result + (getVerifyToken() ? 1 : 0);
      // Same hash as OtpFragmentArgs with the action id mixed in as a last step, so equal actions
      // give equal hashes.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPhoneNumFragmentToOtpFragment(actionId=" + getActionId() + "){"
          + "MobileNum=" + getMobileNum()
          + ", MobileReadable=" + getMobileReadable()
          + ", VerifyToken=" + getVerifyToken()
          + "}";
    }

    @Override
    public int getActionId() {
      // The one action this class stands for; the NavController looks it up in the navigation
      // graph to find the OTP destination.
      return R.id.action_phoneNumFragment_to_otpFragment;
    }
  }
}
