// Stand-in for the device-name lookup library the code reaches under the scrambled names
// com.b.a.a.a_2 / a_3 / b_2: the library cannot be identified, so it cannot be had. Kept under the
// names the code uses; it gives the market name built from android.os.Build.
package com.b.a.a;

import android.content.Context;
import android.os.Build;

public final class a_2 {

    /** Receives the looked-up device info. */
    public interface a_3<T> {
        void a(T info);
    }

    private a_2() {
    }

    /**
     * Looks up the device's market name and hands it to the callback at once: the model, prefixed
     * with the manufacturer unless the model already starts with it (ignoring case).
     */
    public static void a(Context context, a_3<b_2> callback) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String name = model == null || manufacturer == null
                || model.toLowerCase().startsWith(manufacturer.toLowerCase())
                ? model : manufacturer + " " + model;
        callback.a(new b_2(name));
    }
}
