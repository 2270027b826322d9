/*
 * Checks that takeFinishedDriveIds returns only drives closed with an end summary, and removes
 * what it returns.
 */
package com.database;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriveSummaryDaoTest {

    @Test
    public void takingTheFinishedDrivesLeavesTheRunningOneInTheStore() throws Exception {
        DriveSummaryDao dao = new DriveSummaryDao(RuntimeEnvironment.getApplication());
        long finished = dao.insertDriveStart(1000L, "1.0,2.0");
        long running = dao.insertDriveStart(2000L, "3.0,4.0");

        JSONObject end = new JSONObject();
        end.put("unlocks", 2);
        end.put("highway_miles", 10.5);
        end.put("highway_mins", 12.0);
        end.put("non_highway_miles", 1.5);
        end.put("non_highway_mins", 4.0);
        end.put("total_miles", 12.0);
        end.put("end_time_utc_secs", "1900");
        end.put("end_location", "5.0,6.0");
        dao.updateDriveSummary(finished, end);
        // Only the first drive has an end; the int cast matches the long row id to the list's
        // Integer ids.
        assertEquals(List.of((int) finished), dao.takeFinishedDriveIds());

        dao.updateDriveSummary(running, end);
        // The same end now closes the second drive; the first isn't returned again because the
        // earlier take removed it.
        assertEquals(List.of((int) running), dao.takeFinishedDriveIds());
    }
}
