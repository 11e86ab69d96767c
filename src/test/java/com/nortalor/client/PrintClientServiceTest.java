/*
 * End-to-end test of PrintClientService against a plain ServerSocket playing the print server on
 * the configured port. It reads the client's first frame, a 4-byte length followed by UTF-8 JSON,
 * and expects a getPrintList request carrying the bar id. It then answers with a printer list and
 * a job in the same framing and polls until the job appears in PRINT_CONTENT under that printer's
 * IP.
 */
package com.nortalor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nortalor.R;
import com.nortalor.manager.PrintConstent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrintClientServiceTest {

    /**
     * Matches the service's decoder: writeInt writes the length as 4 big-endian bytes, and the
     * length counts bytes, not characters, so "额" adds 3.
     */
    private static void send(DataOutputStream out, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    @Test
    public void asksServerForPrintersAndQueuesItsJobs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Bound before the service starts, so the asynchronous connect finds the port listening;
        // server_port must be free on this machine.
        try (ServerSocket server = new ServerSocket(context.getResources().getInteger(R.integer.server_port))) {
            // accept gives up after 20 s with SocketTimeoutException instead of hanging when the
            // service never connects.
            server.setSoTimeout(20000);
            Robolectric.setupService(PrintClientService.class);
            Socket socket = server.accept();
            socket.setSoTimeout(20000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            JSONObject ask = new JSONObject(new String(frame, StandardCharsets.UTF_8));
            assertEquals("getPrintList", ask.getString("operation"));
            assertEquals(context.getString(R.string.bar_id), ask.getString("barId"));

            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            send(out, "[{\"operation\":\"getPrintListBack\",\"printList\":[{\"guid\":\"p1\",\"fstrPrinterIp\":\"127.0.0.21\",\"fstrPrinterPort\":9100}]}]");
            // The job's printId p1 matches the guid in the list sent just before it, so the two
            // sends must go in this order.
            send(out, "[{\"operation\":\"payTypeTotal\",\"printId\":\"p1\",\"printTimes\":1,\"total\":\"额\"}]");
            // Messages are handled on MINA's threads, so this waits up to 100 × 100 ms = 10 s.
            for (int i = 0; i < 100 && !PrintConstent.PRINT_CONTENT.containsKey("127.0.0.21"); i++) {
                Thread.sleep(100);
            }
            assertEquals("p1", PrintConstent.printDataList.get(0).getGuid());
            // Checks that the Chinese text survives the UTF-8 round trip into the queued job.
            assertTrue(PrintConstent.PRINT_CONTENT.get("127.0.0.21").get(0).toString().contains("额"));
            socket.close();
        }
    }
}
