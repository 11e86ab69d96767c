/*
 * Static helpers send HTTP GET calls to a print server; each opens a HttpURLConnection, reads the
 * body through streamToString and pulls fields from the JSON reply. checkPrint fetches one print
 * job and skips it if its guid is already in the caller's buffer. Otherwise it prints the job's
 * content through NewPrintUtil and returns a PrintSyncInfoDO recording the outcome. Two static
 * timestamps throttle checkPrint and queryMasterService separately: a call made less than 2
 * seconds after that method's previous request returns null without contacting the server. Both
 * throttled methods are static synchronized, so they share the class lock and never run at the
 * same time, while the other two methods are neither throttled nor locked.
 */
package com.nortalor.print.request;

import android.util.Log;

import com.nortalor.print.DO.PrintSyncInfoDO;
import com.nortalor.print.NewPrintUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;

/**
 * 打印数据请求
 */
public class PrintSyncInfoRequest {
	
	private static final String TAG = "PrintSyncInfoRequest";
	//定时查询打印报文时间间隔
private static Date endQueryCheckPrintDate = new Date();
//定时查询主从服务时间间隔
private static Date endQueryMasterServiceDate = new Date();
	/**
	 * Returns null on throttling, a non-200 reply, a body under 5 characters, null data, a false
	 * success flag, a duplicate guid or any exception; only an actual print attempt yields a
	 * result object.
	 */
	public synchronized static PrintSyncInfoDO checkPrint(String checkUrl,StringBuffer printGuidStr,Date startQueryCheckPrintDate) {
		System.out.println("时间:startQueryCheckPrintDate:"+startQueryCheckPrintDate);
		System.out.println("时间:endQueryCheckPrintDate:"+endQueryCheckPrintDate);
		HttpURLConnection urlConn = null;
		NewPrintUtil newPrintUtil = null;
		try {
			// Gap in whole seconds: a 30.4 s gap gives 30. A start date before the last query gives
			// a negative gap, which is also skipped.
			long timeCha = (startQueryCheckPrintDate.getTime() - endQueryCheckPrintDate.getTime()) / 1000;
			System.out.println("时间差:"+timeCha);
			if(timeCha < 2){  //时间差小于2秒直接返回
				System.out.println("时间差:return null");
				return null;
			}
			PrintSyncInfoDO printSyncDO = new PrintSyncInfoDO();
			URL url = new URL(checkUrl);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(6 * 1000);
			urlConn.setReadTimeout(6 * 1000);
			urlConn.setUseCaches(true);
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Content-Type", "application/json");
			urlConn.addRequestProperty("Connection", "Keep-Alive");
			urlConn.connect();
			// Stamped right after connect, before the status is known, so an error reply also
			// starts the 2-second wait.
			endQueryCheckPrintDate = new Date();
			if (urlConn.getResponseCode() == 200) {
				String result = streamToString(urlConn.getInputStream());
				Log.e(TAG,"==>检查打印报文，result:--->"+result);
				Log.e(TAG,"==>检查打印报文，checkUrl:--->"+checkUrl);
				// A reply such as "{}" is too short to hold a job and is treated as empty.
				if(result == null || result.length() < 5){
					Log.e(TAG,"==>检查打印报无打印数据 返回  ！！！");
					return null;
				}
				JSONObject jsonBody = new JSONObject(result);
				// A data value equal to the string "null" ends here; any other value is reparsed
				// as an object below, and a missing key or non-object value throws and ends in the
				// catch with null.
				if (jsonBody.get("data") == null || jsonBody.get("data").equals("null")) {
					Log.e(TAG,"==>检查打印报无打印数据 返回 ！！！");
					return null;
				}
				JSONObject json = new JSONObject(jsonBody.get("data").toString());
				Log.i(TAG,"==>检查打印报请求成功，data 1111--->"+jsonBody.getString("data"));
				urlConn.disconnect();
				// getBoolean throws if success is absent, which also lands in the catch and
				// returns null.
				if(jsonBody.getBoolean("success")){
					if (jsonBody.get("data") != null) {
						Log.i(TAG,"==>检查打印报data--->"+jsonBody.get("data"));
						Log.i(TAG,"guid 在printGuidStr中的位置：--->"+printGuidStr.indexOf(json.get("guid").toString()));
						// This is a plain substring search: with a buffer "a1,b2," and guid "b2"
						// the index is 3, so that job is not printed again.
						if(printGuidStr != null && printGuidStr.indexOf(json.get("guid").toString()) >-1){
							Log.i(TAG,"重复不打"+json.get("guid").toString());
							return null;
						}
						newPrintUtil = new NewPrintUtil();
						// The print time is taken before printJson runs, so it marks the start of
						// printing.
						printSyncDO.setFdtPrintTime(new Date());
						Boolean printResult = newPrintUtil
								.printJson(String.valueOf(json.get("fstrPrintConent")));
						// A null from printJson counts as a failed print.
						if (printResult == null) {
							printResult = false;
						}
						printSyncDO.setGuid(json.get("guid").toString());
						printSyncDO.setFdtUpdateTime(new Date());
						printSyncDO.setFstrShopGuid(json.get("fstrShopGuid").toString());
						// 1 marks a printed job and 0 a failed one; the guid and shop guid are set
						// either way, so the caller gets a record in both cases.
						if (printResult) {
							printSyncDO.setFintDeleted(1);
						} else {
							printSyncDO.setFintDeleted(0);
						}
						
						return printSyncDO;
					} else {
						return null;
					}
				}
				return null;
			} else {
				Log.e(TAG,"==>Get方式请求失败");
				urlConn.disconnect();
				return null;
			}
		} catch (Exception e) {
			// The finally block still runs after this return and closes the printer connection if
			// one was opened.
			Log.e(TAG,e.toString());
			if (urlConn != null)
				urlConn.disconnect();
			return null;
		} finally {
			try {
				if (urlConn != null)
					urlConn.disconnect();
				// 仅在已尝试打印时关闭打印连接并刷新查询时间
				if(newPrintUtil != null){
					newPrintUtil.closeIOAndSocket2();
					// Printing can outlast the poll gap, so restamping here measures the next 2
					// seconds from the end of printing rather than from connect.
					endQueryCheckPrintDate = new Date();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Sends a GET with 5-second timeouts and no throttle. It returns the data field as a string on
	 * a 200 reply, and null on any other status or on any exception, including a missing data key.
	 */
	public static String finishPrintingLogicalDelete(String delUrl) {
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(delUrl);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(5 * 1000);
			urlConn.setReadTimeout(5 * 1000);
			urlConn.setUseCaches(true);
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Content-Type", "application/json");
			urlConn.addRequestProperty("Connection", "Keep-Alive");
			urlConn.connect();
			Log.e(TAG,"==>删除报文请求成功，delUrl:--->"+delUrl);
			if (urlConn.getResponseCode() == 200) {
				String result = streamToString(urlConn.getInputStream());
				Log.e(TAG,"==>删除报文成功1，finishPrintingLogicalDelete result:--->"+result);
				JSONObject json = new JSONObject(result);
				Log.i(TAG,"==>删除报文请求成功2，finishPrintingLogicalDelete --->"+json.getString("data"));
				urlConn.disconnect();
				return json.getString("data");
				
			} else {
				Log.e(TAG,"==>删除报文请求失败 finishPrintingLogicalDelete,urlConn.getResponseCode()="+urlConn.getResponseCode());
				urlConn.disconnect();
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			return null;
		} finally {
			try {
				if (urlConn != null)
					urlConn.disconnect();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 主机查询请求
	 */
	public synchronized static String queryMasterService(String queryMasterServiceUrl,Date startQueryCheckPrintDate) {
		
		// Stays empty unless data is found, so a non-200 reply or an exception returns "", while
		// throttling or null data returns null; callers must handle both.
		HttpURLConnection urlConn = null;
		String resultStr = "";
		try {
			// Same seconds gap as checkPrint, tracked in its own endQueryMasterServiceDate.
			long timeCha = (startQueryCheckPrintDate.getTime() - endQueryMasterServiceDate.getTime()) / 1000;
			System.out.println("==>queryMasterServiceUrl startQueryCheckPrintDate:"+startQueryCheckPrintDate);
			System.out.println("==>queryMasterServiceUrl endQueryMasterServiceDate:"+endQueryMasterServiceDate);
			System.out.println("时间差:"+timeCha);
			if(timeCha < 2){  //时间差小于2秒直接返回
				System.out.println("queryMasterService 时间差:return null");
				return null;
			}
			URL url = new URL(queryMasterServiceUrl);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(5 * 1000);
			urlConn.setReadTimeout(5 * 1000);
			urlConn.setUseCaches(true);
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Content-Type", "application/json");
			urlConn.addRequestProperty("Connection", "Keep-Alive");
			urlConn.connect();
			// Stamped after connect as in checkPrint, but in its own timestamp, so the two
			// throttles do not hold each other back.
			endQueryMasterServiceDate = new Date();
			if (urlConn.getResponseCode() == 200) {
				String result = streamToString(urlConn.getInputStream());
				Log.e(TAG,"==>主控查询成功1 result:--->"+result+",queryMasterServiceUrl:"+queryMasterServiceUrl);
				JSONObject json = new JSONObject(result);
				 if (json.get("data") == null || json.get("data").equals("null")) {
					 Log.e(TAG,"==>主控查询无数据 返回！！！");
					 return null;
				 }
				 resultStr = json.get("data").toString();
				 Log.e(TAG,"==>主控查询成功2 resultStr:--->"+resultStr+",queryMasterServiceUrl:"+queryMasterServiceUrl);
				 urlConn.disconnect();
				 return resultStr;
			} else {
				Log.e(TAG,"==>主控服务查询请求失败,queryMasterServiceUrl:"+queryMasterServiceUrl);
				urlConn.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG,"==>主控服务查询请求:"+",queryMasterServiceUrl:"+queryMasterServiceUrl+",error:"+e.toString());
		} finally {
			try {
				if (urlConn != null)
					urlConn.disconnect();
			} catch (Exception e) {
			}
		}
		return resultStr;
	}	
	
	
	/**
	 * 设置主从服务
	 */
	public static String setMasterService(String setMasterServiceUrl) {
		
		// Returns the raw body on a 200 reply and "" on any other status or exception; the body is
		// not parsed.
		HttpURLConnection urlConn = null;
		String result = "";
		try {
			URL url = new URL(setMasterServiceUrl);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(5 * 1000);
			urlConn.setReadTimeout(5 * 1000);
			urlConn.setUseCaches(true);
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Content-Type", "application/json");
			urlConn.addRequestProperty("Connection", "Keep-Alive");
			urlConn.connect();
			if (urlConn.getResponseCode() == 200) {
				result = streamToString(urlConn.getInputStream());
				Log.e(TAG,"==>主控请求成功，配置主控服务 setMasterServiceUrl result:--->"+result+",setMasterServiceUrl:"+setMasterServiceUrl);
				urlConn.disconnect();
			} else {
				Log.e(TAG,"==>主控请求失败 配置主控服务 setMasterServiceUrl,setMasterServiceUrl:"+setMasterServiceUrl);
				urlConn.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG,"==>主控配置："+",setMasterServiceUrl:"+setMasterServiceUrl+",error:"+e.toString());
		} finally {
			try {
				if (urlConn != null)
					urlConn.disconnect();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1, closes both streams and returns the text;
	 * it returns null if reading fails.
	 */
	private static String streamToString(InputStream inputStream) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
			inputStream.close();
			byte[] byteArray = baos.toByteArray();
			// Decodes with the platform default charset, which is UTF-8 on Android.
			return new String(byteArray);

		} catch (Exception e) {
			Log.e(TAG,e.toString());
			return null;
		}
	}
}
