/*
 * Holds the settings of one printer for the print service: its IP address, port, text encoding, a
 * guid and a status string, each with a plain getter and setter.
 */
package com.nortalor.print;

/**
 * 初始打印服务的打印机的信息
 */

public class InitPrintData {
    //打印机的IP地址
    private String fstrPrinterIp;
    //打印机的打印端口
    private int fstrPrinterPort;
    /**
     *打印机的编码
     */
    private String fstrEncoding;
    /**
     * 唯一标识符
     */
    private String guid;

    /**
     * 打印机的状态
     */
    private String fstrPrintStatus;

    /**
     * The encoding stays null until set, and nothing here checks that it names a valid charset.
     */
    public String getFstrEncoding() {
        return fstrEncoding;
    }

    public void setFstrEncoding(String fstrEncoding) {
        this.fstrEncoding = fstrEncoding;
    }

    /**
     * The port is kept as an int and reads 0 until it is set.
     */
    public int getFstrPrinterPort() {
        return fstrPrinterPort;
    }

    public void setFstrPrinterPort(int fstrPrinterPort) {
        this.fstrPrinterPort = fstrPrinterPort;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getFstrPrinterIp() {
        return fstrPrinterIp;
    }

    public void setFstrPrinterIp(String fstrPrinterIp) {
        this.fstrPrinterIp = fstrPrinterIp;
    }

    public String getFstrPrintStatus() {
        return fstrPrintStatus;
    }

    public void setFstrPrintStatus(String fstrPrintStatus) {
        this.fstrPrintStatus = fstrPrintStatus;
    }
}
