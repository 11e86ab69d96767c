/*
 * Checks that HeartBeatThread, run twice for a printer whose last PRINT_DATE is three minutes old,
 * leaves exactly one live task in PRINT_THREAD's queue rather than one per heart beat.
 */
package com.nortalor.thread;

import static org.junit.Assert.assertEquals;

import com.nortalor.manager.PrintConstent;
import com.nortalor.print.InitPrintData;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatThreadTest {

    @Test
    public void stalePrinterKeepsOnePrintTaskAcrossHeartBeats() {
        InitPrintData printer = new InitPrintData();
        printer.setFstrPrinterIp("127.0.0.31");
        printer.setFstrPrinterPort(9100);
        // Replaces the shared printer list with this single printer.
        PrintConstent.printDataList = Collections.singletonList(printer);
        // 3 × 60000 ms puts the last print date three minutes before now.
        PrintConstent.PRINT_DATE.put("127.0.0.31", new Date(System.currentTimeMillis() - 3 * 60000));

        new HeartBeatThread().run();
        new HeartBeatThread().run();

        // A cancelled task can stay in a ScheduledThreadPoolExecutor's queue, so cancelled ones
        // are filtered out before counting.
        assertEquals(1, PrintConstent.PRINT_THREAD.getQueue().stream().filter(task -> !((Future<?>) task).isCancelled()).count());
    }
}
