// Stand-in for an APRS-IS server: the real APRS-IS network cannot be reached here. It listens on a
// port of this machine, sends a "# ..." banner line to each connection, answers the login line
// "user CALL pass CODE vers ... filter ..." with "# logresp CALL verified, server NAME" when CODE
// is the callsign's APRS-IS passcode (unverified otherwise), and prints every line it receives.
// On its own: java -cp target/classes aprsis.AprsIsServer [port]   (default 14580)
package aprsis;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AprsIsServer implements Closeable {

    public static final String NAME = "T2STANDIN";

    /** Every line received, logins included, in the order they came. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final ServerSocket serverSocket;
    private int closedConnections;

    public AprsIsServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this::acceptConnections, "aprs-is-accept").start();
    }

    public static void main(String[] args) throws IOException {
        AprsIsServer server = new AprsIsServer(args.length > 0 ? Integer.parseInt(args[0]) : 14580);
        System.out.println("APRS-IS stand-in listening on localhost:" + server.getPort());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** How many connections the clients have closed so far. */
    public synchronized int getClosedConnections() {
        return closedConnections;
    }

    /** The callsign without its SSID, upper-cased, hashed two characters at a time from 0x73e2. */
    public static int passcode(String callsign) {
        String call = callsign.toUpperCase(Locale.ROOT).split("-")[0];
        int hash = 0x73e2;
        for (int i = 0; i < call.length(); i += 2) {
            hash ^= call.charAt(i) << 8;
            if (i + 1 < call.length()) {
                hash ^= call.charAt(i + 1);
            }
        }
        return hash & 0x7fff;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptConnections() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket), "aprs-is-connection").start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket connection = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
            out.write("# " + NAME + " APRS-IS stand-in\r\n");
            out.flush();
            String line;
            while ((line = in.readLine()) != null) {
                received.add(line);
                System.out.println("APRS-IS stand-in received: " + line);
                String[] words = line.split(" ");
                if (words.length >= 4 && words[0].equals("user") && words[2].equals("pass")) {
                    boolean verified = words[3].equals(String.valueOf(passcode(words[1])));
                    out.write("# logresp " + words[1] + (verified ? " verified" : " unverified") + ", server " + NAME + "\r\n");
                    out.flush();
                }
            }
        } catch (IOException dropped) {
            // The client went away; the connection counts as closed below.
        }
        synchronized (this) {
            closedConnections++;
        }
    }
}
