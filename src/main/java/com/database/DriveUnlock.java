/*
 * A plain holder for one unlock event read from the unlock table by DriveUnlockDao.readUnlock.
 * offlineDriveId is the value DriveUnlockDao.deleteByDriveIds matches on.
 */
package com.database;

public class DriveUnlock {

    /**
     * Set from the row id but has no getter here.
     */
    private long id;
    private long offlineDriveId;
    private Integer unlockType;
    private String unlockLocation;
    private Integer unlockSpeed;
    /**
     * Text copied from the unlock_date_utc_secs column.
     */
    private String unlockDate;
    private String appUsed;
    /**
     * Is -1 only until a value is set. readUnlock always overwrites it from the cursor.
     */
    private Integer bluetooth = -1;
    /**
     * Left null when the call_duration column is SQL NULL. It is the only field readUnlock checks
     * with isNull.
     */
    private Integer callDuration = null;
    
	public void setId(long vId) {
        id = vId;
    }
    
    public long getOfflineDriveId() {
        return offlineDriveId;
    }
    
    public void setOfflineDriveId(long vOfflineDriveId) {
        offlineDriveId = vOfflineDriveId;
    }

    public Integer getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(Integer vUnlockType) {
        unlockType = vUnlockType;
    }
    
    public String getUnlockLocation() {
        return unlockLocation;
    }

    public void setUnlockLocation(String vUnlockLocation) {
        unlockLocation = vUnlockLocation;
    }
    
    public Integer getUnlockSpeed() {
        return unlockSpeed;
    }

    public void setUnlockSpeed(Integer vUnlockSpeed) {
        unlockSpeed = vUnlockSpeed;
    }
    
    public String getUnlockDate() {
        return unlockDate;
    }

    public void setUnlockDate(String vTime) {
        this.unlockDate = vTime;
    }

    public String getAppUsed() {
        return appUsed;
    }
    
    public void setAppUsed(String vAppUsed) {
        appUsed = vAppUsed;
    }
    
    public Integer getBluetooth() {
        return bluetooth;
    }
    
    public void setBluetooth(Integer vBluetooth) {
        bluetooth = vBluetooth;
    }
    
    public Integer getCallDuration() {
        return callDuration;
    }
    
    public void setCallDuration(Integer vCallDuration) {
        callDuration = vCallDuration;
    }
}
