/*
 * Polls a server on a background schedule to decide whether this device is the master print
 * service and, if it is, to fetch one print record and mark it logically deleted. setParameters
 * fills the shop, device id, version and URL fields that the single-thread loop in
 * startPrintTimerTask reads on each run. Each run asks queryMasterService for the master id. A
 * matching id leads to the anti-duplication trim, then checkPrint, then printingLogicalDelete, in
 * that order. printGuidStr is shared state: guids of handled records are appended to it, and it is
 * sent with every checkPrint call.
 */
package com.nortalor.print;

import android.util.Log;

import com.nortalor.print.DO.PrintSyncInfoDO;
import com.nortalor.print.model.PrintSyncInfo;
import com.nortalor.print.request.PrintSyncInfoRequest;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 启动定时任务（5秒后1秒间隔循环执行）：判断是否需要打印服务
 */

public class PrintTimerTask {


    String TAG = "PrintTimerTask";

    private String shopGuid  = "";
    private String getPrintSyncInfoUrl = "";
    private String finishPrintingLogicalDeleteUrl = "";
    private String queryMasterServiceUrl = "";
    private String setMasterServiceUrl = "";

    private String AndroidID = ""; // 打印服务的唯一标识符
    private String masterServer = "";//判断主服务打印机
    private String setMasterServerState  = "";  //存放 设置是否正常
    //当前发布的大版本号
    private String currentVersion = "";
    //是否PAD
    private String isPad = "";

    String TAG2 = "CrashReportInfo";

    PrintSyncInfo printSyncInfo = new PrintSyncInfo();

    int count = 0;
    /**
     * 防重用的已删除guid集合
     */
    StringBuffer printGuidStr = new StringBuffer();

    /**
     * 启动定时任务（延后5秒后，每一秒执行一次）：判断是否需要打印定时任务
     */
    public void startPrintTimerTask(){
        //主服务检查是否有打印任务
        ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // With a fixed delay, the next run starts 1 second after the previous one returns. Each
        // run also sleeps inside itself, so a non-master cycle lasts at least 1.5 + 2 + 1 = 4.5
        // seconds plus request time.
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Date startQueryCheckPrintDate = new Date();

                    UUID uuid = UUID.randomUUID();
                    // The substrings strip the four hyphens from the 36-character UUID, leaving 32
                    // hex characters that are sent as the u parameter.
                    String str = uuid.toString();
                    //去掉'-'
                    String uuidStr = str.substring(0, 8)
                            + str.substring(9, 13) + str.substring(14, 18)
                            + str.substring(19, 23) + str.substring(24);
                    System.out.println("uuid:"+uuid);
                    //从服务器查询主服务的标识符
                    masterServer = PrintSyncInfoRequest.queryMasterService(queryMasterServiceUrl + "shopGuid=" + shopGuid + "&Android="
                            + AndroidID+"&u="+uuidStr,startQueryCheckPrintDate);
                    Log.i(TAG, "==>PULL DATA:" + new Date() + ",masterServer=" + masterServer + ",Android=" + AndroidID+",版本："+currentVersion+",是否PAD:"+isPad);
                    //如果两个服务标识符不相等，则间隔时间加长
                    if (AndroidID != null && masterServer != null && masterServer.length() > 5 && !AndroidID.equalsIgnoreCase(masterServer)) {
                        // Reached only when the server returns an id longer than 5 characters that
                        // differs from this device. A null or shorter differing id matches neither
                        // branch, so the run just sleeps 2 seconds.
                        Log.i(TAG, "==>休眠1.5秒 ,AndroidID=" + AndroidID + ",masterServer=" + masterServer);
                        PrintTimerTask.this.sleepCnt(1500); //休眠1500毫秒
                    } else if (AndroidID.equalsIgnoreCase(masterServer)) {
                        //开始取得可以打印的数据
                        guidAntiDuplication(printGuidStr);

                        //返回一条服务器得到的数据
                        PrintSyncInfoDO printSyncInfoDO = PrintSyncInfoRequest.checkPrint(getPrintSyncInfoUrl + "shopGuid=" + shopGuid +"&currentVersion="+currentVersion+"&isPad="+isPad+ "&androidID=" + AndroidID+"&u="+uuidStr,printGuidStr,startQueryCheckPrintDate);

                        PrintTimerTask.this.sleepCnt(100);
                        Log.i(TAG, "==>查是否有打印1 end1 时间" + new Date() + ",,masterServer:" + masterServer + ",AndroidID" + AndroidID);
                        // Exceptions from the deletion step are swallowed here, so the run still
                        // reaches the reset and the final sleep.
                        try {
                            //开始逻辑删除已打印的数据
                            printingLogicalDelete(printSyncInfoDO, AndroidID, shopGuid, getPrintSyncInfoUrl, finishPrintingLogicalDeleteUrl, queryMasterServiceUrl, setMasterServiceUrl,currentVersion,isPad);

                        } catch (Exception e) {
                        }
                    }

                    masterServer = null;//重置
                    PrintTimerTask.this.sleepCnt(2000);
                } catch (Throwable e)
                {
                    // Catching Throwable keeps the task scheduled, because an exception escaping
                    // run would stop scheduleWithFixedDelay from running it again.
                    Log.e(TAG, "==>checkPrintTimerTask error=" + e.toString());

                    PrintTimerTask.this.sleepCnt(2500);
                }
            }//end run
        }, 5, 1, TimeUnit.SECONDS);
    }

    /*
     * 安全删除处理 防重处理 字符串过长时删除最前面的guid
     */

    public void guidAntiDuplication(final StringBuffer printGuidStr) {
        // Past 150 characters, deletes from index 0 up to the next '|' after the first character,
        // which drops only the oldest entry: "|a|b" becomes "|b". With no second '|', indexOf
        // gives -1 and delete throws, and the catch leaves the buffer unchanged.
        try {
            //字符长度超过150个字符 就先删除第二个'|'前的字符
            if(printGuidStr!=null && printGuidStr.length()>150){
                printGuidStr.delete(0,printGuidStr.indexOf("|",1));

                Log.d("TAG", "防重处理后 ==>printGuidStr:" + printGuidStr.toString() );
            }
        } catch (Exception e) {
            Log.e(TAG, "==>防重处理" + " error=" + e.toString());
        }
    }

    /*
     * 打印逻辑删除
     */
    public String printingLogicalDelete(PrintSyncInfoDO printSyncInfoDO, String AndroidID, String shopGuid, String getPrintSyncInfoUrl, String finishPrintingLogicalDeleteUrl, String queryMasterServiceUrl, String setMasterServiceUrl,String currentVersion,String isPad) throws InterruptedException {
        //domain不等于null且标记为删除 根据主键guid来删除
        if (printSyncInfoDO != null&&printSyncInfoDO.getFintDeleted()==1) {
            //防重字符串集合 开始拼接guid 以'|'为分割作为防重
            printGuidStr.append( "|" + printSyncInfoDO.getGuid());

            // The guid is recorded before the server confirms deletion, and it stays in the buffer
            // whatever the result.
            Log.i(TAG, "==>集合=-->" + printGuidStr.toString());
            //加一个随机数作为参数t
            UUID uuid = UUID.randomUUID();
            String str = uuid.toString();
            //去掉'-'
            String uuidStr = str.substring(0, 8)
                    + str.substring(9, 13) + str.substring(14, 18)
                    + str.substring(19, 23) + str.substring(24);

            // 打印完成后，将已打印的信息删除（逻辑删除）
            String result = PrintSyncInfoRequest.finishPrintingLogicalDelete(finishPrintingLogicalDeleteUrl + "guid=" + printSyncInfoDO.getGuid() + "&printId=" + AndroidID + "&currentVersion="+currentVersion+"&isPad="+isPad+
                    "&shopGuid=" + printSyncInfoDO.getFstrShopGuid()+"&t="+uuidStr);
            //最多重试2次
            for (int i = 0; i < 2; i++) {
                // Sends at most three requests in all: the first one above, then one per pass
                // after a failed check, each followed by a 1.5-second wait. The third result is
                // returned unchecked.
                Log.i(TAG, "==>删除结果result i=" + i + ",result=" + result + ",finishPrintingLogicalDeleteUrl:" + finishPrintingLogicalDeleteUrl + ",masterServer=" + masterServer + ",Android=" + AndroidID+",版本："+currentVersion+",是否PAD:"+isPad);

                //成功就不再处理
                if ("1".equalsIgnoreCase(result) && result != null) {

                    return result;
                }

                result = PrintSyncInfoRequest.finishPrintingLogicalDelete(finishPrintingLogicalDeleteUrl + "guid=" + printSyncInfoDO.getGuid() + "&printId=" + AndroidID + "&currentVersion="+currentVersion+"&isPad="+isPad+
                        "&shopGuid=" + printSyncInfoDO.getFstrShopGuid()+"&t="+uuidStr+"&i="+i);

                Thread.sleep(1500);
                Log.e(TAG, "==>删除结果result 处理请求失败 i=" + i);

            }

            return result;
        }
        // "999" means no record came back or its deleted flag was not 1, so nothing was sent.
        return "999";
    }

    /*
     * 休眠处理 单位是毫秒
     */
    public void sleepCnt(int cnt) {
        // Interruption and other exceptions are swallowed, so a caller cannot tell a cut-short
        // sleep from a full one.
        try {
            Thread.sleep(cnt);
        } catch (Exception e) {
        }
    }

    /*
     * 传递参数设值
     */
    public void setParameters(String AndroidID, String shopGuid, String getPrintSyncInfoUrl, String finishPrintingLogicalDeleteUrl, String queryMasterServiceUrl, String setMasterServiceUrl,String currentVersion,String isPad) {
        // startPrintTimerTask builds every request from these fields, so they should be set before
        // it is started.
        this.AndroidID = AndroidID;
        this.shopGuid = shopGuid;
        this.getPrintSyncInfoUrl = getPrintSyncInfoUrl;
        this.finishPrintingLogicalDeleteUrl = finishPrintingLogicalDeleteUrl;
        this.queryMasterServiceUrl = queryMasterServiceUrl;
        this.setMasterServiceUrl = setMasterServiceUrl;
        this.currentVersion = currentVersion;
        this.isPad = isPad;
    }

}
