/*
 * Checks every printer address that has a last-run stamp in PrintConstent.PRINT_DATE. Any address
 * idle two minutes or more gets a fresh DoPrintThread scheduled on the shared executor, which
 * replaces and cancels its earlier schedule. It then sends one heartBeat message listing the
 * rescheduled addresses and every address with its stamp.
 */
package com.nortalor.thread;

import com.nortalor.manager.PrintConstent;
import com.nortalor.manager.SessionManager;
import com.nortalor.print.InitPrintData;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatThread implements Runnable {
    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        // Collects rescheduled addresses as "a,b," with a trailing comma, and stays empty when
        // none were stale.
        String ip = "";
        // Starts with the bar id, then gains "ip;date," for every address, stale or not.
        String testIp = PrintConstent.BAR_ID + ",";
        for(String key :PrintConstent.PRINT_DATE.keySet()) {
            Date oldDate = PrintConstent.PRINT_DATE.get(key);
            Date newDate = new Date();
            Calendar calendar_start = Calendar.getInstance();
            Calendar calendar_end = Calendar.getInstance();
            calendar_start.setTime(oldDate);
            calendar_end.setTime(newDate);
            long time_start = calendar_start.getTimeInMillis();
            long time_end = calendar_end.getTimeInMillis();
            // 2 × 60000 ms = 120000 ms; a stamp exactly two minutes old already counts as stale.
            if (time_end - time_start >= 60000 * 2) {
                // Fallback when no configured printer matches the key; the task then takes this
                // default object's ip and port instead of the key.
                InitPrintData initPrintData = new InitPrintData();
                for(InitPrintData printData:PrintConstent.printDataList) {
                    if(printData.getFstrPrinterIp().equalsIgnoreCase(key)) {
                        initPrintData = printData;
                        break;
                    }
                }
                DoPrintThread doPrintThread = new DoPrintThread();
                doPrintThread.setPort(initPrintData.getFstrPrinterPort());
                doPrintThread.setIp(initPrintData.getFstrPrinterIp());
                // The first run comes after 30 s, then every 3 s after each run ends. The earlier
                // schedule for the same ip is cancelled.
                ScheduledFuture<?> task = PrintConstent.PRINT_TASK.put(key, PrintConstent.PRINT_THREAD.scheduleWithFixedDelay(doPrintThread,1000*30,1000*3, TimeUnit.MILLISECONDS));
                // cancel(false) lets a run already in progress finish before the old schedule
                // stops.
                if (task != null) {
                    task.cancel(false);
                }
                ip+=(key+",");
            }
            testIp+=(key+";"+oldDate.toString()+",");
        }
        try {
            jsonObject.put("operation", "heartBeat");
            jsonObject.put("getIp", ip);
            jsonObject.put("testIp", testIp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent on every run, even when nothing was rescheduled.
        SessionManager.getInstance().writeToServer(jsonObject.toString());
    }
}
