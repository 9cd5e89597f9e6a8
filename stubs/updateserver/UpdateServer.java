/*
 * Stand-in for the vendor's update server, which cannot be had. It serves, over HTTPS on this
 * machine, the files of the folder it is given: GET /calculator/update_info answers with the
 * folder's file calculator/update_info, and so on for the APK that the update info's url names. A
 * missing file answers 404. The app's URL stays as written: runs and tests point the JVM's proxy
 * setting (https.proxyHost, https.proxyPort) at this server, which answers the proxy's CONNECT
 * itself and then speaks TLS with the key of javax.net.ssl.keyStore, so only the path of the URL
 * asked for is used. The build makes that key store, target/updateserver.p12, for the host
 * update.vendor.example, and the tests trust it (see pom.xml).
 *
 *     java -Djavax.net.ssl.keyStore=target/updateserver.p12 -Djavax.net.ssl.keyStorePassword=updateserver \
 *         -cp target/classes updateserver.UpdateServer <folder> <port>
 */
package updateserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class UpdateServer {
    private final File folder;
    private final ServerSocket server;

    /** A server for the files under folder on this machine's port; port 0 takes a free one. */
    public UpdateServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts serving and returns the port. */
    public int start() {
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket connection = server.accept();
                    new Thread(() -> serve(connection)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        }).start();
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Answers the proxy's CONNECT, then one GET over TLS on the same connection. */
    private void serve(Socket connection) {
        try (Socket proxied = connection) {
            readHead(proxied.getInputStream());
            proxied.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            try (SSLSocket tls = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(proxied, null, proxied.getPort(), false)) {
                tls.setUseClientMode(false);
                File file = new File(folder, readHead(tls.getInputStream()).split(" ")[1]);
                OutputStream out = tls.getOutputStream();
                boolean found = file.isFile();
                out.write(("HTTP/1.1 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Length: " + (found ? file.length() : 0)
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                if (found) {
                    Files.copy(file.toPath(), out);
                }
                out.flush();
            }
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /** Reads a request line and its headers, up to the blank line. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1; ) {
            head.append((char) c);
        }
        return head.toString();
    }

    public static void main(String[] args) throws IOException {
        int port = new UpdateServer(new File(args[0]), Integer.parseInt(args[1])).start();
        System.out.println("serving " + args[0] + " on 127.0.0.1:" + port);
    }
}
