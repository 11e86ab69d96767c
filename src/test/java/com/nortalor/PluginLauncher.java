/*
 * Manual launcher, run as a JUnit test under Robolectric, that invokes one configured Cordova
 * plugin and prints its callback result to stdout. Feature, argument and an optional printer IP
 * come from system properties.
 */
package com.nortalor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the Cordova host's part for one plugin call: parses res/xml/config.xml, creates the named
 * feature's class and calls execute("coolMethod", [argument]).
 * Run: mvn test -Dtest=PluginLauncher -Dfeature=PingUtils -Dargument='{"fstrPrinterIp":"127.0.0.1","fstrPrinterPort":9100}'
 *      mvn test -Dtest=PluginLauncher -Dfeature=PrintUtils -Dargument='{}' -DprinterIp=127.0.0.1
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLauncher {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so plugin logs appear beside the callback line.
        ShadowLog.stream = System.out;
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(RuntimeEnvironment.getApplication());
        String feature = System.getProperty("feature");
        if (System.getProperty("printerIp") != null) {
            // Overrides the config.xml PrinterIp preference before the plugin receives these
            // preferences in privateInitialize.
            parser.getPreferences().set("PrinterIp", System.getProperty("printerIp"));
        }
        for (PluginEntry entry : parser.getPluginEntries()) {
            if (entry.service.equals(feature)) {
                CordovaPlugin plugin = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
                // Only the service name and preferences are supplied; the web view and the Cordova
                // interface are null.
                plugin.privateInitialize(entry.service, null, null, parser.getPreferences());
                plugin.execute("coolMethod", new JSONArray().put(System.getProperty("argument")), new CallbackContext("launcher", null) {
                    @Override
                    public void sendPluginResult(PluginResult result) {
                        // getStatus returns an int, so it is compared with the OK ordinal; any
                        // other status is printed as an error.
                        System.out.println("callback: " + (result.getStatus() == PluginResult.Status.OK.ordinal() ? "success " : "error ")
                                + result.getStrMessage());
                    }
                });
                // Only the first entry whose service matches is run.
                return;
            }
        }
        // Also reached when -Dfeature is absent, because equals(null) is false for every entry.
        System.out.println("no feature named " + feature + " in config.xml");
    }
}
