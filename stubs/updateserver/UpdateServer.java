/*
 * Stand-in for the vendor's update server, which cannot be had. It serves, over HTTP on this machine,
 * the files of the folder it is given: GET /calculator/update_info answers with the folder's file
 * calculator/update_info, and so on for the APK that the update info's url names. A missing file
 * answers 404. The app's URL stays as written: runs and tests point the JVM's proxy setting
 * (http.proxyHost, http.proxyPort) at this server, so only the path of the URL asked for is used.
 *
 *     java -cp target/classes updateserver.UpdateServer <folder> <port>
 */
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
    private final HttpServer server;

    /** A server for the files under folder on this machine's port; port 0 takes a free one. */
    public UpdateServer(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
    }

    /** Starts serving and returns the port. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new UpdateServer(new File(args[0]), Integer.parseInt(args[1])).start();
        System.out.println("serving " + args[0] + " on 127.0.0.1:" + port);
    }
}
