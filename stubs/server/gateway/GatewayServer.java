/*
 * Stand-in for the SMS-gateway server and the carriers' MMSC: the real ones can't be had here.
 * JDK only; state in memory, seeded from seed.tsv beside this file. It answers the app's form
 * posts by path (a plain path, or a whole URL as a proxy gets it), in the app's own field names,
 * from what it holds and was sent; an MMS (application/vnd.wap.mms-message) is decoded as an
 * M-Send.req. One log line per request. HTTP on the port; HTTPS for the gateway's host through a
 * CONNECT tunnel (the JVM's https.proxyHost/https.proxyPort) on the port after it, with a key and
 * certificate for that host that keytool makes at start in target/gateway.p12 (password "gateway").
 *   java stubs/server/gateway/GatewayServer.java <port>
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class GatewayServer {

    static final String HOST_NAME = "smsgateway.example";
    static final String HOST = "https://" + HOST_NAME;
    public static final Path KEYSTORE = Paths.get("target", "gateway.p12");
    private static final char[] PASSWORD = "gateway".toCharArray();
    private static boolean keyMade;

    static class User {
        String password;
        LocalDate expiry;
        Map<LocalDate, Integer> sent = new HashMap<>();
        List<Map<String, Object>> queue = new ArrayList<>();
        byte[] picture;
        Map<String, List<Map<String, Object>>> contacts = new LinkedHashMap<>();
    }

    static class Device {
        String user, phone, network, pid, token, model;
        String[] config = { "Y", "Y", "Y", "Y" }; // msgRecieve, call, alarm, vibe
        Map<String, String> state = new HashMap<>();
    }

    private static final String[] CONFIG = { "msgRecieve", "call", "alarm", "vibe" };

    private final Path dir;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>(); // by pid
    private final Map<String, String> notices = new HashMap<>();
    /** Every MMS the MMSC took: to, subject, text and part count, decoded from the PDU. */
    public final List<String> mms = Collections.synchronizedList(new ArrayList<>());
    /** Every form the app posted, with its path under "path" and "http" or "https" under "scheme". */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private int nextPid = 2001, nextIdx = 1;
    private HttpServer server;
    private HttpsServer https;
    private ServerSocket tunnel;
    private int tunnelPort; // kept over a restart

    public GatewayServer(Path seed) throws IOException {
        dir = seed.toAbsolutePath().getParent();
        LocalDate today = LocalDate.now();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            switch (f[0]) {
                case "user":
                    User user = new User();
                    user.password = f[2];
                    user.expiry = LocalDate.parse(f[3]);
                    users.put(f[1], user);
                    break;
                case "device":
                    Device device = new Device();
                    device.user = f[1];
                    device.phone = f[2];
                    device.network = f[3];
                    device.pid = f[4];
                    device.config = new String[] { f[5], f[6], f[7], f[8] };
                    devices.put(device.pid, device);
                    break;
                case "msg":
                    queue(f[1], f[2], f[3], f[4], f.length > 5 ? f[5] : "");
                    break;
                case "sent":
                    users.get(f[1]).sent.merge(today.minusDays(Integer.parseInt(f[2])), Integer.parseInt(f[3]), Integer::sum);
                    break;
                case "notice":
                    notices.put(f[1], f[2]);
                    break;
                default:
                    throw new IOException("seed: unknown line " + line);
            }
        }
    }

    /** Queues a message for a user; picture is a file beside the seed, or "". */
    public synchronized void queue(String user, String phone, String title, String content, String picture) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("idx", String.valueOf(nextIdx++));
        msg.put("phone", phone);
        msg.put("title", title);
        msg.put("content", content);
        msg.put("image", picture.isEmpty() ? "" : HOST + "/files/" + picture);
        users.get(user).queue.add(msg);
    }

    /** Starts on this machine's loopback; port 0 takes a free one. Returns the HTTP port. */
    public int start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", this::handle);
        server.start();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(true)));
        https.createContext("/", this::handle);
        https.start();
        tunnel = new ServerSocket();
        tunnel.setReuseAddress(true);
        tunnel.bind(new InetSocketAddress(loopback, tunnelPort));
        tunnelPort = tunnel.getLocalPort();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    new Thread(() -> tunnel(client)).start();
                }
            } catch (IOException closed) {
                // stopped
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server.getAddress().getPort();
    }

    /** The CONNECT tunnel's port, for https.proxyPort. */
    public int tunnelPort() {
        return tunnelPort;
    }

    public void stop() {
        server.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** A CONNECT request's head, the answer, then the bytes both ways to the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket tls = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            // The CONNECT line is read only up to its blank line and is not parsed, so every
            // tunnel goes to this server's own HTTPS port. A proxy following HTTP CONNECT instead
            // connects to the host and port that the request names.
            for (int ends = 0; ends < 4;) { // up to the blank line: CR LF CR LF
                int b = in.read();
                if (b < 0) {
                    return;
                }
                ends = b == '\r' || b == '\n' ? ends + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(tls.getOutputStream());
                    tls.shutdownOutput();
                } catch (IOException e) {
                    // one side closed
                }
            });
            up.start();
            tls.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            // one side closed
        }
    }

    /**
     * TLS for the gateway's host: the server's side holds the key, the phone's side trusts that
     * certificate alone. The JDK's own provider, whatever provider the host puts first.
     */
    public static synchronized SSLContext tls(boolean server) throws IOException {
        try {
            if (server && !keyMade) {
                Files.createDirectories(KEYSTORE.getParent());
                Files.deleteIfExists(KEYSTORE);
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keyalg", "EC", "-alias", "gateway", "-dname", "CN=" + HOST_NAME,
                        "-ext", "san=dns:" + HOST_NAME, "-validity", "30", "-storetype", "PKCS12",
                        "-keystore", KEYSTORE.toString(), "-storepass", new String(PASSWORD)).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                keyMade = true;
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(KEYSTORE)) {
                keys.load(in, PASSWORD);
            }
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            if (server) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(keys, PASSWORD);
                context.init(kmf.getKeyManagers(), null, null);
            } else {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
                tmf.init(keys);
                context.init(null, tmf.getTrustManagers(), null);
            }
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int code = 200;
        byte[] answer;
        String note;
        try {
            if (type.startsWith("application/vnd.wap.mms-message")) {
                String decoded = decodeMms(body);
                mms.add(decoded);
                // An MMSC following the OMA MMS encapsulation answers an M-Send.req with an
                // M-Send.conf PDU that carries a response status. This stub answers with HTTP 200
                // and an empty body.
                answer = new byte[0];
                note = "MMS " + decoded;
            } else if (path.startsWith("/files/") || path.startsWith("/image/")) {
                answer = file(path);
                note = answer.length + " bytes";
            } else if (type.startsWith("multipart/form-data")) {
                Map<String, byte[]> parts = multipart(body, type.substring(type.indexOf("boundary=") + 9));
                answer = json(upload(new String(parts.get("userid"), StandardCharsets.UTF_8), parts.get("mdImage")));
                note = new String(answer, StandardCharsets.UTF_8);
            } else {
                Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
                form.put("path", path);
                form.put("scheme", exchange instanceof HttpsExchange ? "https" : "http");
                requests.add(form);
                answer = json(answer(path, form));
                note = form + " -> " + new String(answer, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = e instanceof NoSuchFieldException ? 404 : 400;
            answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            note = "refused: " + e;
        }
        System.out.println("[gateway] " + exchange.getRequestMethod() + " " + path + " " + note);
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(answer);
        }
    }

    private synchronized Map<String, Object> answer(String path, Map<String, String> f) throws Exception {
        Map<String, Object> a = new LinkedHashMap<>();
        User user = users.get(f.getOrDefault("userid", ""));
        Device device = devices.get(f.getOrDefault("pid", ""));
        boolean own = user != null && device != null && device.user.equals(f.get("userid"));
        switch (path) {
            case "/App/Login":
                boolean known = user != null && user.password.equals(f.get("passwd"));
                return result(a, known ? "1" : "2", known ? "로그인 성공" : "아이디 또는 비밀번호가 틀렸습니다");
            case "/App/Certify":
            case "/App/Regist": {
                for (String key : new String[] { "userid", "phone", "network", "device", "model" }) {
                    if (f.getOrDefault(key, "").isEmpty()) {
                        return result(a, "99", key + " 없음");
                    }
                }
                if (user == null) {
                    return result(a, "3", "사용자 없음");
                }
                Device found = null;
                for (Device d : devices.values()) {
                    if (d.phone.replaceAll("[^0-9]", "").equals(f.get("phone").replaceAll("[^0-9]", ""))) {
                        found = d;
                    }
                }
                if (path.equals("/App/Certify")) {
                    if (found == null || !found.user.equals(f.get("userid"))) {
                        return result(a, "2", "등록되지 않은 단말기");
                    }
                    found.token = f.get("device");
                    a.put("pid", found.pid);
                    return result(a, "1", "인증 성공");
                }
                if (found != null) {
                    return result(a, "2", "중복된 단말기");
                }
                Device d = new Device();
                d.user = f.get("userid");
                d.phone = f.get("phone");
                d.network = f.get("network");
                d.token = f.get("device");
                d.model = f.get("model");
                d.pid = String.valueOf(nextPid++);
                devices.put(d.pid, d);
                a.put("pid", d.pid);
                return result(a, "1", "등록 완료");
            }
            case "/App/Online":
                if (!own) {
                    return result(a, "2", "단말기 없음");
                }
                for (String key : new String[] { "state", "battery", "version", "wifi" }) {
                    device.state.put(key, f.get(key));
                }
                return result(a, "1", "상태 저장");
            case "/App/GetConfig":
            case "/App/SetConfig": {
                if (!own) {
                    return result(a, "2", "단말기 없음");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                for (int i = 0; i < CONFIG.length; i++) {
                    if (path.equals("/App/SetConfig")) {
                        device.config[i] = f.getOrDefault(CONFIG[i], device.config[i]);
                    }
                    data.put(CONFIG[i], device.config[i]);
                }
                a.put("data", data);
                return result(a, "1", "설정");
            }
            case "/App/Info": {
                if (!own) {
                    return result(a, "2", "단말기 없음");
                }
                LocalDate today = LocalDate.now();
                List<Object> week = new ArrayList<>();
                for (int day = 7; day >= 1; day--) {
                    week.add(user.sent.getOrDefault(today.minusDays(day), 0));
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("sendCNT", String.valueOf(user.sent.getOrDefault(today, 0)));
                data.put("endDay", String.valueOf(ChronoUnit.DAYS.between(today, user.expiry)));
                data.put("weekCNT", week);
                a.put("data", data);
                return result(a, "1", "정보");
            }
            case "/App/GetMemberImage":
                if (user == null) {
                    a.put("mdImage", "");
                    return result(a, "2", "사용자 없음");
                }
                a.put("mdImage", HOST + "/image/" + f.get("userid") + ".png");
                return result(a, "1", "프로필");
            case "/App/ContactRegist": {
                if (!own) {
                    return result(a, "2", "단말기 없음");
                }
                List<Map<String, Object>> valid = new ArrayList<>();
                for (Object o : (List<?>) new Json(f.getOrDefault("list", "[]")).value()) {
                    Map<?, ?> c = (Map<?, ?>) o;
                    String name = String.valueOf(c.get("name")), number = String.valueOf(c.get("number"));
                    if (!name.isBlank() && number.matches("\\+?[0-9]{8,13}")) {
                        Map<String, Object> contact = new LinkedHashMap<>();
                        contact.put("name", name);
                        contact.put("number", number);
                        valid.add(contact);
                    }
                }
                if (valid.isEmpty()) {
                    return result(a, "2", "등록할 연락처 없음");
                }
                user.contacts.computeIfAbsent(f.getOrDefault("group", "미지정"), g -> new ArrayList<>()).addAll(valid);
                a.put("count", valid.size());
                return result(a, "1", "동기화 완료");
            }
            case "/App/getPush": {
                String notice = notices.get(f.getOrDefault("pushid", ""));
                if (user == null || notice == null) {
                    return result(a, "2", "공지 없음");
                }
                a.put("data", notice);
                return result(a, "1", "공지");
            }
            case "/App/MsgSend":
                if (!own) {
                    return result(a, "2", "단말기 없음");
                }
                a.put("data", new ArrayList<>(user.queue));
                return result(a, "1", "발송 목록");
            case "/App/MsgResult2": {
                if (!own) {
                    return result(a, "2", "단말기 없음");
                }
                int sent = 0;
                for (Object o : (List<?>) new Json(f.getOrDefault("list", "[]")).value()) {
                    Map<?, ?> r = (Map<?, ?>) o;
                    if ("1".equals(String.valueOf(r.get("result")))
                            && user.queue.removeIf(m -> m.get("idx").equals(String.valueOf(r.get("idx"))))) {
                        sent++;
                    }
                }
                user.sent.merge(LocalDate.now(), sent, Integer::sum);
                a.put("count", sent);
                return result(a, "1", "결과 저장");
            }
            default:
                throw new NoSuchFieldException("no such path " + path);
        }
    }

    private static Map<String, Object> result(Map<String, Object> a, String result, String msg) {
        a.put("result", result);
        a.put("msg", msg);
        return a;
    }

    private synchronized Map<String, Object> upload(String userid, byte[] picture) {
        Map<String, Object> a = new LinkedHashMap<>();
        User user = users.get(userid);
        if (user == null || picture == null || picture.length == 0) {
            return result(a, "2", "업로드 실패");
        }
        user.picture = picture;
        return result(a, "1", "업로드 완료");
    }

    private synchronized byte[] file(String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/image/")) {
            User user = users.get(name.replaceFirst("\\.png$", ""));
            if (user == null) {
                throw new NoSuchFieldException(path);
            }
            if (user.picture != null) {
                return user.picture;
            }
            name = "profile.png";
        }
        Path file = dir.resolve(name);
        if (!file.normalize().startsWith(dir) || !Files.isRegularFile(file)) {
            throw new NoSuchFieldException(path);
        }
        return Files.readAllBytes(file);
    }

    // ---- MMS M-Send.req (OMA/WAP-209) ----

    private static String decodeMms(byte[] pdu) throws Exception {
        Pdu p = new Pdu(pdu);
        if (p.next() != 0x8C || p.next() != 0x80) {
            throw new Exception("not an m-send-req");
        }
        List<String> to = new ArrayList<>();
        String subject = "";
        for (boolean body = false; !body;) {
            int field = p.next();
            switch (field) {
                case 0x98: p.text(); break; // transaction id
                case 0x8D: case 0x8A: case 0x8F: case 0x94: case 0x86: case 0x90: p.next(); break;
                case 0x85: p.skip(p.next()); break; // date
                case 0x89: p.skip(p.valueLength()); break; // from
                case 0x97: to.add(p.encodedString()); break;
                case 0x96: subject = p.encodedString(); break;
                case 0x84: p.contentType(); body = true; break;
                // Only the fields above are read. Any other field that an M-Send.req may carry,
                // such as Cc, Bcc, expiry or delivery time, makes decodeMms throw, and the request
                // gets a 400.
                default: throw new Exception("unknown header field " + field);
            }
        }
        long parts = p.uintvar();
        StringBuilder text = new StringBuilder();
        for (long i = 0; i < parts; i++) {
            int headersLength = (int) p.uintvar();
            int dataLength = (int) p.uintvar();
            int end = p.pos + headersLength;
            String[] type = p.contentType();
            p.pos = end;
            if (type[0].startsWith("text/")) {
                text.append(new String(pdu, p.pos, dataLength, Charset.forName(type[1])));
            }
            p.skip(dataLength);
        }
        if (to.isEmpty() || p.pos != pdu.length) {
            throw new Exception("no recipient or bad length");
        }
        return "to=" + String.join(",", to) + "|subject=" + subject + "|text=" + text + "|parts=" + parts;
    }

    private static class Pdu {
        final byte[] b;
        int pos;

        Pdu(byte[] b) {
            this.b = b;
        }

        int next() throws Exception {
            if (pos >= b.length) {
                throw new Exception("PDU ends early");
            }
            return b[pos++] & 0xFF;
        }

        void skip(int n) throws Exception {
            pos += n;
            if (pos > b.length) {
                throw new Exception("PDU ends early");
            }
        }

        String text() throws Exception {
            return text(StandardCharsets.UTF_8);
        }

        String text(Charset charset) throws Exception {
            if (pos < b.length && b[pos] == 0x7F) {
                pos++;
            }
            int start = pos;
            while (next() != 0) {
            }
            return new String(b, start, pos - 1 - start, charset);
        }

        long uintvar() throws Exception {
            long value = 0;
            int c;
            do {
                c = next();
                value = (value << 7) | (c & 0x7F);
            } while ((c & 0x80) != 0);
            return value;
        }

        int valueLength() throws Exception {
            int first = next();
            return first < 31 ? first : (int) uintvar();
        }

        long integer() throws Exception {
            int first = next();
            if (first >= 0x80) {
                return first & 0x7F;
            }
            long value = 0;
            for (int i = 0; i < first; i++) {
                value = (value << 8) | next();
            }
            return value;
        }

        String encodedString() throws Exception {
            if ((b[pos] & 0xFF) > 31) {
                return text();
            }
            int end = valueLength() + pos;
            String s = text(charset(integer()));
            pos = end;
            return s;
        }

        // media type and charset (text parts without one are read as EUC-KR, as Korean MMSCs do)
        String[] contentType() throws Exception {
            String charset = "EUC-KR";
            if ((b[pos] & 0xFF) >= 0x80) {
                return new String[] { "well-known/" + (next() & 0x7F), charset };
            }
            if ((b[pos] & 0xFF) > 31) {
                return new String[] { text(), charset };
            }
            int end = valueLength() + pos;
            String media = (b[pos] & 0xFF) >= 0x80 ? "well-known/" + (next() & 0x7F) : text();
            while (pos < end) {
                if (b[pos] == (byte) 0x81) {
                    pos++;
                    charset = charset(integer()).name();
                } else {
                    text();
                    text();
                }
            }
            pos = end;
            return new String[] { media, charset };
        }

        /**
         * Only MIBenum 38, 3 and 4 map to their own charsets here. Every other MIBenum, whatever
         * character set it names, is read as UTF-8.
         */
        static Charset charset(long mib) {
            return mib == 38 ? Charset.forName("EUC-KR") : mib == 3 ? StandardCharsets.US_ASCII
                    : mib == 4 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
        }
    }

    // ---- forms, multipart, JSON ----

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), data.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    static byte[] json(Object value) {
        StringBuilder s = new StringBuilder();
        write(s, value);
        return s.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void write(StringBuilder s, Object value) {
        if (value instanceof Map) {
            s.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                s.append(sep);
                write(s, String.valueOf(e.getKey()));
                s.append(':');
                write(s, e.getValue());
                sep = ",";
            }
            s.append('}');
        } else if (value instanceof List) {
            s.append('[');
            String sep = "";
            for (Object o : (List<?>) value) {
                s.append(sep);
                write(s, o);
                sep = ",";
            }
            s.append(']');
        } else if (value instanceof Number) {
            s.append(value);
        } else {
            s.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    s.append('\\').append(c);
                } else if (c < 0x20) {
                    s.append(String.format("\\u%04x", (int) c));
                } else {
                    s.append(c);
                }
            }
            s.append('"');
        }
    }

    /** A small JSON reader for the lists the app sends. */
    private static class Json {
        final String s;
        int pos;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            while (Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
            char c = s.charAt(pos);
            if (c == '{' || c == '[') {
                boolean object = c == '{';
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                pos++;
                while (true) {
                    while (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',') {
                        pos++;
                    }
                    if (s.charAt(pos) == (object ? '}' : ']')) {
                        pos++;
                        return object ? map : list;
                    }
                    if (object) {
                        String key = (String) value();
                        pos = s.indexOf(':', pos) + 1;
                        map.put(key, value());
                    } else {
                        list.add(value());
                    }
                }
            }
            if (c == '"') {
                StringBuilder out = new StringBuilder();
                for (pos++; s.charAt(pos) != '"'; pos++) {
                    char ch = s.charAt(pos);
                    if (ch == '\\') {
                        ch = s.charAt(++pos);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(pos + 1, pos + 5), 16);
                            pos += 4;
                        } else if (ch == 'n') {
                            ch = '\n';
                        } else if (ch == 't') {
                            ch = '\t';
                        }
                    }
                    out.append(ch);
                }
                pos++;
                return out.toString();
            }
            int start = pos;
            while (pos < s.length() && ",}] \n".indexOf(s.charAt(pos)) < 0) {
                pos++;
            }
            return s.substring(start, pos);
        }
    }

    public static void main(String[] args) throws IOException {
        Path seed = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/server/gateway/seed.tsv");
        GatewayServer gateway = new GatewayServer(seed);
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        gateway.tunnelPort = port + 1;
        gateway.start(port);
        System.out.println("[gateway] listening on 127.0.0.1:" + port + ", HTTPS tunnel on " + gateway.tunnelPort);
    }
}
