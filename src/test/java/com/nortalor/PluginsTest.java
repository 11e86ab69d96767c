/*
 * Robolectric tests that load the plugins the way the Cordova host does, from config.xml, and
 * check the result each one passes to its callback. call builds a fresh plugin for every matching
 * entry, initialises it with the shared preferences and stores the last PluginResult in a field,
 * which assertResult then reads. FakePrinter plays the receipt printer on loopback. The cases
 * cover PingUtils printing a test page to a reachable printer and answering false otherwise, and
 * PrintUtils printing to the PrinterIp preference.
 */
package com.nortalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both plugins as config.xml registers them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    private final ConfigXmlParser parser = new ConfigXmlParser();
    /**
     * Holds the most recent callback; it is null before the first call and keeps an earlier result
     * if a plugin never calls back.
     */
    private PluginResult result;

    @Before
    public void parseConfig() {
        parser.parse(RuntimeEnvironment.getApplication());
    }

    private void call(String feature, String argument) throws Exception {
        for (PluginEntry entry : parser.getPluginEntries()) {
            // Every matching entry is called, unlike PluginLauncher, which stops at the first.
            if (entry.service.equals(feature)) {
                CordovaPlugin plugin = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
                plugin.privateInitialize(entry.service, null, null, parser.getPreferences());
                // execute must return true, meaning the action was accepted; the actual outcome
                // arrives separately through sendPluginResult.
                assertTrue(plugin.execute("coolMethod", new JSONArray().put(argument), new CallbackContext("test", null) {
                    @Override
                    public void sendPluginResult(PluginResult pluginResult) {
                        result = pluginResult;
                    }
                }));
            }
        }
    }

    private void assertResult(PluginResult.Status status, String message) {
        // getStatus is an int, so it is compared with the enum's ordinal.
        assertEquals(status.ordinal(), result.getStatus());
        assertEquals(message, result.getStrMessage());
    }

    @Test
    public void pingUtilsPrintsTestPageOnReachablePrinter() throws Exception {
        // Port 0 lets the system pick a free port; the test page must show that port as a "port: "
        // line.
        try (FakePrinter printer = new FakePrinter(0)) {
            call("PingUtils", "{\"fstrPrinterIp\":\"127.0.0.1\",\"fstrPrinterPort\":" + printer.port() + "}");
            assertResult(PluginResult.Status.OK, "true");
            String ticket = printer.next(10);
            assertTrue(ticket, ticket.contains("打印测试") && ticket.contains("port: " + printer.port()));
        }
    }

    @Test
    public void pingUtilsAnswersFalseForLowPortAndBadArgument() throws Exception {
        // Nothing listens on 515, and the plugin still reports OK with "false"; text that isn't
        // JSON gives ERROR with "false".
        call("PingUtils", "{\"fstrPrinterIp\":\"127.0.0.1\",\"fstrPrinterPort\":515}");
        assertResult(PluginResult.Status.OK, "false");
        call("PingUtils", "not json");
        assertResult(PluginResult.Status.ERROR, "false");
    }

    @Test
    public void printUtilsPrintsToPrinterIpPreference() throws Exception {
        // PrintUtils is given only the IP preference, so the printer must listen on 9100; binding
        // fails if that port is already taken on loopback.
        try (FakePrinter printer = new FakePrinter(9100)) {
            parser.getPreferences().set("PrinterIp", "127.0.0.1");
            call("PrintUtils", "{\"title\":\"测试\"}");
            assertResult(PluginResult.Status.OK, "true");
            String ticket = printer.next(10);
            assertTrue(ticket, ticket.contains("打印测试") && ticket.contains("ip: 127.0.0.1"));
            // The same plugin setup with a bad argument reports ERROR after a successful print.
            call("PrintUtils", "not json");
            assertResult(PluginResult.Status.ERROR, "false");
        }
    }
}
