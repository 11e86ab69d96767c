package com.nortalor;

import android.content.ContentResolver;
import android.provider.Settings;

import com.nortalor.client.PrintClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the print client's Service with Robolectric as its host and keeps it running.
 * Run: mvn test -Dtest=ServiceLauncher -Dseconds=120
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLauncher {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            // a device has one; Robolectric gives none
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        }
        Robolectric.setupService(PrintClientService.class);
        Thread.sleep(Long.getLong("seconds", 120L) * 1000);
    }
}
