/*
 * Handles the Cordova action "coolMethod", which checks that a printer can be reached and, if so,
 * prints a test page. The argument is a JSON string with "fstrPrinterIp" and "fstrPrinterPort".
 * pingIpAndPort first checks that the host name resolves and then tries a TCP connection. Only a
 * successful probe leads to a GBK test print through PrintUtil.
 */
package dallaNex.PingUtils;

import android.util.Log;

import com.nortalor.print.PrintUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingUtils extends CordovaPlugin {
    private final String TAG="PingUtils";
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Any other action returns false, which Cordova reports to JavaScript as an invalid
        // action.
        boolean flag=false;
        if (action.equals("coolMethod")){
            // A missing first argument throws JSONException out of execute instead of reaching the
            // callbacks.
            String data=args.getString(0);
            this.coolMethod(data,callbackContext);
            flag=true;
        }
        return flag;
    }

    private void coolMethod(String data,CallbackContext callbackContext){
        Log.d(TAG,"测试数据为:"+data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String ip = jsonObject.getString("fstrPrinterIp");
            int port = jsonObject.getInt("fstrPrinterPort");
            // An unreachable printer still goes to success with "false"; only exceptions, such as
            // bad JSON or a print failure, go to error.
            boolean status=pingIpAndPort(ip,port);
            Log.d(TAG,"测试结果为:"+status);
            if(status){
                JSONObject testJosn=new JSONObject();
                testJosn.put("content",status);
                testJosn.put("ip",ip);
                testJosn.put("port",port);
                PrintUtil printUtil = new PrintUtil(ip,port,"GBK");
                printUtil.printTest(testJosn);
            }
            callbackContext.success(String.valueOf(status));
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("false");
        }
    }


    private static boolean pingIpAndPort(String strIp, int port) {
        boolean bRtn = false;
        // Ports below 1024 are rejected without connecting, so 80 gives false while 9100 goes on
        // to the connect.
        if(strIp == null || strIp.length() == 0 || port < 1024 || port > 65535 || !pingIp(strIp)) {
            return false;
        }
        Socket socket = new Socket();
        try{
            SocketAddress point = new InetSocketAddress(strIp, port);
            // A refused connection, or one that is not made within 3000 ms, throws IOException and
            // leaves bRtn false.
            socket.connect(point, 3000);
            bRtn = true;
        }catch(IOException e){
        }finally{
            try{
                // Closing in finally releases the socket whether or not connect succeeded.
                socket.close();
            }catch(Exception e){
            }
        }
        return bRtn;
    }

    // Only checks that the host name can be resolved
    private static boolean pingIp(String strIp){
        boolean bRtn = false;
        if(strIp == null || strIp.length() == 0){
            return false;
        }else{
            try{
                // For an IP literal this only checks the format; a host name is looked up through
                // DNS.
                InetAddress.getByName(strIp);
                bRtn = true;
            }catch(IOException e){
            }
        }
        return bRtn;
    }



}
