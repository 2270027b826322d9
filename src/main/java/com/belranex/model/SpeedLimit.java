/*
 * Receives a speed-limit check result that Gson fills from JSON. There are no setters, so every
 * value comes from deserialization or the constructor defaults. Getters expose the limits, the
 * cooldown and the flags, while driverSpeed and iteration are read only inside equals, hashCode
 * and toString.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

public class SpeedLimit {
    @SerializedName("driver_speed")
    private Integer driverSpeed;

    @SerializedName("raw_speed_limit")
    private Integer rawSpeedLimit;

    @SerializedName("speed_limit")
    private Integer speedLimit;

    @SerializedName("speed_limit_broken")
    private Boolean speedLimitBroken;

    @SerializedName("max_iterations_reached")
    private Boolean maxIterationsReached;

    @SerializedName("iteration")
    private Integer iteration;
    @SerializedName("is_paid")
    private Boolean isPaid;
    @SerializedName("cooldown")
    private Integer cooldown;

    @SerializedName("play_warning_audio")
    private Boolean playWarningAudio;
    @SerializedName("play_violation_audio")
    private Boolean playViolationAudio;

    /**
     * Gson calls this no-arg constructor, so any key missing from the response keeps 0 or false
     * instead of null, and callers can unbox without a null check. An explicit JSON null still
     * overwrites the default with null.
     */
    public SpeedLimit() {

        this.driverSpeed = 0;
        this.iteration = 0;
        this.rawSpeedLimit = 0;
        this.speedLimit = 0;
        this.cooldown = 0;
        this.speedLimitBroken = false;
        this.maxIterationsReached = false;
        this.isPaid = false;
        this.playWarningAudio = false;
        this.playViolationAudio = false;
    }

    public Integer getRawSpeedLimit() {
        return this.rawSpeedLimit;
    }

    public Integer getSpeedLimit() {
        return this.speedLimit;
    }

    /**
     * Returns the boxed Boolean, so using it directly in an if throws NullPointerException when
     * the JSON carried an explicit null.
     */
    public Boolean getMaxIterationsReached() {
        return this.maxIterationsReached;
    }

    public Boolean getSpeedLimitBroken() {
        return this.speedLimitBroken;
    }

    public Integer getCooldown() {
        return cooldown;
    }

    public Boolean getIsPaid() {
        return isPaid;
    }

    public Boolean getPlayWarningAudio() {
        return playWarningAudio;
    }

    public Boolean getPlayViolationAudio() {
        return playViolationAudio;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SpeedLimit other = (SpeedLimit) o;
        // Only driverSpeed, speedLimit and iteration decide equality. Two results that differ in
        // rawSpeedLimit, cooldown or any flag, such as speedLimitBroken, compare equal.
        if (!ObjectUtils.equals(this.driverSpeed, other.driverSpeed) || !ObjectUtils.equals(this.speedLimit, other.speedLimit) || !ObjectUtils.equals(this.iteration, other.iteration)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal results always produce the same hash.
        return ObjectUtils.hashCodeMulti(this.driverSpeed, this.speedLimit, this.iteration);
    }

    @Override
    public String toString() {
        // Prints the same three fields, so a change in any flag does not show in this string.
        StringBuilder sb = new StringBuilder();
        sb.append("class SpeedLimit {\n");
        sb.append("    driverSpeed: ").append(toIndentedString(this.driverSpeed)).append("\n");
        sb.append("    speedLimit: ").append(toIndentedString(this.speedLimit)).append("\n");
        sb.append("    iteration: ").append(toIndentedString(this.iteration)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
