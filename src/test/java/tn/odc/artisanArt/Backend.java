package tn.odc.artisanArt;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Test helper around the back-end stand-in (stubs/server): the first use starts it on a free loopback
 * port and points the app at it through the system property {@code artisanart.server}. When that
 * property is already set (a server started by another test class loader, or one given on the command
 * line), that server is used. The data is shared by every test of the JVM.
 */
public final class Backend {
    public static final String BASE_URL;

    static {
        String url = System.getProperty("artisanart.server");
        if (url == null) {
            try {
                url = BackendServer.start(0).baseUrl();
            } catch (IOException e) {
                throw new ExceptionInInitializerError(e);
            }
            System.setProperty("artisanart.server", url);
        }
        BASE_URL = url;
    }

    private Backend() {
    }

    /** Starts the stand-in if needed; call it before the app sends its first request. */
    public static String start() {
        return BASE_URL;
    }

    /** A base where nothing listens: the app's requests fail as without a connection. */
    public static final String NO_SERVER = "http://127.0.0.1:1";

    /** Test steps, which may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs steps with the app's requests sent to base, then to the stand-in again. */
    public static void sendingTo(String base, Steps steps) throws Exception {
        System.setProperty("artisanart.server", base);
        try {
            steps.run();
        } finally {
            System.setProperty("artisanart.server", BASE_URL);
        }
    }

    /**
     * Runs the main looper (Volley answers from background threads) until cond holds or about
     * 5 seconds pass.
     */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean() || System.currentTimeMillis() > end) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Signs a customer of the data store in, as CreateAccountDialog does: the reply of
     * ws/login.php is stored with user.parseUser and the session takes its id.
     */
    public static tn.odc.artisanArt.model.user signIn(String email, String password) {
        try {
            org.json.JSONObject customer = new org.json.JSONObject(post("/ws/login.php",
                    "email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&passwd=" + java.net.URLEncoder.encode(password, "UTF-8")))
                    .getJSONObject("customer");
            tn.odc.artisanArt.model.user user = new tn.odc.artisanArt.model.user(password).parseUser(customer);
            new tn.odc.artisanArt.utils.SessionManger(org.robolectric.RuntimeEnvironment.getApplication()).setUserID(user.id);
            return user;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** POST of a form (a url-encoded body) to a path on the stand-in, as text. */
    public static String post(String path, String form) {
        return send(path, form);
    }

    /** GET of a path (e.g. "/api/products/?display=full&filter[id]=3") on the stand-in, as text. */
    public static String get(String path) {
        return send(path, null);
    }

    private static String send(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            c.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString("TEST:".getBytes(StandardCharsets.UTF_8)));
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
