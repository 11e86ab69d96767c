/*
 * Carries the content of one order to print: order number, table name, dish text, order time and a
 * server-generated guid, all through plain getters and setters.
 */
package com.nortalor.print;

import java.util.Date;

public class PrintData {
    /**
     * 订单的编号
     */
    private String fstrOrderNumber;
    /**
     * 桌号的名字
     */
    private String fstrRoomName;
    /*
     * 菜品的内容
     */
    private String fstrDishesContent;
    /**
     * 点菜子的时间
     */
    private Date fdtOrderTime;
    /**
     * 服务器产生的guid
     */
    private String guid;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getFstrOrderNumber() {
        return fstrOrderNumber;
    }

    public void setFstrOrderNumber(String fstrOrderNumber) {
        this.fstrOrderNumber = fstrOrderNumber;
    }

    public String getFstrRoomName() {
        return fstrRoomName;
    }

    public void setFstrRoomName(String fstrRoomName) {
        this.fstrRoomName = fstrRoomName;
    }

    public String getFstrDishesContent() {
        return fstrDishesContent;
    }

    public void setFstrDishesContent(String fstrDishesContent) {
        this.fstrDishesContent = fstrDishesContent;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this
     * record's order time; the setter likewise keeps the caller's object.
     */
    public Date getFdtOrderTime() {
        return fdtOrderTime;
    }

    public void setFdtOrderTime(Date fdtOrderTime) {
        this.fdtOrderTime = fdtOrderTime;
    }
}
