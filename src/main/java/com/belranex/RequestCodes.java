/*
 * Request code values for usage access and system alert requests.
 */
package com.belranex;

public final class RequestCodes {
    public static int usageAccessRequestCode = 103;
    public static int systemAlertRequestCode = 103;
}
