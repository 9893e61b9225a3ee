// Stand-in for the schedule server behind https://uploads.example/SchoolSchedule/upload.php and
// https://files.example/SchoolSchedule/<code>.txt, which cannot be had here. It listens on this
// machine as the HTTPS proxy the app is pointed at (https.proxyHost, https.proxyPort): it answers
// each CONNECT itself, speaks TLS with the key in the given keystore, stores each upload under its
// file name in a folder and serves what it stored.
package scheduleserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ScheduleServer {

    private final File folder;
    private final ServerSocket serverSocket;
    private final SSLSocketFactory tls;

    /** Listens on 127.0.0.1 at the port (0 for any free one) and stores uploads in folder. */
    public ScheduleServer(int port, File folder, File keystore, String password) throws Exception {
        this.folder = folder;
        folder.mkdirs();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptAll, "schedule-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptAll() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "schedule-server-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket plain) {
        try (Socket socket = plain) {
            String connect = readHead(socket.getInputStream()).get("");
            OutputStream toProxyClient = socket.getOutputStream();
            if (connect == null || !connect.startsWith("CONNECT ")) {
                toProxyClient.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            toProxyClient.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            toProxyClient.flush();
            try (SSLSocket secure = (SSLSocket) tls.createSocket(socket, null, socket.getPort(), true)) {
                secure.setUseClientMode(false);
                InputStream in = secure.getInputStream();
                Map<String, String> head = readHead(in);
                String[] request = head.get("").split(" ");
                int length = Integer.parseInt(head.getOrDefault("content-length", "0"));
                byte[] body = in.readNBytes(length);
                respond(secure.getOutputStream(), request[0], request[1], new String(body, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void respond(OutputStream out, String method, String path, String body) throws IOException {
        int status = 200;
        byte[] answer;
        if (method.equals("POST") && path.equals("/SchoolSchedule/upload.php")) {
            answer = String.valueOf(store(body)).getBytes(StandardCharsets.UTF_8);
        } else {
            String name = path.substring(path.lastIndexOf('/') + 1);
            File file = new File(folder, name);
            if (method.equals("GET") && path.equals("/SchoolSchedule/" + name) && isPlainName(name) && file.isFile()) {
                answer = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                answer = "Not Found".getBytes(StandardCharsets.UTF_8);
            }
        }
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found")
                + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + answer.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(answer);
        out.flush();
    }

    /** Stores the form's schedule under its filename; answers the bytes stored, 0 when refused or not stored. */
    private int store(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        String name = fields.get("filename");
        String schedule = fields.get("schedule");
        if (name == null || schedule == null || !isPlainName(name)) {
            return 0;
        }
        byte[] bytes = schedule.getBytes(StandardCharsets.UTF_8);
        try {
            Files.write(new File(folder, name).toPath(), bytes);
        } catch (IOException e) {
            return 0;
        }
        return bytes.length;
    }

    private static boolean isPlainName(String name) {
        return name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*");
    }

    /** Reads a request's head: the request line under "", each header under its lower-case name. */
    private static Map<String, String> readHead(InputStream in) throws IOException {
        Map<String, String> head = new HashMap<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                String text = line.toString(StandardCharsets.US_ASCII).trim();
                line.reset();
                if (text.isEmpty()) {
                    break;
                }
                int colon = text.indexOf(':');
                if (head.isEmpty()) {
                    head.put("", text);
                } else if (colon > 0) {
                    head.put(text.substring(0, colon).trim().toLowerCase(), text.substring(colon + 1).trim());
                }
            } else {
                line.write(b);
            }
        }
        return head;
    }

    /** Arguments: port, folder, keystore, keystore password. */
    public static void main(String[] args) throws Exception {
        ScheduleServer server = new ScheduleServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]), args[3]);
        System.out.println("Schedule server stand-in: proxy at 127.0.0.1:" + server.getPort() + ", files in " + args[1]);
        Thread.currentThread().join();
    }
}
