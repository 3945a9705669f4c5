// Stand-in for the app's web service (the PrestaShop-style back end behind the app's *.example hosts):
// answers the /api/... resources, the /ws/*.php scripts and the image folders the app calls,
// computed from the JSON data in stubs/data (loaded at start into memory;
// writes change only the memory). Plain JDK on loopback. The JDK's com.sun.net.httpserver.HttpServer
// answers 400 to the request targets the app sends (raw "[", "]", "|" in queries make java.net.URI
// fail), so this reads HTTP/1.1 itself: origin-form and absolute-form targets (Host ignored),
// keep-alive, Content-Length or chunked bodies, url-encoded and multipart forms.
package backend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    private static final String API_JSON = "application/json"; // no charset: raw UTF-8
    private static final String WS_JSON = "application/json; charset=utf-8";
    private static final List<String> RESOURCES = Arrays.asList("products", "suppliers", "categories", "addresses",
            "khomsaevents", "khomsaactualiters", "a_la_unes", "gallerysuppliers", "states");
    private static final List<String> MODULE_IMAGES = Arrays.asList("/modules/khomsaevents/views/img/",
            "/modules/khomsaactualiter/views/img/", "/modules/gallerysupplier/img/");

    private final File data;
    private final Map<String, List<Map<String, Object>>> db = new HashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, dataDir());
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Back-end stand-in listening on " + s.baseUrl() + " (data: " + s.data + ")");
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) close(s);
        pool.shutdownNow();
    }

    @SuppressWarnings("unchecked")
    private BackendServer(int port, File data) throws IOException {
        this.data = data;
        File[] files = data.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null || files.length == 0) throw new IOException("no data in " + data);
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            db.put(f.getName().replace(".json", ""), (List<Map<String, Object>>) Json.parse(text));
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    clients.add(s);
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** System property artisanart.data, else stubs/data found from the working directory or this class. */
    private static File dataDir() throws IOException {
        String prop = System.getProperty("artisanart.data");
        if (prop != null) return new File(prop);
        List<File> starts = new ArrayList<>(Collections.singletonList(new File("").getAbsoluteFile()));
        try {
            starts.add(new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/data");
                if (new File(f, "products.json").isFile()) return f;
            }
        }
        throw new IOException("stubs/data not found (set -Dartisanart.data=DIR)");
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final String extra;

        Reply(int status, String type, byte[] body, String extra) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.extra = extra;
        }
    }

    private static Reply json(Object o, String type) {
        return new Reply(200, type, Json.write(o).getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply status(int code, String text) {
        return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8),
                code == 401 ? "WWW-Authenticate: Basic realm=\"Webservice\"\r\n" : null);
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (String first; (first = line(in)) != null; ) {
                if (first.isEmpty()) continue;
                String[] rl = first.split(" ");
                Map<String, String> h = new HashMap<>();
                for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
                    int c = l.indexOf(':');
                    if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(h.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = body(in, h);
                Reply r;
                try {
                    r = rl.length < 3 ? status(400, "Bad Request") : handle(rl[1], h, body);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    r = status(500, String.valueOf(e));
                }
                boolean close = "close".equalsIgnoreCase(h.get("connection")) || !first.endsWith("HTTP/1.1");
                // Every reply other than 200 carries the reason phrase Error, where HTTP servers
                // send the standard phrase for the code, such as Not Found or Unauthorized.
                String head = "HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                        + r.type + "\r\nContent-Length: " + r.body.length + "\r\n" + (r.extra == null ? "" : r.extra)
                        + (close ? "Connection: close\r\n" : "") + "\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (!"HEAD".equals(rl[0])) out.write(r.body);
                out.flush();
                if (close) break;
            }
        } catch (IOException | RuntimeException ignored) {
            // the client went away or sent something unreadable
        } finally {
            close(s);
        }
    }

    private void close(Socket s) {
        clients.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** One line read as ISO-8859-1 (so each char is one byte), CR LF or LF; null at end of stream. */
    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') b.append((char) c);
        if (c < 0 && b.length() == 0) return null;
        int n = b.length();
        if (n > 0 && b.charAt(n - 1) == '\r') b.setLength(n - 1);
        return b.toString();
    }

    private static byte[] body(InputStream in, Map<String, String> h) throws IOException {
        DataInputStream d = new DataInputStream(in);
        if (h.getOrDefault("transfer-encoding", "").toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                byte[] chunk = new byte[n];
                d.readFully(chunk);
                b.write(chunk);
            }
            for (String t = line(in); t != null && !t.isEmpty(); t = line(in)) {
                // trailer fields, unused
            }
            return b.toByteArray();
        }
        byte[] body = new byte[Integer.parseInt(h.getOrDefault("content-length", "0"))];
        d.readFully(body);
        return body;
    }

    private Reply handle(String target, Map<String, String> h, byte[] body) {
        if (target.regionMatches(true, 0, "http://", 0, 7) || target.regionMatches(true, 0, "https://", 0, 8)) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);
        int amp = path.indexOf('&'); // "/api/gallerysuppliers/&output_format=JSON&..."
        if (amp >= 0) {
            query = path.substring(amp + 1) + "&" + query;
            path = path.substring(0, amp);
        }
        path = decode(path.replaceAll("/{2,}", "/"), false);
        Map<String, String> p = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        form(query, p);
        String ct = h.getOrDefault("content-type", "");
        if (ct.startsWith("multipart/form-data")) multipart(body, ct, p, files);
        else if (ct.isEmpty() || ct.startsWith("application/x-www-form-urlencoded"))
            form(new String(body, StandardCharsets.ISO_8859_1), p);

        if (path.startsWith("/api/images/") || path.startsWith("/modules/")
                || path.startsWith("/ws/customerprofilepictures/")) return image(path);
        if (path.startsWith("/api/")) {
            if (!authorized(h.get("authorization"))) return status(401, "401 Unauthorized");
            return api(path.substring(5).replace("/", ""), p);
        }
        if (path.startsWith("/ws/")) return ws(path.substring(4), p, files);
        return status(404, "Not Found");
    }

    /** Basic auth with the web-service key as user name: any non-empty key is accepted. */
    private static boolean authorized(String header) {
        // The PrestaShop web service accepts only keys that were created and enabled in its back
        // office, and it also takes the key as a ws_key query parameter; this stub reads the key
        // only from the Authorization header.
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        try {
            String up = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return up.split(":", 2)[0].trim().length() > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Percent-decoding (UTF-8) of text whose chars are single bytes; '+' is a space in forms. */
    private static String decode(String s, boolean plus) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plus) {
                b.write(' ');
            } else if (c < 256) {
                b.write(c);
            } else {
                byte[] x = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(x, 0, x.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** a=1&b=2 into p; a repeated key keeps its last value (PHP). */
    private static void form(String q, Map<String, String> p) {
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            p.put(decode(e < 0 ? pair : pair.substring(0, e), true), e < 0 ? "" : decode(pair.substring(e + 1), true));
        }
    }

    private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!m.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + m.group(1);
        for (int pos = all.indexOf(delim); pos >= 0 && !all.startsWith("--", pos + delim.length()); ) {
            int headEnd = all.indexOf("\r\n\r\n", pos);
            int next = headEnd < 0 ? -1 : all.indexOf("\r\n" + delim, headEnd);
            if (next < 0) return;
            String head = all.substring(pos, headEnd);
            byte[] content = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null && file != null) files.put(name, content);
            else if (name != null) p.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- data helpers

    private List<Map<String, Object>> rowsOf(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private static String str(Object o) {
        return o == null ? null : o instanceof BigDecimal ? ((BigDecimal) o).toPlainString() : o.toString();
    }

    private static String text(Map<String, Object> r, String key) {
        String v = str(r.get(key));
        return v == null ? "" : v;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : Collections.<Map<String, Object>>emptyList();
    }

    private Map<String, Object> find(String table, String field, String value) {
        for (Map<String, Object> r : rowsOf(table)) if (value != null && text(r, field).equalsIgnoreCase(value)) return r;
        return null;
    }

    private String nextId(String table) {
        long max = 0;
        for (Map<String, Object> r : rowsOf(table)) max = Math.max(max, Long.parseLong(text(r, "id")));
        return String.valueOf(max + 1);
    }

    /** Governorate (states row) of a supplier's address, or null. */
    private Map<String, Object> stateOf(String idSupplier) {
        Map<String, Object> a = find("addresses", "id_supplier", idSupplier);
        return a == null ? null : find("states", "id", text(a, "id_state"));
    }

    private String stateName(String idSupplier) {
        Map<String, Object> st = stateOf(idSupplier);
        return st == null ? "" : text(st, "name");
    }

    private boolean customer(String id) {
        return find("customers", "id", id) != null;
    }

    private static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String norm(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static <T> List<T> page(List<T> l, int offset, int n) {
        int from = Math.max(0, Math.min(offset, l.size()));
        return new ArrayList<>(l.subList(from, Math.max(from, Math.min(l.size(), from + Math.max(0, n)))));
    }

    /** Average and count of the ratings of a product or supplier, as numeric text. */
    private void rating(Map<String, Object> v, String type, String id) {
        String key = type.equals("product") ? "id_product" : "id_supplier";
        double sum = 0;
        int n = 0;
        for (Map<String, Object> r : rowsOf("ratings")) {
            if (text(r, "type").equals(type) && text(r, key).equals(id)) {
                sum += Double.parseDouble(text(r, "rating"));
                n++;
            }
        }
        v.put("total_ratings", n == 0 ? "0" : String.format(Locale.ROOT, "%.1f", sum / n));
        v.put("ratings_nbr", String.valueOf(n));
    }

    private boolean inTree(String category, String root) {
        for (int depth = 0; depth < 20 && category != null; depth++) {
            if (category.equals(root)) return true;
            Map<String, Object> c = find("categories", "id", category);
            category = c == null ? null : text(c, "id_parent");
        }
        return false;
    }

    private List<Object> children(String id) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> c : rowsOf("categories"))
            if (text(c, "id_parent").equals(id) && text(c, "active").equals("1")) l.add(obj("id", c.get("id")));
        return l;
    }

    // ---------------------------------------------------------------- views of the stored rows

    private Map<String, Object> product(Map<String, Object> p) {
        Map<String, Object> v = new LinkedHashMap<>(p);
        v.remove("images");
        Map<String, Object> st = stateOf(text(p, "id_supplier"));
        v.put("region", st == null ? "0" : text(st, "id"));
        rating(v, "product", text(p, "id"));
        List<Object> images = new ArrayList<>();
        for (Map<String, Object> im : rows(p.get("images"))) images.add(obj("id", im.get("id")));
        v.put("associations", obj("images", images));
        return v;
    }

    private Map<String, Object> supplier(Map<String, Object> r) {
        Map<String, Object> v = new LinkedHashMap<>(r);
        v.remove("logo");
        rating(v, "supplier", text(r, "id"));
        return v;
    }

    private Map<String, Object> category(Map<String, Object> c) {
        Map<String, Object> v = new LinkedHashMap<>(c);
        v.remove("image");
        v.remove("home");
        int n = 0;
        for (Map<String, Object> p : rowsOf("products"))
            if (text(p, "active").equals("1") && inTree(text(p, "id_category_default"), text(c, "id"))) n++;
        v.put("nb_products_recursive", String.valueOf(n));
        List<Object> kids = children(text(c, "id"));
        v.put("associations", kids.isEmpty() ? obj() : obj("categories", kids));
        return v;
    }

    private static Map<String, Object> account(Map<String, Object> c) {
        Map<String, Object> v = new LinkedHashMap<>(c);
        v.remove("passwd");
        return v;
    }

    // ---------------------------------------------------------------- /api/<resource>

    private Reply api(String res, Map<String, String> p) {
        if (!RESOURCES.contains(res)) {
            return new Reply(404, API_JSON, Json.write(obj("errors", Collections.singletonList(obj("code", 22,
                    "message", "Resource of type \"" + res + "\" does not exists")))).getBytes(StandardCharsets.UTF_8), null);
        }
        // Answers JSON whatever the query asks for, while the PrestaShop web service answers XML
        // unless output_format=JSON is given.
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (db) {
            for (Map<String, Object> r : rowsOf(res)) {
                rows.add(res.equals("products") ? product(r) : res.equals("suppliers") ? supplier(r)
                        : res.equals("categories") ? category(r) : new LinkedHashMap<>(r));
            }
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            if (k.startsWith("filter[") && k.endsWith("]")) {
                String field = k.substring(7, k.length() - 1), want = e.getValue();
                rows.removeIf(r -> !matches(str(r.get(field)), want));
            }
        }
        String sort = p.get("sort");
        if (sort != null) {
            Comparator<Map<String, Object>> cmp = null;
            for (String part : sort.replaceAll("[\\[\\]]", "").split(",")) {
                int u = part.lastIndexOf('_');
                if (u <= 0) continue;
                String field = part.substring(0, u);
                Comparator<Map<String, Object>> c = (a, b) -> compare(str(a.get(field)), str(b.get(field)));
                if (part.substring(u + 1).equalsIgnoreCase("DESC")) c = c.reversed();
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            if (cmp != null) rows.sort(cmp);
        }
        String limit = p.get("limit");
        if (limit != null) {
            String[] l = limit.split(",");
            int n = num(l[l.length - 1], -1);
            if (n >= 0) rows = page(rows, l.length > 1 ? num(l[0], 0) : 0, n);
        }
        String display = p.getOrDefault("display", "");
        if (!display.equals("full")) {
            List<String> fields = display.startsWith("[") && display.endsWith("]")
                    ? Arrays.asList(display.substring(1, display.length() - 1).split(",")) : Collections.singletonList("id");
            List<Map<String, Object>> picked = new ArrayList<>();
            for (Map<String, Object> r : rows) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String f : fields) if (r.containsKey(f.trim())) m.put(f.trim(), r.get(f.trim()));
                picked.add(m);
            }
            rows = picked;
        }
        if (rows.isEmpty()) return json(Collections.emptyList(), API_JSON); // "[]": nothing found
        return json(obj(res.equals("khomsaevents") ? "khomsaeventss" : res, rows), API_JSON);
    }

    /** filter value: v (exact), [a,b] (inclusive range), [a|b|c] (any of), [v]. */
    private static boolean matches(String value, String want) {
        // The web service's text-match forms, %[v]% for contains, [v]% for begins with and %[v]
        // for ends with, are not handled here: such a value is compared as whole text, percent
        // signs included.
        if (value == null) return false;
        if (want.startsWith("[") && want.endsWith("]")) {
            String in = want.substring(1, want.length() - 1);
            if (in.contains(",") && !in.contains("|")) {
                String[] ab = in.split(",", 2);
                return compare(value, ab[0].trim()) >= 0 && compare(value, ab[1].trim()) <= 0;
            }
            for (String w : in.split("\\|")) if (compare(value, w.trim()) == 0) return true;
            return false;
        }
        return compare(value, want) == 0;
    }

    /** Numbers compare as numbers, other text case-insensitively (dates YYYY-MM-DD sort as text). */
    private static int compare(String a, String b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    // ---------------------------------------------------------------- images

    private Reply image(String path) {
        String[] part = path.split("/");
        String last = part[part.length - 1], file = null;
        synchronized (db) {
            // With no image id after the product id, this sends the bytes of the product's default
            // image, where the PrestaShop web service answers with the list of that product's
            // images.
            if (path.startsWith("/api/images/products/") && part.length >= 5) {
                Map<String, Object> p = find("products", "id", part[4]);
                String img = part.length > 5 ? part[5] : p == null ? "" : text(p, "id_default_image");
                for (Map<String, Object> im : p == null ? rows(null) : rows(p.get("images")))
                    if (text(im, "id").equals(img)) file = text(im, "file");
            } else if (path.startsWith("/api/images/suppliers/") && part.length >= 5) {
                Map<String, Object> su = find("suppliers", "id", part[4]);
                file = su == null ? null : text(su, "logo");
            } else if (path.startsWith("/api/images/categories/") && part.length >= 5) {
                Map<String, Object> c = find("categories", "id", part[4]);
                file = c == null ? null : text(c, "image");
            } else if (path.startsWith("/ws/customerprofilepictures/")) {
                byte[] up = uploads.get(last);
                if (up != null) return new Reply(200, imageType(last), up, null);
                file = last;
            } else {
                for (String prefix : MODULE_IMAGES) if (path.startsWith(prefix)) file = last;
            }
        }
        File f = new File(new File(data, "img"), file == null ? "" : file);
        if (file == null || file.isEmpty() || file.contains("..") || !f.isFile()) return status(404, "Not Found");
        try {
            return new Reply(200, imageType(file), Files.readAllBytes(f.toPath()), null);
        } catch (IOException e) {
            return status(500, e.toString());
        }
    }

    private static String imageType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
    }

    // ---------------------------------------------------------------- /ws/*.php scripts

    private Reply ws(String script, Map<String, String> p, Map<String, byte[]> files) {
        Object r;
        synchronized (db) {
            switch (script) {
                case "getartisans.php": r = artisan(p.get("id_artisan")); break;
                case "getSupplierPromotionCode.php":
                    r = codes("codes_promo_artisan", "supplier", "id_supplier", p.get("id_supplier")); break;
                case "getProductPromotionCode.php":
                    r = codes("codes_promo_produit", "product", "id_product", p.get("id_product")); break;
                case "abonnements.php": r = follow(p); break;
                case "addwishlist.php": r = wishlist(p.get("id_customer"), p.get("id_product")); break;
                case "fav_events.php": r = favEvent(p.get("id_customer"), p.get("id_event")); break;
                case "eventUsers.php": r = savedEvents(p.get("id_customer")); break;
                case "checkpassword.php": {
                    Map<String, Object> c = find("customers", "id", p.get("id_customer"));
                    r = obj("message", c != null && text(c, "passwd").equals(hash(p.get("passwd"))) ? "1" : "0");
                    break;
                }
                case "updateuser.php": r = updateUser(p, files.get("file")); break;
                case "searchproduits.php": r = searchProducts(p); break;
                case "searchevents.php": r = searchEvents(p); break;
                case "supplier_by_category.php": r = suppliersBy(p); break;
                case "cat_home.php": r = catHome(); break;
                case "login.php": r = login(p.get("email"), p.get("passwd")); break;
                case "adduser.php": r = addUser(p); break;
                case "addrating.php": r = addRating(p); break;
                default: return status(404, "Not Found");
            }
        }
        return json(r, WS_JSON);
    }

    private Object artisan(String id) {
        Map<String, Object> a = find("suppliers", "id", id);
        if (a == null) return obj("message", "not exists");
        Map<String, Object> v = supplier(a);
        v.put("description", obj("language", text(a, "description")));
        Map<String, Object> ad = find("addresses", "id_supplier", id), st = stateOf(id);
        return obj("artisan", v,
                "state", st == null ? obj("id", "0", "name", "") : obj("id", st.get("id"), "name", st.get("name")),
                "address", obj("address1", ad == null ? "" : text(ad, "address1"), "phone", ad == null ? "" : text(ad, "phone"),
                        "phone_mobile", ad == null ? "" : text(ad, "phone_mobile")));
    }

    /** Codes of a product or supplier valid now; false when there is none. */
    private Object codes(String key, String type, String field, String id) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> c : rowsOf("codes_promo")) {
            if (type.equals(text(c, "type")) && text(c, field).equals(id) && text(c, "active").equals("1")
                    && text(c, "date_from").compareTo(now) <= 0 && text(c, "date_to").compareTo(now) >= 0) {
                l.add(obj("id", c.get("id"), "code", c.get("code"), "date_from", c.get("date_from"),
                        "date_to", c.get("date_to"), "name", obj("language", c.get("description"))));
            }
        }
        return obj(key, l.isEmpty() ? Boolean.FALSE : l);
    }

    /** Adds the row, or removes the equal row when there is one; true when added. */
    private boolean toggle(String table, Map<String, Object> row) {
        if (rowsOf(table).removeIf(r -> row.keySet().stream().allMatch(k -> text(r, k).equals(text(row, k))))) return false;
        rowsOf(table).add(row);
        return true;
    }

    private Object follow(Map<String, String> p) {
        String cust = p.get("id_customer"), type = p.get("type"), id = p.get("id_suivi"), kind;
        Map<String, Object> reply;
        if (!customer(cust)) return obj("message", "not exists");
        if ("region".equals(type)) {
            Map<String, Object> st = find("states", "id", id);
            if (st == null) return obj("message", "not exists");
            kind = "region";
            reply = obj("id", st.get("id"), "name", st.get("name"), "type", "region", "region", st.get("name"));
        } else {
            Map<String, Object> su = find("suppliers", "id", id);
            if (su == null) return obj("message", "not exists");
            kind = text(su, "type").equals("artisant") ? "artisan" : "boutique";
            reply = obj("id", su.get("id"), "name", su.get("name"), "type", type == null ? kind : type, "region", stateName(id));
        }
        return toggle("abonnements", obj("id_customer", cust, "type", kind, "id_suivi", id))
                ? obj("abonnements", reply) : obj("message", "deleted");
    }

    private Object wishlist(String cust, String id) {
        Map<String, Object> pr = find("products", "id", id);
        if (pr == null || !customer(cust)) return obj("message", "not exists");
        if (!toggle("wishlists", obj("id_customer", cust, "id_product", id))) return obj("message", "deleted");
        return obj("product", obj("id", pr.get("id"), "id_supplier", pr.get("id_supplier"),
                "id_default_image", pr.get("id_default_image"), "region", stateName(text(pr, "id_supplier")),
                "name", obj("language", pr.get("name"))));
    }

    private Object favEvent(String cust, String id) {
        Map<String, Object> ev = find("khomsaevents", "id", id);
        if (ev == null || !customer(cust)) return obj("message", "not exists");
        return toggle("favorisevents", obj("id_customer", cust, "id_event", id))
                ? obj("favorisevents", new LinkedHashMap<>(ev)) : obj("message", "deleted");
    }

    private Object savedEvents(String cust) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> f : rowsOf("favorisevents")) {
            Map<String, Object> ev = text(f, "id_customer").equals(cust) ? find("khomsaevents", "id", text(f, "id_event")) : null;
            if (ev != null) l.add(new LinkedHashMap<>(ev));
        }
        return l.isEmpty() ? obj("message", "aucun évènement") : obj("favorisevents", l);
    }

    private Object updateUser(Map<String, String> p, byte[] picture) {
        Map<String, Object> c = find("customers", "id", p.get("id"));
        if (c == null) return obj("message", "not exists");
        for (String k : new String[]{"firstname", "lastname", "birthday"}) if (p.containsKey(k)) c.put(k, p.get(k));
        if (p.get("passwd") != null && !p.get("passwd").isEmpty()) c.put("passwd", hash(p.get("passwd")));
        Map<String, Object> ad = find("addresses", "id_customer", text(c, "id"));
        if (ad == null) {
            ad = obj("id", nextId("addresses"), "id_supplier", "0", "id_customer", c.get("id"), "id_country", "210",
                    "id_state", "0", "alias", "Domicile", "address1", "", "city", "", "phone", "", "phone_mobile", "");
            rowsOf("addresses").add(ad);
        }
        if (p.containsKey("country")) ad.put("id_country", p.get("country"));
        if (p.containsKey("mobile")) ad.put("phone_mobile", p.get("mobile"));
        if (p.containsKey("city")) {
            ad.put("city", p.get("city"));
            Map<String, Object> st = find("states", "name", p.get("city"));
            if (st != null) ad.put("id_state", st.get("id"));
        }
        if (picture != null) {
            String name = text(c, "id") + ".jpg";
            uploads.put(name, picture);
            c.put("cus_image", name);
        }
        return obj("customer", account(c), "address", new LinkedHashMap<>(ad));
    }

    private Object searchProducts(Map<String, String> p) {
        String q = norm(p.get("search"));
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> pr : rowsOf("products")) {
            Map<String, Object> su = find("suppliers", "id", text(pr, "id_supplier"));
            if (!text(pr, "active").equals("1") || su == null || !text(su, "active").equals("1")) continue;
            if (norm(text(pr, "name")).contains(q) || norm(text(pr, "description").replaceAll("<[^>]*>", " ")).contains(q)) {
                found.add(obj("id", pr.get("id"), "id_default_image", pr.get("id_default_image"), "name", pr.get("name"),
                        "nom artisans", su.get("name"), "region", stateName(text(su, "id"))));
            }
        }
        int n = Math.max(1, num(p.getOrDefault("limit2", ""), 10));
        if (found.isEmpty()) return "Aucun résultat";
        return obj("produits", page(found, num(p.getOrDefault("limit1", ""), 0), n), "NbrPages", (found.size() + n - 1) / n);
    }

    private Object searchEvents(Map<String, String> p) {
        String q = norm(p.get("search"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> ev : rowsOf("khomsaevents")) {
            if (text(ev, "active").equals("1") && (norm(text(ev, "name")).contains(q)
                    || norm(text(ev, "description").replaceAll("<[^>]*>", " ")).contains(q))) found.add(new LinkedHashMap<>(ev));
        }
        found.sort((a, b) -> text(a, "date").compareTo(text(b, "date")));
        int n = Math.max(1, num(p.getOrDefault("limit2", ""), 10));
        if (found.isEmpty()) return "Aucun résultat";
        return obj("events", page(found, num(p.getOrDefault("limit1", ""), 0), n), "NbrPages", (found.size() + n - 1) / n);
    }

    /** Values of a PHP array parameter: name, name[], name[0], name[1]... */
    private static List<String> values(Map<String, String> p, String name) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<String, String> e : p.entrySet())
            if (e.getKey().equals(name) || e.getKey().startsWith(name + "[")) l.add(e.getValue());
        return l;
    }

    /** Active suppliers of a type, in the given governorates, having products in the given categories. */
    private Object suppliersBy(Map<String, String> p) {
        List<String> states = values(p, "id_state"), cats = values(p, "id_category");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> su : rowsOf("suppliers")) {
            if (!text(su, "active").equals("1") || !text(su, "type").equalsIgnoreCase(p.getOrDefault("type", ""))) continue;
            Map<String, Object> st = stateOf(text(su, "id"));
            if (!states.isEmpty() && (st == null || !states.contains(text(st, "id")))) continue;
            boolean has = cats.isEmpty();
            for (Map<String, Object> pr : rowsOf("products")) {
                if (!has && text(pr, "id_supplier").equals(text(su, "id")) && text(pr, "active").equals("1"))
                    for (String c : cats) has |= inTree(text(pr, "id_category_default"), c);
            }
            if (has) l.add(supplier(su));
        }
        l.sort((a, b) -> compare(text(b, "id"), text(a, "id")));
        return obj("suppliers", page(l, num(p.getOrDefault("limit1", ""), 0), num(p.getOrDefault("limit2", ""), 4)));
    }

    /** Categories chosen for the home screen, in the PrestaShop multi-language form. */
    private Object catHome() {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> c : rowsOf("categories")) {
            if (!text(c, "home").equals("1") || !text(c, "active").equals("1")) continue;
            List<Object> kids = children(text(c, "id"));
            Map<String, Object> parent = find("categories", "id", text(c, "id_parent"));
            boolean top = parent == null || num(text(parent, "level_depth"), 0) < 2;
            l.add(obj("id", c.get("id"), "id_parent", c.get("id_parent"), "level_depth", c.get("level_depth"),
                    "name", obj("language", c.get("name")), "description", obj("language", c.get("description")),
                    "associations", obj("categories", kids.isEmpty() ? obj() : obj("category", kids)),
                    "name_cat_mere", top ? obj() : parent.get("name")));
        }
        return l;
    }

    private Object withAddress(Map<String, Object> c) {
        Map<String, Object> ad = find("addresses", "id_customer", text(c, "id"));
        return ad == null ? obj("customer", account(c)) : obj("customer", account(c), "address", new LinkedHashMap<>(ad));
    }

    private Object login(String email, String passwd) {
        Map<String, Object> c = find("customers", "email", email == null ? null : email.trim());
        if (c == null || !text(c, "passwd").equals(hash(passwd))) return obj("message", "Adresse e-mail ou mot de passe incorrect");
        return withAddress(c);
    }

    private Object addUser(Map<String, String> p) {
        String first = p.getOrDefault("firstname", "").trim(), last = p.getOrDefault("lastname", "").trim();
        String email = p.getOrDefault("email", "").trim(), passwd = p.getOrDefault("passwd", "");
        if (first.isEmpty() || last.isEmpty() || passwd.isEmpty()) return obj("message", "Veuillez remplir tous les champs");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return obj("message", "Adresse e-mail invalide");
        if (find("customers", "email", email) != null) return obj("message", "Cette adresse e-mail est déjà utilisée");
        Map<String, Object> c = obj("id", nextId("customers"), "id_gender", "0", "firstname", first, "lastname", last,
                "email", email, "passwd", hash(passwd), "birthday", "0000-00-00", "fbsocial_id", "", "gpsocial_id", "",
                "cus_image", "");
        rowsOf("customers").add(c);
        return obj("customer", account(c));
    }

    /** Stores (or replaces) a customer's rating; answers the new average and count. */
    private Object addRating(Map<String, String> p) {
        String type = p.getOrDefault("type", ""), cust = p.get("id_customer");
        if (!type.equals("product") && !type.equals("supplier")) return obj("message", "type inconnu");
        String key = "id_" + type, id = p.get(key);
        if (find(type + "s", "id", id) == null || !customer(cust)) return obj("message", "not exists");
        double value;
        try {
            value = Double.parseDouble(p.getOrDefault("rating", "").trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            value = -1;
        }
        if (value < 0 || value > 5) return obj("message", "note invalide");
        rowsOf("ratings").removeIf(r -> text(r, "type").equals(type) && text(r, "id_customer").equals(cust) && text(r, key).equals(id));
        rowsOf("ratings").add(obj("type", type, "id_customer", cust, key, id, "rating", String.valueOf(value)));
        Map<String, Object> v = new LinkedHashMap<>();
        rating(v, type, id);
        return v;
    }
}
