// Stand-in for a network receipt printer (ESC/POS over TCP), for runs without the device.
// Run: java stubs/ReceiptPrinterStandIn.java PORT [OUTPUT_FILE]
// Writes the text of every ticket it receives (ESC/POS control bytes left out, decoded as GBK)
// to standard output and to OUTPUT_FILE (default printed.txt), with a line between tickets.
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

public class ReceiptPrinterStandIn {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        PrintStream file = new PrintStream(new FileOutputStream(args.length > 1 ? args[1] : "printed.txt", true), true, "UTF-8");
        ServerSocket server = new ServerSocket(port);
        System.out.println("receipt printer stand-in on port " + port);
        while (true) {
            // one connection at a time, so tickets come out in the order they were sent
            receive(server.accept(), file);
        }
    }

    private static void receive(Socket socket, PrintStream file) {
        try (Socket s = socket; InputStream in = s.getInputStream()) {
            String text = text(in.readAllBytes());
            String ticket = text == null ? "(connection from " + s.getInetAddress().getHostAddress() + " sent nothing)\n"
                    : text + "\n----------------------------------------\n";
            System.out.print(ticket);
            file.print(ticket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The printable bytes decoded as GBK, or null when nothing was sent. */
    static String text(byte[] bytes) throws Exception {
        if (bytes.length == 0) {
            return null;
        }
        ByteArrayOutputStream printable = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if (b == 0x1B || b == 0x1D) {
                // ESC or GS, a command byte, and its parameters
                int command = i + 1 < bytes.length ? bytes[i + 1] : 0;
                i += 1 + parameters(b, command);
                if (b == 0x1D && command == 'V' && i < bytes.length && (bytes[i] == 'A' || bytes[i] == 'B')) {
                    i++;
                }
            } else if (b == '\n' || b >= 0x20) {
                printable.write(b);
            }
        }
        return printable.toString("GBK");
    }

    private static int parameters(int prefix, int command) {
        if (prefix == 0x1B) {
            return "!-23EGJMRadeptv{".indexOf(command) >= 0 ? 1 : 0;
        }
        return "!BHLVWafhkrw".indexOf(command) >= 0 ? 1 : 0;
    }
}
