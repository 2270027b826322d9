/*
 * Runs once per application setup and changes the VM name property only while one class loads.
 */
package com.belranex;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * On a device Retrofit hands every reply to the main thread (the platform it picks when the VM is
 * Dalvik); on the JVM it would call back on OkHttp's threads, where the app's callbacks can't touch
 * their views. Before the first app of each Robolectric sandbox is made, Retrofit is set up as on a
 * device, so replies are posted to the main looper (Start.await idles it).
 */
public class MainThreadReplies implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Passing true runs Platform's static setup now, while the name reads Dalvik. A class
            // is set up once per loader, so restoring the name afterwards leaves Retrofit's choice
            // in place.
            Class.forName("retrofit2.Platform", true, MainThreadReplies.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
