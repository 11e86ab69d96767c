/*
 * Holds one print-sync record as a mutable bean with an id, a print id, a shop guid, the print
 * content, a deleted flag, a print time and a creation time. Each is read and written through a
 * plain getter and setter with no checks, and the Date setters keep the passed reference, so later
 * changes to that Date show through the getter.
 */
package com.nortalor.print.model;

import java.util.Date;

/**
 * 同步打印实体
 */
public class PrintSyncInfo {
	private String guid;

	private String fstrPrintId;

	private String fstrShopGuid;

	private String fstrPrintConent;

	/**
	 * If never set, this stays 0, the int default.
	 */
	private int fintDeleted;

	private Date fdtPrintTime;

	private Date fdtCreateTime;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getFstrPrintId() {
		return fstrPrintId;
	}

	public void setFstrPrintId(String fstrPrintId) {
		this.fstrPrintId = fstrPrintId;
	}

	public String getFstrShopGuid() {
		return fstrShopGuid;
	}

	public void setFstrShopGuid(String fstrShopGuid) {
		this.fstrShopGuid = fstrShopGuid;
	}

	public String getFstrPrintConent() {
		return fstrPrintConent;
	}

	public void setFstrPrintConent(String fstrPrintConent) {
		this.fstrPrintConent = fstrPrintConent;
	}

	public int getFintDeleted() {
		return fintDeleted;
	}

	public void setFintDeleted(int fintDeleted) {
		this.fintDeleted = fintDeleted;
	}

	public Date getFdtPrintTime() {
		return fdtPrintTime;
	}

	public void setFdtPrintTime(Date fdtPrintTime) {
		this.fdtPrintTime = fdtPrintTime;
	}

	public Date getFdtCreateTime() {
		return fdtCreateTime;
	}

	public void setFdtCreateTime(Date fdtCreateTime) {
		this.fdtCreateTime = fdtCreateTime;
	}

}
