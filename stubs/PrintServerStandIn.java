// Stand-in for the bar's print server, which commands the print clients.
// Run: java stubs/PrintServerStandIn.java PORT PRINTERS_FILE JOBS_FILE
// Frames on the wire both ways: a 4-byte length, then that many bytes of UTF-8 text.
// Prints every frame it receives. A getPrintList is answered with a getPrintListBack carrying the
// printers of PRINTERS_FILE (a JSON array of {guid, fstrPrinterIp, fstrPrinterPort}), then with the
// jobs of JOBS_FILE (a JSON array of job objects, printId = a printer's guid) as one frame.
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class PrintServerStandIn {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String printers = Files.readString(Path.of(args[1])).trim();
        String jobs = Files.readString(Path.of(args[2])).trim();
        ServerSocket server = new ServerSocket(port);
        System.out.println("print server stand-in on port " + port);
        while (true) {
            Socket socket = server.accept();
            System.out.println("client connected: " + socket.getRemoteSocketAddress());
            new Thread(() -> serve(socket, printers, jobs)).start();
        }
    }

    private static void serve(Socket socket, String printers, String jobs) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                String text = new String(frame, StandardCharsets.UTF_8);
                System.out.println("received: " + text);
                if (text.replace(" ", "").contains("\"operation\":\"getPrintList\"")) {
                    send(out, "[{\"operation\":\"getPrintListBack\",\"printList\":" + printers + "}]");
                    send(out, jobs);
                }
            }
        } catch (Exception e) {
            System.out.println("client gone: " + e);
        }
    }

    private static void send(DataOutputStream out, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
        System.out.println("sent: " + text);
    }
}
