/*
 * Drains the queued print jobs for one printer address. Each run stamps the address's last-run
 * time. Unless the shared status map marks that printer "0", it then walks the job list stored for
 * that address and skips jobs flagged isPrint. Each remaining job is printed printTimes times,
 * opening a new PrintUtil connection per copy and choosing the print call from the job's operation
 * string. Failures go back to the server through SessionManager as the job JSON with errorMessage
 * and barId added. Callers must set ip and port before scheduling the task; HeartBeatThread does
 * so and reads the timestamp written here.
 */
package com.nortalor.thread;

import com.nortalor.manager.PrintConstent;
import com.nortalor.manager.SessionManager;
import com.nortalor.print.PrintUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one printer address; it keeps no job state of its own, since jobs, flags and
 * timestamps all live in PrintConstent's static maps keyed by ip.
 */
public class DoPrintThread implements Runnable {
    /**
     * Printer address, and the key into every PrintConstent map that run reads or writes.
     */
    private String ip;
    /**
     * Only ip keys the shared maps; port is just handed to each new PrintUtil connection.
     */
    private int port;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public void run() {
        // Stamped before any check, so even a run that prints nothing (no queue, printer marked
        // "0") counts as recent activity. HeartBeatThread reschedules this ip once the stamp is
        // two minutes or more old.
        PrintConstent.PRINT_DATE.put(ip, new Date());
        // No queue for this ip means the run ends after the timestamp.
        if (PrintConstent.PRINT_CONTENT.containsKey(ip)) {
            // Printing goes ahead when no status is recorded yet or the status is anything but
            // "0". A failed connection below sets "0", as does a failed probe in
            // PrintStatusThread, and a successful probe there sets "1" again.
            if (!PrintConstent.PRINT_STATUS.containsKey(ip) || !PrintConstent.PRINT_STATUS.get(ip).equalsIgnoreCase("0")) {
                // The list is walked in place and jobs are never removed; finished jobs stay in it
                // and are passed over through the isPrint flag set at the end of each job.
                for (JSONObject jsonObject : PrintConstent.PRINT_CONTENT.get(ip)) {
                    try {
                        // A missing isPrint means not yet printed; a value that cannot be read as
                        // a boolean throws into the outer catch.
                        if (jsonObject.has("isPrint")) {
                            if (jsonObject.getBoolean("isPrint")) {
                                continue;
                            }
                        }
                        // printTimes is read again on every pass of the condition. A missing or
                        // non-numeric value throws JSONException into the outer catch, which marks
                        // the job printed and reports it. Zero or a negative count prints nothing
                        // but still reaches the isPrint line.
                        for (int i = 0; i < jsonObject.getInt("printTimes"); i++) {
                            PrintUtil printUtil;
                            try {
                                // A fresh connection is opened for every copy, with the charset
                                // given as "GBK".
                                printUtil = new PrintUtil(ip, port, "GBK");
                            } catch (Exception e) {
                                jsonObject.put("errorMessage", e.getMessage());
                                jsonObject.put("barId", PrintConstent.BAR_ID);
                                // Marks the printer down so later runs skip this ip until
                                // PrintStatusThread reaches it again.
                                PrintConstent.PRINT_STATUS.put(ip, "0");
                                SessionManager.getInstance().writeToServer(jsonObject.toString());
                                // Returning leaves this job and every later job in the list
                                // without isPrint, so they stay queued for a later run once the
                                // status is no longer "0".
                                return;
                            }
                            // Operation is compared case-insensitively. smallCheckerTicket and
                            // checkerTicket both call printChecker and differ only in its boolean
                            // flag. An operation matching no branch prints nothing, yet a
                            // connection is still opened for each copy and the job is then marked
                            // printed.
                            if (jsonObject.getString("operation").equalsIgnoreCase("smallCheckerTicket")) {
                                try {
                                    printUtil.printChecker(jsonObject, false);
                                } catch (Exception e) {
                                    // Each branch's catch reports the failure and moves on to the
                                    // next copy. The job is still marked printed after the loop,
                                    // so a failed copy is not retried.
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("checkerTicket")) {
                                try {
                                    printUtil.printChecker(jsonObject, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("memberInvestMoney")) {
                                try {
                                    printUtil.printMemberInvest(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("checkerTotalTicket")) {
                                try {
                                    printUtil.printTotalChecker(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("receiveCostTicket")) {
                                try {
                                    // receiveCostTicket, alreadyReceiveTicket, produceTicket,
                                    // getWine and produceReturned all call printProduce, told
                                    // apart by the int mode 0, 1, 2, 3 and 4.
                                    printUtil.printProduce(jsonObject, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("alreadyReceiveTicket")) {
                                try {
                                    printUtil.printProduce(jsonObject, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("payTypeTotal")) {
                                try {
                                    printUtil.printPayTypeTotal(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("memberTransfer")) {
                                try {
                                    printUtil.printMemberTranceferTicket(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("getWine")) {
                                try {
                                    printUtil.printProduce(jsonObject, 3);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("changeRoom")) {
                                try {
                                    printUtil.printChangeRoom(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("printTest")) {
                                try {
                                    printUtil.printTest(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("produceReturned")) {
                                try {
                                    printUtil.printProduce(jsonObject, 4);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("produceTicket")) {
                                try {
                                    // The invoice label depends on the copy index: copies 0, 1 and
                                    // 2 get three different labels and any later copy reuses the
                                    // first. With printTimes 4 the labels run first, second,
                                    // third, first. The label is written into the shared job
                                    // object, so it keeps the last copy's value and appears in any
                                    // error report sent afterwards.
                                    if(i == 0) {
                                        jsonObject.put("invoice","商家联");
                                        printUtil.printProduce(jsonObject, 2);
                                    }
                                    else if(i == 1) {
                                        jsonObject.put("invoice","客户联");
                                        printUtil.printProduce(jsonObject, 2);
                                    }
                                    else if(i == 2) {
                                        jsonObject.put("invoice","财务联");
                                        printUtil.printProduce(jsonObject, 2);
                                    }
                                    else {
                                        jsonObject.put("invoice","商家联");
                                        printUtil.printProduce(jsonObject, 2);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("produceTotal")) {
                                try {
                                    printUtil.printProduceTotalTicket(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("produceSubTotal")) {
                                try {
                                    printUtil.printProduceSubTotalTicket(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("produceList")) {
                                try {
                                    printUtil.printProduceList(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            } else if (jsonObject.getString("operation").equalsIgnoreCase("saveWine")) {
                                try {
                                    printUtil.printSaveWine(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    jsonObject.put("errorMessage", e.getMessage());
                                    jsonObject.put("barId", PrintConstent.BAR_ID);
                                    SessionManager.getInstance().writeToServer(jsonObject.toString());
                                }
                            }
                        }
                        // Set only after every copy has been attempted, whether or not single
                        // copies failed.
                        jsonObject.put("isPrint", true);
                    } catch (Exception e) {
                        // Reached when reading isPrint, printTimes or operation fails. The job is
                        // marked printed so later runs skip it, and the error is reported; a
                        // JSONException while building the report is dropped.
                        try {
                            jsonObject.put("isPrint", true);
                            jsonObject.put("errorMessage", e.getMessage());
                            jsonObject.put("barId", PrintConstent.BAR_ID);
                            SessionManager.getInstance().writeToServer(jsonObject.toString());
                        } catch (JSONException e1) {

                        }
                    }
                }
            }
        }
    }
}
