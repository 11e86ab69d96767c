/*
 * Tests PrintTimerTask.printingLogicalDelete against a loopback HttpServer serving /delete. The
 * handler records each request's query and answers {"data":X}, taking X from answers in order. The
 * cases check the returned code and how many requests were made.
 */
package com.nortalor.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortalor.print.DO.PrintSyncInfoDO;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrintTimerTaskTest {

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Once the queue is empty, poll returns null and the body becomes {"data":"null"}.
     */
    private final Deque<String> answers = new ArrayDeque<String>();

    @Before
    public void startService() throws Exception {
        // Port 0 picks any free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/delete", exchange -> {
            requests.add(exchange.getRequestURI().getQuery());
            byte[] body = ("{\"data\":\"" + answers.poll() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopService() {
        server.stop(0);
    }

    /**
     * Builds record r1 of shop-1 with the given deleted flag, queues the answers and passes the
     * server URL as the delete URL, leaving the other URLs empty.
     */
    private String delete(int deleted, String... serviceAnswers) throws Exception {
        answers.addAll(Arrays.asList(serviceAnswers));
        PrintSyncInfoDO record = new PrintSyncInfoDO();
        record.setGuid("r1");
        record.setFstrShopGuid("shop-1");
        record.setFintDeleted(deleted);
        // The URL ends in "?" so the task's query string follows it directly.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/delete?";
        return new PrintTimerTask().printingLogicalDelete(record, "device-1", "shop-1", "", url, "", "", "1.0", "0");
    }

    @Test
    public void recordNotFlaggedIsNotDeleted() throws Exception {
        // With fintDeleted 0 the result is "999" and no request is made.
        assertEquals("999", delete(0));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void firstAnswerOneEndsTheDelete() throws Exception {
        // A first answer of "1" ends after one request; the query starts with the record guid and
        // then the device id as printId.
        assertEquals("1", delete(1, "1"));
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("guid=r1&printId=device-1&"));
    }

    @Test
    public void deleteIsRetriedTwiceAtMost() throws Exception {
        // "0" then "1" gives "1" after two requests. With answers 0, 0, 0, 1 the task stops after
        // three requests and returns "0", leaving the fourth unused: one try plus at most two
        // retries.
        assertEquals("1", delete(1, "0", "1"));
        assertEquals(2, requests.size());
        requests.clear();
        assertEquals("0", delete(1, "0", "0", "0", "1"));
        assertEquals(3, requests.size());
    }
}
