/*
 * Rebuilds the OTP screen's three arguments from a navigation Bundle: the submitted number, its
 * readable form and a Verify_Token flag. The constructor is private, so fromBundle is the only way
 * to get an instance. It copies each value into a map that the getters read back, under the same
 * keys PhoneNumFragmentDirections writes. equals, hashCode and toString all go through those
 * getters, so instances compare by value.
 */
package com.belranex.intro;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class OtpFragmentArgs {
  /**
   * Raw map keyed by the Bundle keys; it holds Strings for the two numbers and a Boolean for the
   * flag, so each getter casts back to the matching type.
   */
  private final HashMap values = new HashMap();

  private OtpFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static OtpFragmentArgs fromBundle(@NonNull Bundle bundle) {
    OtpFragmentArgs __result = new OtpFragmentArgs();
    // Sets the Bundle's class loader before any read so that parcelled values unparcel against the
    // app's classes.
    bundle.setClassLoader(OtpFragmentArgs.class.getClassLoader());
    // Every argument is required: a missing key, or a null string under Mobile_Num or
    // Mobile_Readable, throws IllegalArgumentException and no instance is returned. The token path
    // in PhoneNumFragment sends empty strings rather than null, so they pass.
    if (bundle.containsKey("Mobile_Num")) {
      String MobileNum;
      MobileNum = bundle.getString("Mobile_Num");
      if (MobileNum == null) {
        throw new IllegalArgumentException("Argument \"Mobile_Num\" is marked as non-null but was passed a null value.");
      }
      __result.values.put("Mobile_Num", MobileNum);
    } else {
      throw new IllegalArgumentException("Required argument \"Mobile_Num\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("Mobile_Readable")) {
      String MobileReadable;
      MobileReadable = bundle.getString("Mobile_Readable");
      if (MobileReadable == null) {
        throw new IllegalArgumentException("Argument \"Mobile_Readable\" is marked as non-null but was passed a null value.");
      }
      __result.values.put("Mobile_Readable", MobileReadable);
    } else {
      throw new IllegalArgumentException("Required argument \"Mobile_Readable\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("Verify_Token")) {
      boolean VerifyToken;
      // Presence was checked first, so getBoolean's false default only comes back if the stored
      // value is not a boolean.
      VerifyToken = bundle.getBoolean("Verify_Token");
      __result.values.put("Verify_Token", VerifyToken);
    } else {
      throw new IllegalArgumentException("Required argument \"Verify_Token\" is missing and does not have an android:defaultValue");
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
    OtpFragmentArgs that = (OtpFragmentArgs) object;
    // Each key is compared first on presence and then on value; the action id plays no part here,
    // unlike PhoneNumFragmentDirections.equals.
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
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Hashes the same three fields that equals compares, using a 31 multiplier. A null string adds
    // 0 and a true flag adds 1 in the last step, so equal instances always hash alike.
    result = 31 * result + (getMobileNum() != null ? getMobileNum().hashCode() : 0);
    result = 31 * result + (getMobileReadable() != null ? getMobileReadable().hashCode() : 0);
    result = 31 * result + (getVerifyToken() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "OtpFragmentArgs{"
        + "MobileNum=" + getMobileNum()
        + ", MobileReadable=" + getMobileReadable()
        + ", VerifyToken=" + getVerifyToken()
        + "}";
  }
}
