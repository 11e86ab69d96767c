/*
 * Checks that NewPrintUtil prints only the content field, one line per \n, to the printer named in
 * the JSON, and returns false for text that isn't JSON.
 */
package com.nortalor.print;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nortalor.FakePrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewPrintUtilTest {

    @Test
    public void printsContentOfJsonOnly() throws Exception {
        try (FakePrinter printer = new FakePrinter(0)) {
            NewPrintUtil newPrintUtil = new NewPrintUtil();
            assertTrue(newPrintUtil.printJson("{\"fstrPrinterIp\":\"127.0.0.1\",\"fstrPrinterPort\":" + printer.port()
                    + ",\"content\":\"同步打印\\n房间: B02\"}"));
            // Runs after print has already closed the socket, so closing again must not throw.
            newPrintUtil.closeIOAndSocket2();
            // Every content line ends in \n because print writes one line at a time.
            assertTrue(printer.next(10).contains("同步打印\n房间: B02\n"));

            assertFalse(new NewPrintUtil().printJson("not json"));
        }
    }
}
