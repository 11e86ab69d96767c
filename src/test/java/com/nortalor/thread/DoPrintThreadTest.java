package com.nortalor.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nortalor.FakePrinter;
import com.nortalor.manager.PrintConstent;
import com.nortalor.manager.SessionManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoPrintThreadTest {

    private static DoPrintThread thread(int port, String... jobs) throws Exception {
        List<JSONObject> queue = new ArrayList<JSONObject>();
        for (String job : jobs) {
            queue.add(new JSONObject(job));
        }
        PrintConstent.PRINT_CONTENT.put("127.0.0.1", queue);
        DoPrintThread thread = new DoPrintThread();
        thread.setIp("127.0.0.1");
        thread.setPort(port);
        return thread;
    }

    @Test
    public void printsEachJobPrintTimesTimesOnce() throws Exception {
        try (FakePrinter printer = new FakePrinter(0)) {
            DoPrintThread thread = thread(printer.port(),
                    "{\"operation\":\"produceTicket\",\"printId\":\"p1\",\"printTimes\":4,\"roomName\":\"A08\"}",
                    "{\"operation\":\"checkerTicket\",\"printId\":\"p1\",\"printTimes\":1,\"total\":\"88\"}");
            // run is called directly on the test thread, so all printing ends before the checks.
            thread.run();
            // printTimes 4 gives four tickets labelled in turn 商家联, 客户联, 财务联 and 商家联 again, so the
            // labels start over after the third copy.
            for (String label : Arrays.asList("商家联", "客户联", "财务联", "商家联")) {
                String ticket = printer.next(10);
                assertTrue(ticket, ticket.contains("出品单") && ticket.contains("invoice: " + label));
            }
            // The second job prints once and only after every copy of the first, so jobs print in
            // queue order.
            assertTrue(printer.next(10).contains("结账单"));

            thread.run();
            // The 1-second wait returns null because the first run took both jobs off the queue.
            assertNull(printer.next(1));
        }
    }

    @Test
    public void refusedPrinterIsDownAndJobIsReported() throws Exception {
        // The capture filter records every write and doesn't pass it on, so nothing is actually
        // sent.
        DummySession session = new DummySession();
        List<Object> written = new CopyOnWriteArrayList<Object>();
        session.getFilterChain().addLast("capture", new IoFilterAdapter() {
            @Override
            public void filterWrite(NextFilter nextFilter, IoSession ioSession, WriteRequest writeRequest) {
                written.add(writeRequest.getMessage());
            }
        });
        // SessionManager is a shared singleton; setting it here routes the thread's report to this
        // session.
        SessionManager.getInstance().setSession(session);
        PrintConstent.BAR_ID = "bar-9";
        int closedPort;
        // Binds a free port and closes it at once, so connecting to it should be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        thread(closedPort, "{\"operation\":\"saveWine\",\"printId\":\"p1\",\"printTimes\":1}").run();

        // "0" is the status that the test name calls down.
        assertEquals("0", PrintConstent.PRINT_STATUS.get("127.0.0.1"));
        // Exactly one write: the failed job sent back as JSON with its operation, the bar id from
        // BAR_ID and an errorMessage.
        assertEquals(1, written.size());
        JSONObject reported = new JSONObject(written.get(0).toString());
        assertEquals("saveWine", reported.getString("operation"));
        assertEquals("bar-9", reported.getString("barId"));
        assertTrue(reported.has("errorMessage"));
    }
}
