/*
 * Holds a per-user policy read from JSON through Gson, where each @SerializedName maps a
 * snake_case key to a field. The class has no setters, so values come only from the field
 * initializers or from deserialization. Most getters return the stored value unchanged, but four
 * of them replace a null with a default, and getLockSpeed also replaces values below 10. equals,
 * hashCode and toString all use the same 19 fields, id through unlockCountdown, so the 15 fields
 * declared after unlockCountdown never affect equality, hashing or the printed form.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * user policy model
 */
public class UserPolicy {
    /**
     * Defaults to 0L and has no getter, yet it is the first field compared in equals, hashed in
     * hashCode and printed by toString.
     */
    @SerializedName("id")
    private Long id = 0L;

    @SerializedName("passcode_lock")
    private Integer passcodeLock = 0;

    /**
     * Starts as null, so getPasscode can return null; it is part of equals and toString.
     */
    @SerializedName("passcode")
    private String passcode = null;

    @SerializedName("alerts_cell")
    private String alertsCell = "";

    /**
     * A freshly constructed object holds 1 here and in passengerUnlock and allowBluetooth, while
     * most other Integer flags start at 0.
     */
    @SerializedName("emergency_unlock")
    private Integer emergencyUnlock = 1; 

    @SerializedName("passenger_unlock")
    private Integer passengerUnlock = 1;

    @SerializedName("silence_notifications")
    private Integer silenceNotifications = 0;

    @SerializedName("text_to_speech")
    private Integer textToSpeech = 0;

    @SerializedName("display_violation_secs")
    private String displayViolationSecs = "";

    /**
     * The seven day fields start as null rather than 0, so getMon through getSun can return null,
     * and unboxing that result to int throws NullPointerException.
     */
    @SerializedName("mon")
    private Integer mon = null;

    @SerializedName("tue")
    private Integer tue = null;

    @SerializedName("wed")
    private Integer wed = null;

    @SerializedName("thurs")
    private Integer thurs = null;

    @SerializedName("fri")
    private Integer fri = null;

    @SerializedName("sat")
    private Integer sat = null;

    @SerializedName("sun")
    private Integer sun = null;

    /**
     * startLockTime starts as empty text and endLockTime as "23:59". Both are kept and returned as
     * plain strings, and nothing in this class parses or checks their format.
     */
    @SerializedName("start_lock_time")
    private String startLockTime = "";

    @SerializedName("end_lock_time")
    private String endLockTime = "23:59";

    @SerializedName("unlock_countdown")
    private Integer unlockCountdown = 0; 

    @SerializedName("inbound_phone_call_violations")
    private Integer inboundPhoneCallViolations = 0; 

    @SerializedName("outbound_phone_call_violations")
    private Integer outboundPhoneCallViolations = 0;

    @SerializedName("speed_violations")
    private Integer speedViolations = 0; 

    @SerializedName("enable_speed_warning_audio")
    private Integer enableSpeedWarningAudio = 0;

    @SerializedName("enable_speed_violation_audio")
    private Integer enableSpeedViolationAudio = 0;

    @SerializedName("speed_audio_warning_text")
    private String speedAudioWarningText = null;

    @SerializedName("speed_audio_violation_text")
    private String speedAudioViolationText = null;

    /**
     * The raw default is 12, but getLockSpeed does not return this field blindly: it applies 12
     * again whenever the stored value is null or below 10.
     */
    @SerializedName("lock_speed")
    private Integer lockSpeed= 12; 

    @SerializedName("block_outgoing_calls")
    private Integer blockOutgoingCalls = 0;

    @SerializedName("block_incoming_calls")
    private Integer blockIncomingCalls = 0;

    @SerializedName("max_speed")
    private Integer maxSpeed = 0;

    /**
     * The initializer of 600 is repeated in getSpeedingCoolDown, so callers see 600 whether the
     * key was missing or the field ended up null.
     */
    @SerializedName("speeding_cool_down")
    private Integer speedingCoolDown= 600;
    
    /**
     * Defaults to empty text, and getWhitelistApps also maps a null here to empty text.
     */
    @SerializedName("whitelist_apps")
    private String whitelistApps="";
    
    @SerializedName("allow_bluetooth")
    private Integer allowBluetooth=1;
    
    /**
     * Has no null guard in its getter, unlike maxSpeed and speedingCoolDown.
     */
    @SerializedName("duty_status")
    private Integer dutyStatus=0;


    /**
     * get if the passcode lock is set
     * @return  passcodeLock
     **/
   
    public Integer getPasscodeLock() {
        return passcodeLock;
    }

    /**
     * get the passcode
     * @return passcode
     **/
   
    public String getPasscode() {
        return passcode;
    }

    /**
     * get the cellNumber
     * @return alertsCell
     **/
   
    public String getAlertsCell() {
        return alertsCell;
    }

    /**
     * get the emergency unlock value
     * @return emergencyUnlock
     **/
   
    public Integer getEmergencyUnlock() {
        return emergencyUnlock;
    }

    /**
     * get the passenger unlock value
     * @return passengerUnlock
     **/
   
    public Integer getPassengerUnlock() {
        return passengerUnlock;
    }

    /**
     * get whether to silence notifications
     * @return silenceNotifications
     **/
   
    public Integer getSilenceNotifications() {
        return silenceNotifications;
    }

    /**
     * get value for lock on monday
     * @return monday lock
     **/
   
    public Integer getMon() {
        // Returns the stored Integer unchanged, including null when no value was supplied for this
        // day.
        return mon;
    }

    /**
     * get value for lock on tuesday
     * @return tuesday lock
     **/
   
    public Integer getTue() {
        return tue;
    }

    /**
     * get value for lock on wednesday
     * @return wednesday lock
     **/
   
    public Integer getWed() {
        return wed;
    }

    /**
     * get value for lock on thursday
     * @return thursday lock
     **/
   
    public Integer getThurs() {
        return thurs;
    }

    /**
     * get value for lock on friday
     * @return friday lock
     **/
   
    public Integer getFri() {
        return fri;
    }

    /**
     * get value for lock on saturday
     * @return saturday lock
     **/
   
    public Integer getSat() {
        return sat;
    }

    /**
     * get value for lock on sunday
     * @return sunday lock
     **/
   
    public Integer getSun() {
        return sun;
    }

    /**
     * get time for the lock to start
     * @return startLockTime
     **/
   
    public String getStartLockTime() {
        return startLockTime;
    }

    /**
     * get time for the lock to stop
     * @return endLockTime
     **/
   
    public String getEndLockTime() {
        return endLockTime;
    }

    /**
     * get time for unlock count down
     * @return unlockCountdown
     **/
   
    public Integer getUnlockCountdown() {
        return unlockCountdown;
    }

    /**
     * get number of inbound phone call violations 
     * @return inboundPhoneCallViolations
     **/
   
    public Integer getInboundPhoneCallViolations() {
        return inboundPhoneCallViolations;
    }

    /**
     * get number of outbound phone call violations 
     * @return outboundPhoneCallViolations
     **/
   
    public Integer getOutboundPhoneCallViolations() {
        return outboundPhoneCallViolations;
    }

    /**
     * get number of speeding violations
     * @return speedViolations
     **/
   
    public Integer getSpeedViolations() {
        return speedViolations;
    }

    /**
     * @return the enableSpeedWarningAudio
     */
  
    public Integer getEnableSpeedWarningAudio() {
        return enableSpeedWarningAudio;
    }

    /**
     * @return the enableSpeedViolationAudio
     */
 
    public Integer getEnableSpeedViolationAudio() {
        return enableSpeedViolationAudio;
    }

    /**
     * @return the speedAudioWarningText
     */
  
    public String getSpeedAudioWarningText() {
        return speedAudioWarningText;
    }
   
    /**
     * @return the speedAudioViolationText
     */
  
    public String getSpeedAudioViolationText() {
        return speedAudioViolationText;
    }

    /**
     * @return the lockSpeed. Set as default value 12, if value is invalid.
     */
    public Integer getLockSpeed() {
    	
    	// A null or any value under 10 yields 12. For example, a stored 8 returns 12, 10 returns
    	// 10 and 25 returns 25. No upper bound is applied.
    	if(this.lockSpeed == null || this.lockSpeed < 10) {
    		return 12;
    	}
        return lockSpeed;
    }

    /**
     * @return the blockOutgoingCalls
     */
   
    public Integer getBlockOutgoingCalls() {
        return blockOutgoingCalls;
    }


    /**
     * @return the blockIncomingCalls
     */
   
    public Integer getBlockIncomingCalls() {
        return blockIncomingCalls;
    }
    
    /**
     * @return the maxSpeed
     */
   
    public Integer getMaxSpeed() {
    	// Only a null is replaced, by 0; a negative stored value passes through unchanged.
    	return (this.maxSpeed == null) ? 0 : this.maxSpeed;
    }
    
    /**
     * @return the speedingCoolDown
     */
   
    public Integer getSpeedingCoolDown() {
    	
    	// Callers never get null from this getter, and the fallback matches the field initializer.
    	return (this.speedingCoolDown == null) ? 600 : this.speedingCoolDown;
    }
    
    /**
     * @return whitelistApps
     */
    public String getWhitelistApps() {

		// Mapping null to empty text lets callers split or search the result without a null check.
		return (this.whitelistApps == null) ? "" : this.whitelistApps;
	}
    
    /**
     * @return allowBluetooth
     */
    public Integer getAllowBluetooth() {

		// Returned as stored, so it can be null if deserialization set it so.
		return allowBluetooth;
	}
   
    /**
     * @return dutyStatus
     */
    public Integer getDutyStatus() {
    	return dutyStatus;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        // An object compared with itself returns true at once, before any field comparison.
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain UserPolicy, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserPolicy userPolicy = (UserPolicy) o;
        // Compares only the 19 fields from id to unlockCountdown using Objects.equals, which
        // treats two nulls as equal. Two policies that differ only in lockSpeed, maxSpeed,
        // dutyStatus or any other later field therefore compare equal.
        return Objects.equals(this.id, userPolicy.id) &&
                Objects.equals(this.passcodeLock, userPolicy.passcodeLock) &&
                Objects.equals(this.passcode, userPolicy.passcode) &&
                Objects.equals(this.alertsCell, userPolicy.alertsCell) &&
                Objects.equals(this.emergencyUnlock, userPolicy.emergencyUnlock) &&
                Objects.equals(this.passengerUnlock, userPolicy.passengerUnlock) &&
                Objects.equals(this.silenceNotifications, userPolicy.silenceNotifications) &&
                Objects.equals(this.textToSpeech, userPolicy.textToSpeech) &&
                Objects.equals(this.displayViolationSecs, userPolicy.displayViolationSecs) &&
                Objects.equals(this.mon, userPolicy.mon) &&
                Objects.equals(this.tue, userPolicy.tue) &&
                Objects.equals(this.wed, userPolicy.wed) &&
                Objects.equals(this.thurs, userPolicy.thurs) &&
                Objects.equals(this.fri, userPolicy.fri) &&
                Objects.equals(this.sat, userPolicy.sat) &&
                Objects.equals(this.sun, userPolicy.sun) &&
                Objects.equals(this.startLockTime, userPolicy.startLockTime) &&
                Objects.equals(this.endLockTime, userPolicy.endLockTime) &&
                Objects.equals(this.unlockCountdown, userPolicy.unlockCountdown);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, in the same order, so objects that are equal
        // share a hash code.
        return Objects.hash(id, passcodeLock, passcode, alertsCell, emergencyUnlock, passengerUnlock, silenceNotifications, textToSpeech, displayViolationSecs, mon, tue, wed, thurs, fri, sat, sun, startLockTime, endLockTime, unlockCountdown);
    }

   

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        // The output is a "class UserPolicy {" line, then one "    name: value" line per field,
        // then a closing brace with no trailing newline.
        sb.append("class UserPolicy {\n");
        
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    passcodeLock: ").append(toIndentedString(passcodeLock)).append("\n");
        sb.append("    passcode: ").append(toIndentedString(passcode)).append("\n");
        sb.append("    alertsCell: ").append(toIndentedString(alertsCell)).append("\n");
        sb.append("    emergencyUnlock: ").append(toIndentedString(emergencyUnlock)).append("\n");
        sb.append("    passengerUnlock: ").append(toIndentedString(passengerUnlock)).append("\n");
        sb.append("    silenceNotifications: ").append(toIndentedString(silenceNotifications)).append("\n");
        sb.append("    textToSpeech: ").append(toIndentedString(textToSpeech)).append("\n");
        sb.append("    displayViolationSecs: ").append(toIndentedString(displayViolationSecs)).append("\n");
        sb.append("    mon: ").append(toIndentedString(mon)).append("\n");
        sb.append("    tue: ").append(toIndentedString(tue)).append("\n");
        sb.append("    wed: ").append(toIndentedString(wed)).append("\n");
        sb.append("    thurs: ").append(toIndentedString(thurs)).append("\n");
        sb.append("    fri: ").append(toIndentedString(fri)).append("\n");
        sb.append("    sat: ").append(toIndentedString(sat)).append("\n");
        sb.append("    sun: ").append(toIndentedString(sun)).append("\n");
        sb.append("    startLockTime: ").append(toIndentedString(startLockTime)).append("\n");
        sb.append("    endLockTime: ").append(toIndentedString(endLockTime)).append("\n");
        sb.append("    unlockCountdown: ").append(toIndentedString(unlockCountdown)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // A null prints as the literal text "null" instead of throwing when toString is called on
        // it.
        if (o == null) {
            return "null";
        }
        // Indents continuation lines so a multi-line value nests under its field: "a\nb" becomes
        // "a\n    b". The first line gets no extra indent because the caller has already written
        // the field label.
        return o.toString().replace("\n", "\n    ");
    }
}
