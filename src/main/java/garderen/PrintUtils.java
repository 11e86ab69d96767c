/*
 * Handles the Cordova action "coolMethod" by sending a GBK test print to port 9100 with no
 * reachability check first. The printer IP comes from the Cordova preference "PrinterIp", with a
 * built-in default. The caller's JSON is forwarded with the fields content, ip and port added.
 */
package garderen;

import android.util.Log;

import com.nortalor.print.PrintUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintUtils extends CordovaPlugin {
    private final String TAG = "PrintUtils";
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean flag=false;
        // Other actions return false, so Cordova rejects them as invalid.
        if (action.equals("coolMethod")){
            String data=args.getString(0);
            this.coolMethod(data,callbackContext);
            flag=true;
        }
        return flag;
    }

    private void coolMethod(String data,CallbackContext callbackContext){
        Log.d(TAG,"进来了");
        try{
            String ip=preferences.getString("PrinterIp","192.168.10.200");
            // The data must be JSON object text; anything else throws JSONException, which is
            // caught and reported as error "false". Existing content, ip or port keys are
            // overwritten.
            JSONObject testJosn=new JSONObject(data);
            testJosn.put("content","true");
            testJosn.put("ip",ip);
            testJosn.put("port",9100);
            Log.d(TAG,"打印数据为："+testJosn.toString());
            PrintUtil printUtil = new PrintUtil(ip,9100,"GBK");
            printUtil.printTest(testJosn);
            Log.d(TAG,"打印结束");
            // Success is sent only after printTest returns without throwing.
            callbackContext.success("true");
        }catch (Exception e){
            e.printStackTrace();
            callbackContext.error("false");
        }
    }
}
