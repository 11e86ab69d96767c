/*
 * Feeds server messages straight into HeartBeatHandler, with a null session, and checks the shared
 * PrintConstent state: the printer list, the one live print task per printer IP on PRINT_THREAD,
 * and the per-IP job queues in PRINT_CONTENT. Messages are JSON arrays of operations; printList
 * builds a getPrintListBack message holding one printer on port 9100.
 */
package com.nortalor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nortalor.manager.PrintConstent;

import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatHandlerTest {

    private static String printList(String guid, String ip) {
        return "[{\"operation\":\"getPrintListBack\",\"printList\":[{\"guid\":\"" + guid + "\",\"fstrPrinterIp\":\""
                + ip + "\",\"fstrPrinterPort\":9100}]}]";
    }

    @Test
    public void printerListIsReplacedAndJobsGoToTheirPrinter() throws Exception {
        HeartBeatHandler handler = new HeartBeatHandler(RuntimeEnvironment.getApplication());
        // a job that comes before any printer list is dropped, and the list after it still applies
        handler.messageReceived(null, "[{\"operation\":\"changeRoom\",\"printId\":\"p1\",\"printTimes\":1},"
                + printList("p1", "127.0.0.11").substring(1));
        // The same list is sent twice to show that a repeat doesn't add a second task for the same
        // IP.
        handler.messageReceived(null, printList("p2", "127.0.0.12"));
        handler.messageReceived(null, printList("p2", "127.0.0.12"));

        // one print task is left: 127.0.0.12's replaced its earlier one, and 127.0.0.11 left the list
        assertEquals(1, PrintConstent.PRINT_THREAD.getQueue().stream().filter(task -> !((Future<?>) task).isCancelled()).count());

        // Each list replaces the previous one rather than adding to it.
        assertEquals(1, PrintConstent.printDataList.size());
        assertEquals("p2", PrintConstent.printDataList.get(0).getGuid());

        // Jobs are routed by printId to the printer whose guid matches; p1's printer is no longer
        // listed, so its job is queued nowhere.
        handler.messageReceived(null, "[{\"operation\":\"changeRoom\",\"printId\":\"p1\",\"printTimes\":1},"
                + "{\"operation\":\"changeRoom\",\"printId\":\"p2\",\"printTimes\":1}]");
        assertFalse(PrintConstent.PRINT_CONTENT.containsKey("127.0.0.11"));
        assertEquals("p2", PrintConstent.PRINT_CONTENT.get("127.0.0.12").get(0).getString("printId"));
    }
}
