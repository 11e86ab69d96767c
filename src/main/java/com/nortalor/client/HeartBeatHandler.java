/*
 * Handles the client session with the server; only received messages change anything, and the
 * other events just log the time. Each message is a JSON array of entries. A getPrintListBack
 * entry rebuilds the printer list in the shared PrintConstent state, marks each printer, and
 * replaces the repeating DoPrintThread task of each IP on the shared executor. Any other entry is
 * a print job, appended to the queue of each printer whose guid equals its printId.
 */
package com.nortalor.client;

import android.content.Context;
import android.util.Log;

import com.nortalor.manager.PrintConstent;
import com.nortalor.print.InitPrintData;
import com.nortalor.thread.DoPrintThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatHandler extends IoHandlerAdapter {

    private final String TAG = "HeartBeatHandler";

    public final static String MESSAGE = "message";

    private Context mContext;

    public HeartBeatHandler(Context context) {
        this.mContext = context;
    }

    // 客户端异常处理
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        Log.d(TAG, ConnectUtils.stringNowTime() + " : 客户端调用exceptionCaught");
    }

    // 接收服务器端消息
    public void messageReceived(IoSession session, Object message) throws Exception {
        Log.e(TAG, "接收到服务器端消息：" + message.toString());
        // JSON数组，存放打印的数据
        JSONArray printData = null;
        try {
            // Text that is not a JSON array, or an entry lacking a required key, throws
            // JSONException. That abandons the rest of the message, but entries handled before it
            // keep their effects.
            printData = new JSONArray(message.toString());
            for (int i = 0; i < printData.length(); i++) {
                JSONObject printObj = printData.getJSONObject(i);
                if (printObj.getString("operation").equalsIgnoreCase("getPrintListBack")) {
                    // 放行打印
                    JSONArray printArray = printObj.getJSONArray("printList");
                    // Built fresh and assigned whole at the end, so a new list replaces the
                    // previous printers rather than merging with them.
                    List<InitPrintData> initPrintDatas = new ArrayList<InitPrintData>();
                    for (int j = 0; j < printArray.length(); j++) {
                        JSONObject obj = printArray.getJSONObject(j);
                        InitPrintData initPrintData = new InitPrintData();
                        initPrintData.setGuid(obj.getString("guid"));
                        initPrintData.setFstrPrinterIp(obj.getString("fstrPrinterIp"));
                        initPrintData.setFstrPrinterPort(obj.getInt("fstrPrinterPort"));
                        // Encoding and status are fixed here rather than read from the server
                        // entry.
                        initPrintData.setFstrEncoding("GBK");
                        initPrintData.setFstrPrintStatus("1");
                        // If two entries share an IP, both stay in the list, but the maps keep one
                        // key with the later timestamp.
                        PrintConstent.PRINT_STATUS.put(initPrintData.getFstrPrinterIp(), "1");
                        PrintConstent.PRINT_DATE.put(initPrintData.getFstrPrinterIp(), new Date());
                        initPrintDatas.add(initPrintData);
                    }
                    PrintConstent.printDataList = initPrintDatas;
                    // Runs over every IP ever stored in PRINT_STATUS, not only those in this list.
                    // Each getPrintListBack cancels the repeating task of every such IP and starts
                    // a new one for each IP in this list.
                    for (String ip :PrintConstent.PRINT_STATUS.keySet()) {
                        InitPrintData initPrintData = null;
                        // The first entry whose IP matches case-insensitively supplies the port
                        // used for the task.
                        for(InitPrintData initData : PrintConstent.printDataList) {
                            if (initData.getFstrPrinterIp().equalsIgnoreCase(ip)) {
                                initPrintData = initData;
                                break;
                            }
                        }
                        // Removing before cancelling keeps a cancelled future out of the map.
                        // cancel(false) lets a run already in progress finish.
                        ScheduledFuture<?> task = PrintConstent.PRINT_TASK.remove(ip);
                        if (task != null) {
                            task.cancel(false);
                        }
                        // An IP left out of this list gets no task, and without its date
                        // HeartBeatThread does not reschedule it.
                        if (initPrintData == null) {
                            PrintConstent.PRINT_DATE.remove(ip);
                            continue;
                        }
                        DoPrintThread print = new DoPrintThread();
                        print.setPort(initPrintData.getFstrPrinterPort());
                        print.setIp(initPrintData.getFstrPrinterIp());
                        // First run 30 s after scheduling, then 3 s between the end of one run and
                        // the start of the next. For example, scheduled at 0 s, a run at 30 s that
                        // takes 1 s is followed by one at 34 s.
                        PrintConstent.PRINT_TASK.put(ip, PrintConstent.PRINT_THREAD.scheduleWithFixedDelay(print, 30000L, 3000L, TimeUnit.MILLISECONDS));
                    }
                } else {
                    // Until a getPrintListBack has arrived, printDataList is empty and the job
                    // is dropped.
                    for (InitPrintData initData : PrintConstent.printDataList) {
                        // A job matches by printId against every entry, so a guid shared by two
                        // printers queues the job for both. A missing printId throws
                        // JSONException.
                        if (initData.getGuid().equalsIgnoreCase(printObj.getString("printId"))) {
                            // Each printer IP gets its queue list on its first job and keeps it
                            // afterwards.
                            if (PrintConstent.PRINT_CONTENT.containsKey(initData.getFstrPrinterIp())) {
                                PrintConstent.PRINT_CONTENT.get(initData.getFstrPrinterIp()).add(printObj);
                            } else {
                                List<JSONObject> list = new ArrayList<JSONObject>();
                                list.add(printObj);
                                PrintConstent.PRINT_CONTENT.put(initData.getFstrPrinterIp(), list);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // The error is only printed; nothing is sent back to the server.
            e.printStackTrace();
        }
    }

    // 发送消息给服务器
    public void messageSent(IoSession session, Object message) throws Exception {
        Log.d(TAG, ConnectUtils.stringNowTime() + " : 客户端调用messageSent");
    }

    // ********客户端会话事件*************//

    public void sessionClosed(IoSession session) throws Exception {
        // Closing the session cancels no scheduled print task and clears no queue.
        Log.d(TAG, ConnectUtils.stringNowTime() + " : 客户端调用sessionClosed");
    }

    public void sessionCreated(IoSession session) throws Exception {
        Log.d(TAG, ConnectUtils.stringNowTime() + " : 客户端调用sessionCreated");
    }

    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        Log.d(TAG, ConnectUtils.stringNowTime() + " : 客户端调用sessionIdle");
    }

    public void sessionOpened(IoSession session) throws Exception {
        Log.d(TAG, ConnectUtils.stringNowTime() + " : 客户端调用sessionOpened");
    }
}
