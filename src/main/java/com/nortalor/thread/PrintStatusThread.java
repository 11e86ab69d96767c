/*
 * Probes every configured printer by opening a PrintUtil connection and closing it again. The
 * outcome is recorded as "1" or "0" on the InitPrintData entry and in PrintConstent.PRINT_STATUS,
 * which DoPrintThread reads before printing. Only failures go to the server, as a setPrintStatus
 * message carrying the printer's guid. With no printer list loaded, the run instead asks the
 * server for one.
 */
package com.nortalor.thread;

import android.util.Log;

import com.nortalor.manager.PrintConstent;
import com.nortalor.manager.SessionManager;
import com.nortalor.print.InitPrintData;
import com.nortalor.print.PrintUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintStatusThread implements Runnable {
    @Override
    public void run() {
        // A null list and an empty list both take the getPrintList branch.
        if(PrintConstent.printDataList != null && !PrintConstent.printDataList.isEmpty()) {
            for(InitPrintData initPrintData: PrintConstent.printDataList) {
                PrintUtil pos = null;
                try {
                    // A constructor that returns without exception counts as proof the printer is
                    // reachable; this probe uses the printer's configured encoding.
                    pos = new PrintUtil(initPrintData.getFstrPrinterIp(),initPrintData.getFstrPrinterPort(),initPrintData.getFstrEncoding());
                    initPrintData.setFstrPrintStatus("1");
                    PrintConstent.PRINT_STATUS.put(initPrintData.getFstrPrinterIp(),"1");
                    pos.closeIOAndSocket();
                } catch (IOException e) {
                    // Only IOException is caught here. Setting "0" below makes DoPrintThread skip
                    // this ip until a later probe succeeds.
                    e.printStackTrace();
                    initPrintData.setFstrPrintStatus("0");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("operation","setPrintStatus");
                        jsonObject.put("guid",initPrintData.getGuid());
                        jsonObject.put("fstrPrintStatus",initPrintData.getFstrPrintStatus());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    Log.d("Whitelist", "run: PrintStatusThread ======" + jsonObject.toString());
                    PrintConstent.PRINT_STATUS.put(initPrintData.getFstrPrinterIp(),"0");
                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                }
            }
        }
        else {
            // Asks the server for the printer list for this bar id; no printer is probed on this
            // run.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("operation","getPrintList");
                jsonObject.put("barId", PrintConstent.BAR_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SessionManager.getInstance().writeToServer(jsonObject.toString());
        }
    }
}
