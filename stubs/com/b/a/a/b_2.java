// Stand-in for the device-name lookup library's device info (scrambled name com.b.a.a.b_2): the
// library cannot be identified, so it cannot be had. Kept under the name the code uses.
package com.b.a.a;

public final class b_2 {
    private final String marketName;

    b_2(String marketName) {
        this.marketName = marketName;
    }

    /** The device's market name. */
    public String a() {
        return marketName;
    }
}
