package com.nortalor.print;

import android.util.Log;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Prints the fstrPrintConent text of a sync record: a JSON object naming the printer
 * (fstrPrinterIp, fstrPrinterPort) and the text to print (content, lines split on \n).
 */
public class NewPrintUtil {

    private static final String TAG = "NewPrintUtil";

    private PrintUtil printUtil;

    /**
     * true once printed; false when the text is not such an object or the printer can't be
     * reached.
     */
    public Boolean printJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            printUtil = new PrintUtil(json.getString("fstrPrinterIp"), json.getInt("fstrPrinterPort"), "GBK");
            printUtil.print(null, Arrays.asList(json.getString("content").split("\n")));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "printJson: " + e);
            return false;
        }
    }

    public void closeIOAndSocket2() {
        if (printUtil != null) {
            printUtil.closeIOAndSocket();
        }
    }
}
