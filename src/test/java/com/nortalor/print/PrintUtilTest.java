/*
 * Checks PrintUtil's ticket layout on a FakePrinter: printProduce with type 3 gives the 取酒单 title,
 * plain fields as "key: value", an array as a header followed by one line per element (an object
 * element as its values joined by two spaces), and none of the six routing keys.
 */
package com.nortalor.print;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nortalor.FakePrinter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrintUtilTest {

    @Test
    public void printsTitleAndFieldsWithoutRoutingKeys() throws Exception {
        try (FakePrinter printer = new FakePrinter(0)) {
            new PrintUtil("127.0.0.1", printer.port(), "GBK").printProduce(new JSONObject(
                    "{\"operation\":\"getWine\",\"printId\":\"p1\",\"printTimes\":1,\"isPrint\":false,\"errorMessage\":\"x\","
                            + "\"barId\":\"b1\",\"roomName\":\"A08\",\"items\":[{\"name\":\"啤酒\",\"count\":2},\"果盘\"]}"), 3);
            String ticket = printer.next(10);
            assertTrue(ticket, ticket.contains("取酒单") && ticket.contains("roomName: A08\nitems:\n啤酒  2\n果盘\n"));
            // Each key name is searched across the whole ticket text, values included.
            for (String key : new String[] {"operation", "printId", "printTimes", "isPrint", "errorMessage", "barId"}) {
                assertFalse(key, ticket.contains(key));
            }
        }
    }
}
