/*
 * A plain holder for one row of the drive summary table. DriveSummaryDao.readDriveSummary fills it
 * from a cursor, and toString prints every field on one line. The times and locations are kept as
 * strings exactly as they are stored in the database.
 */
package com.database;

public class DriveSummary {
	
    private long id;
    /**
     * Holds the start time as text. insertDriveStart stores it as the decimal string of a long,
     * for example "1700000000".
     */
    private String startTime;
    private String startLocation;
    /**
     * Boxed, but readDriveSummary fills it from cursor.getInt with no isNull check. So the type
     * carries no SQL NULL through.
     */
    private Integer unlocks;
    private Double highwayMiles;
    private Double highwayMins;
    private Double nonHighwayMiles;
    private Double nonHighwayMins;
    private Double totalMiles;
    private String endTime;
    /**
     * Holds "In_Progress" while a drive is still open. This is the value DriveSummaryDao compares
     * against to tell finished drives from open ones.
     */
    private String endLocation;
    
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String vTime) {
        this.startTime = vTime;
    }
    
    public String getEndTime() {
        return endTime;
    }

    public void setStartLocation(String vStartLocation) {
        this.startLocation = vStartLocation;
    }
    
    public String getEndLocation() {
        return endLocation;
    }

    public void setEndTime(String vTime) {
        this.endTime = vTime;
    }

    public String getStartLocationValue() {
        return startLocation;
    }
    
    public void setEndLocation(String vEndLocation) {
        endLocation = vEndLocation;
    }
    
    public Integer getUnlocks() {
        return unlocks;
    }
    
    public void setUnlocks(Integer vUnlocks) {
        unlocks = vUnlocks;
    }

    public Double getHighwayMiles() {
        return highwayMiles;
    }

    public void setHighwayMiles(Double vHighwayMiles) {
        highwayMiles = vHighwayMiles;;
    }
    
    public Double getHighwayMins() {
        return highwayMins;
    }

    public void setHighwayMins(Double vHighwayMins) {
        highwayMins = vHighwayMins;;
    }
    
    public Double getNonHighwayMiles() {
        return nonHighwayMiles;
    }

    public void setNonHighwayMiles(Double vNonHighwayMiles) {
        nonHighwayMiles = vNonHighwayMiles;
    }
    
    public Double getNonHighwayMins() {
        return nonHighwayMins;
    }

    public void setNonHighwayMins(Double vNonHighwayMins) {
        nonHighwayMins = vNonHighwayMins;
    }
    
    public Double getTotalMiles() {
        return totalMiles;
    }

    public void setTotalMiles(Double vTotalMiles) {
        totalMiles = vTotalMiles;
    }
    
    /**
     * The labels startDriveTime and endDriveTime here stand for the startTime and endTime fields.
     */
    @Override
    public String toString() {
        return "id: " + id + ", startDriveTime: " + startTime + ", startLocation: " + startLocation + ", endDriveTime: " + endTime + ", endLocation: " + endLocation +
        	   ", unlocks: " + unlocks + ",  highwayMiles: " + highwayMiles + ", highwayMins: " + highwayMins + 
        	   ", nonHighwayMiles: " + nonHighwayMiles + ", nonHighwayMins: " + nonHighwayMins + ", totalMiles: " + totalMiles;
    }
}
