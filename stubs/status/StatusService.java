// Stand-in for the enrolment status web service at aadhar-status.example, which can't be had here.
// An HTTPS server on this machine's port 443 (stubs/hosts maps the name to it; the certificate is
// target/status.p12, which aar.sh makes and the JVM trusts through javax.net.ssl.trustStore):
// GET /api/aadhar-card-status-init opens a session with a captcha image, and
// POST /api/aadhar-card-status checks that session's form and captcha, then looks the enrolment up
// in enrolments.txt beside this file.
package status;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StatusService {
    public static final String FORM_URL = "https://aadhar-status.example/api/aadhar-card-status";
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom random = new SecureRandom();

    /** Open sessions by id: {captcha text, form date}. */
    public static final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private static HttpsServer server;

    /** Starts the service once per JVM. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/aadhar-card-status-init", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String captcha = "";
                for (int i = 0; i < 5; i++) {
                    captcha += LETTERS.charAt(random.nextInt(LETTERS.length()));
                }
                String sessionid = UUID.randomUUID().toString();
                String formDate = Instant.now().toString();
                sessions.put(sessionid, new String[]{captcha, formDate});
                reply(exchange, "{\"src\":\"" + Base64.getEncoder().encodeToString(captchaImage(captcha))
                        + "\",\"action\":\"" + FORM_URL + "\",\"formDate\":\"" + formDate
                        + "\",\"sessionid\":\"" + sessionid + "\"}");
            }
        });
        server.createContext("/api/aadhar-card-status", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    String[] field = pair.split("=", 2);
                    form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                            field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
                }
                String[] session = sessions.get(form.get("sessionid"));
                if (session == null) {
                    reply(exchange, error("Session not found, reload the captcha"));
                } else if (!FORM_URL.equals(form.get("formURL")) || !session[1].equals(form.get("formDate"))) {
                    reply(exchange, error("The form does not belong to this session"));
                } else if (!session[0].equalsIgnoreCase(form.get("captcha"))) {
                    reply(exchange, error("Wrong captcha"));
                } else {
                    reply(exchange, "{\"message\":\"" + quote(lookUp(form.get("eid"), form.get("dateTime"))) + "\"}");
                }
            }
        });
        server.start();
    }

    /** Stops the service, which then can't be reached until it is started again. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    /** The status of the enrolment in enrolments.txt (eid, date and time, status; tab-separated). */
    private static String lookUp(String eid, String dateTime) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/status/enrolments.txt"))) {
            String[] enrolment = line.split("\t");
            if (enrolment[0].equals(eid) && enrolment[1].equals(dateTime)) {
                return enrolment[2];
            }
        }
        return "No enrolment found for " + eid + " at " + dateTime;
    }

    private static byte[] captchaImage(String captcha) throws IOException {
        BufferedImage image = new BufferedImage(150, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 150, 50);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        graphics.drawString(captcha, 15, 37);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String error(String message) {
        return "{\"error\":true,\"message\":\"" + message + "\"}";
    }

    private static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
