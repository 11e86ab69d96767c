/*
 * Drives a network receipt printer with ESC/POS bytes over a raw TCP socket, one ticket per
 * instance. The constructor connects with a 3-second timeout; print then writes the init bytes, an
 * optional styled title, the body lines in the given encoding and the feed-and-cut bytes, and
 * closes the socket in every case. The typed print methods differ only in the title they pass to
 * printTicket, which turns a job's JSON into "key: value" lines without the routing keys. Because
 * print closes the socket, a second print call on the same instance writes to a closed stream and
 * throws.
 */
package com.nortalor.print;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络小票打印机 (ESC/POS over TCP). The constructor connects; each print method writes one ticket,
 * then flushes and closes the connection.
 */
public class PrintUtil {

    private static final byte[] INIT = {0x1B, 0x40};
    private static final byte[] TITLE_STYLE = {0x1B, 0x61, 0x01, 0x1D, 0x21, 0x11};
    private static final byte[] BODY_STYLE = {0x1B, 0x61, 0x00, 0x1D, 0x21, 0x00};
    private static final byte[] FEED_AND_CUT = {0x1B, 0x64, 0x04, 0x1D, 0x56, 0x01};

    /**
     * 路由字段，不打印
     */
    private static final List<String> ROUTING_KEYS = Arrays.asList("operation", "printId", "printTimes", "isPrint", "errorMessage", "barId");

    /**
     * Indexed by printProduce's type, so only 0 to 4 are valid; any other type throws
     * ArrayIndexOutOfBoundsException before anything is written.
     */
    private static final String[] PRODUCE_TITLES = {"领取单", "已领取单", "出品单", "取酒单", "退品单"};

    private Socket socket;
    private OutputStream out;
    private String encoding;

    /**
     * On a failed connect the socket is closed and the IOException reaches the caller, so every
     * constructed instance has an open output stream.
     */
    public PrintUtil(String ip, int port, String encoding) throws IOException {
        this.encoding = encoding;
        socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), 3000);
            out = socket.getOutputStream();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    public void printTest(JSONObject json) throws IOException {
        printTicket("打印测试", json);
    }

    public void printChecker(JSONObject json, boolean checker) throws IOException {
        // checker chooses between the two checkout ticket titles.
        printTicket(checker ? "结账单" : "结账小票", json);
    }

    public void printMemberInvest(JSONObject json) throws IOException {
        printTicket("会员充值单", json);
    }

    public void printTotalChecker(JSONObject json) throws IOException {
        printTicket("结账汇总单", json);
    }

    /**
     * type: 0 领取单, 1 已领取单, 2 出品单, 3 取酒单, 4 退品单
     */
    public void printProduce(JSONObject json, int type) throws IOException {
        printTicket(PRODUCE_TITLES[type], json);
    }

    public void printPayTypeTotal(JSONObject json) throws IOException {
        printTicket("支付方式汇总单", json);
    }

    public void printMemberTranceferTicket(JSONObject json) throws IOException {
        printTicket("会员转账单", json);
    }

    public void printChangeRoom(JSONObject json) throws IOException {
        printTicket("换房单", json);
    }

    public void printProduceTotalTicket(JSONObject json) throws IOException {
        printTicket("出品汇总单", json);
    }

    public void printProduceSubTotalTicket(JSONObject json) throws IOException {
        printTicket("出品小计单", json);
    }

    public void printProduceList(JSONObject json) throws IOException {
        printTicket("出品清单", json);
    }

    public void printSaveWine(JSONObject json) throws IOException {
        printTicket("存酒单", json);
    }

    /**
     * The job's own fields in their order as "name: value" lines; an array field gives one line
     * per element.
     */
    private void printTicket(String title, JSONObject json) throws IOException {
        List<String> lines = new ArrayList<String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Routing keys are skipped whatever their value; PrintUtilTest checks that none of the
            // six names appears on the ticket.
            if (ROUTING_KEYS.contains(key)) {
                continue;
            }
            // opt returns the raw value; a JSON null prints as "null", and a nested object prints
            // as its JSON text.
            Object value = json.opt(key);
            // An array becomes a "key:" header and then one line per element, e.g. items
            // [{"name":"啤酒","count":2},"果盘"] gives "items:", "啤酒  2" and "果盘".
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                lines.add(key + ":");
                for (int i = 0; i < array.length(); i++) {
                    lines.add(elementLine(array.opt(i)));
                }
            } else {
                lines.add(key + ": " + value);
            }
        }
        print(title, lines);
    }

    /**
     * A non-object element prints through String.valueOf. An object prints only its values,
     * without key names, in key order and separated by two spaces, so an empty object gives an
     * empty line.
     */
    private static String elementLine(Object element) {
        if (!(element instanceof JSONObject)) {
            return String.valueOf(element);
        }
        JSONObject object = (JSONObject) element;
        StringBuilder line = new StringBuilder();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            // The two-space separator goes before every value except the first.
            line.append(line.length() > 0 ? "  " : "").append(object.opt(keys.next()));
        }
        return line.toString();
    }

    /**
     * Writes one ticket: the title centred and enlarged (none when null), the lines, then feed and
     * cut. The connection is closed afterwards.
     */
    void print(String title, List<String> lines) throws IOException {
        // The finally block closes the socket even when a write fails, and the IOException still
        // reaches the caller.
        try {
            out.write(INIT);
            // A null title skips both style switches, so the body keeps the style set by INIT.
            if (title != null) {
                out.write(TITLE_STYLE);
                // getBytes throws UnsupportedEncodingException, an IOException, for an unknown
                // charset name, and swaps in a replacement byte for any character the charset
                // can't map.
                out.write((title + "\n").getBytes(encoding));
                out.write(BODY_STYLE);
            }
            for (String line : lines) {
                out.write((line + "\n").getBytes(encoding));
            }
            out.write(FEED_AND_CUT);
            // Flushed before the finally block closes the socket, so buffered bytes are sent
            // first.
            out.flush();
        } finally {
            closeIOAndSocket();
        }
    }

    /**
     * Closing the socket also closes its stream, and errors are only printed. A second call on a
     * closed socket does nothing, as when NewPrintUtil.closeIOAndSocket2 runs after print has
     * already closed it.
     */
    public void closeIOAndSocket() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
