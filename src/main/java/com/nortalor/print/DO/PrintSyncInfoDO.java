/*
 * Carries one print record returned by the server, with plain getters and setters. It holds the
 * record's key guid, printer id, shop guid, a deleted flag, and print and update times.
 */
package com.nortalor.print.DO;

import java.util.Date;

/**
 * 服务器得到数据对象
 */

public class PrintSyncInfoDO {
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * 主键
     */
    private String guid;
    /**
     * 打印机唯一标识
     */
    private String fstrPrintId;
    /**
     * shopGuid
     */
    private String fstrShopGuid;
    /**
     * 逻辑删除
     */
    private int fintDeleted;
    /**
     * 打印时间
     */
    private Date fdtPrintTime;
    /**
     * 更新时间
     */
    private Date fdtUpdateTime;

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

    /**
     * printingLogicalDelete acts on a record only when this returns 1. Any other value, including
     * the default 0, makes it return "999" without contacting the server.
     */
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

    public Date getFdtUpdateTime() {
        return fdtUpdateTime;
    }

    public void setFdtUpdateTime(Date fdtUpdateTime) {
        this.fdtUpdateTime = fdtUpdateTime;
    }
}
