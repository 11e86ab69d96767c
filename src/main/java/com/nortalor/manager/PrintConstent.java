/*
 * Holds static state shared by the message handler and the print tasks. Apart from the printer
 * list, each map is keyed by printer IP string. The maps hold per-printer job queues, status
 * flags, timestamps and scheduled tasks, and all tasks run on one shared executor.
 */
package com.nortalor.manager;

import com.nortalor.print.InitPrintData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;

public class PrintConstent {
	
	public static String BAR_ID;
	
	/**
	 * Empty until the first printer list is received.
	 */
	public static List<InitPrintData> printDataList = new ArrayList<InitPrintData>();
	
	/**
	 * Queue of JSON print jobs per printer IP; a list is created on the first job for that IP.
	 */
	public static Map<String,List<JSONObject>> PRINT_CONTENT = new HashMap<String,List<JSONObject>>();
	
	public static Map<String,String> PRINT_STATUS = new HashMap<String,String>();
	
	public static Map<String,Date> PRINT_DATE = new HashMap<String,Date>();
	
	/**
	 * The repeating DoPrintThread task of each printer IP.
	 */
	public static Map<String,ScheduledFuture<?>> PRINT_TASK = new HashMap<String,ScheduledFuture<?>>();
	
	/**
	 * Eight core threads run the repeating tasks of all printers.
	 */
	public static ScheduledThreadPoolExecutor PRINT_THREAD = new ScheduledThreadPoolExecutor(8);
	
}
