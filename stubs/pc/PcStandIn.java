/*
 * STAND-IN for the PC program at the other end of the app's WebSocket. The real PC program can't
 * be had here; this plain stand-in, written from the app's own messages, lets the app's code run.
 * It listens with TLS (a self-signed certificate made with the JDK's keytool when it starts) on
 * loopback, port 3001, answers each request "0000", refuses a syncSettingByApp for an app that the
 * phone did not report in its latest sendInstalledPkg, pushes a connectionState notice when a
 * phone's session opens, and prints each phone's headers and each message it receives.
 * Typing "drop" on its standard input drops every session abnormally (the phone sees 1006).
 */
package pc;

import com.cyrevo.dailyvr.connection.ConnectionConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PcStandIn extends WebSocketServer {
    private static final char[] PASSWORD = "standin".toCharArray();

    /** Every message received, in order, so that a caller can read what the phone sent. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final CountDownLatch listening = new CountDownLatch(1);

    public PcStandIn(String host) throws Exception {
        super(new InetSocketAddress(host, ConnectionConstant.PORT_SCAN_FOR_DAILY_VR));
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(selfSignedContext()));
    }

    private static SSLContext selfSignedContext() throws Exception {
        File store = File.createTempFile("pc-standin", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "pc", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static JsonObject envelope(String api, String msg, String guid) {
        JsonObject json = new JsonObject();
        json.addProperty(ConnectionConstant.COMMAND_TAG_API, api);
        json.addProperty(ConnectionConstant.COMMAND_TAG_VER, "1.0");
        json.addProperty(ConnectionConstant.COMMAND_TAG_MSG, msg);
        json.addProperty(ConnectionConstant.COMMAND_TAG_KEY, ConnectionConstant.KEY);
        json.addProperty(ConnectionConstant.COMMAND_TAG_GUID, guid);
        return json;
    }

    /** Drops every session without a close handshake, as a crashed PC would. */
    public void dropAll() {
        for (WebSocket conn : getConnections()) {
            conn.closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped");
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String guid = handshake.getFieldValue(ConnectionConstant.TAG_HTTP_HEADER_GUID);
        System.out.println("PC: phone connected " + ConnectionConstant.TAG_HTTP_HEADER_GUID + "=" + guid + " "
                + ConnectionConstant.TAG_HTTP_HEADER_DEVICE_NAME + "="
                + handshake.getFieldValue(ConnectionConstant.TAG_HTTP_HEADER_DEVICE_NAME));
        conn.setAttachment(new JsonArray());
        JsonObject state = envelope("connectionState", "notify", guid);
        state.addProperty("dailyVR", true);
        state.addProperty("mobile", true);
        conn.send(state.toString());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("PC: received " + message);
        received.add(message);
        JsonObject request = JsonParser.parseString(message).getAsJsonObject();
        if (!"request".equals(request.get(ConnectionConstant.COMMAND_TAG_MSG).getAsString())) {
            return;
        }
        String api = request.get(ConnectionConstant.COMMAND_TAG_API).getAsString();
        String guid = request.has(ConnectionConstant.COMMAND_TAG_GUID)
                ? request.get(ConnectionConstant.COMMAND_TAG_GUID).getAsString() : null;
        JsonObject response = envelope(api, "response", guid);
        response.addProperty(ConnectionConstant.COMMAND_TAG_RESULT, "0000");
        if ("sendInstalledPkg".equals(api)) {
            conn.setAttachment(request.getAsJsonArray(ConnectionConstant.COMMAND_TAG_APPS));
        } else if ("syncSettingByApp".equals(api)) {
            JsonArray installed = conn.getAttachment();
            JsonObject apps = request.getAsJsonObject(ConnectionConstant.COMMAND_TAG_APPS);
            for (String pkg : apps.keySet()) {
                if (!installed.contains(new JsonPrimitive(pkg))) {
                    response.addProperty(ConnectionConstant.COMMAND_TAG_RESULT, "0001");
                    response.add(ConnectionConstant.COMMAND_TAG_APPS, apps);
                }
            }
        }
        conn.send(response.toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("PC: session closed, code " + code);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("PC: error " + ex);
    }

    @Override
    public void onStart() {
        System.out.println("PC: listening on " + getAddress());
        listening.countDown();
    }

    public static void main(String[] args) throws Exception {
        PcStandIn pc = new PcStandIn(args.length > 0 ? args[0] : "127.0.0.1");
        pc.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if ("drop".equals(line.trim())) {
                pc.dropAll();
            }
        }
        Thread.currentThread().join();
    }
}
