package tn.odc.artisanArt.utils;

import com.android.volley.toolbox.HurlStack;

import java.nio.charset.Charset;

/**
 * Sends the web-service requests to another server. When the system property
 * "artisanart.server" is set (e.g. "http://127.0.0.1:8089"), every http(s) URL is rewritten to
 * that base, keeping its path and query as written (double slashes, a query without '?'); only
 * the characters a URI may not hold ([ ] | space, non-ASCII...) are percent-encoded, since a
 * server that parses the request target as a URI (the JDK's HttpServer) refuses them. When the
 * property is not set, URLs are left alone.
 */
public class UrlRewriter implements HurlStack.UrlRewriter {

    public static final String SERVER_PROPERTY = "artisanart.server";
    private static final String HEX = "0123456789ABCDEF";

    /**
     * The replacement base without its trailing '/', or null when none is set.
     */
    public static String getServer() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty())
            return null;
        server = server.trim();
        while (server.endsWith("/"))
            server = server.substring(0, server.length() - 1);
        return server;
    }

    public static String rewrite(String url) {
        String server = getServer();
        if (server == null || url == null)
            return url;
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://"))
            return url;
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart);
            if (i >= 0 && i < pathStart)
                pathStart = i;
        }
        String rest = url.substring(pathStart);
        if (!rest.startsWith("/"))
            rest = "/" + rest;
        return server + encodeIllegal(rest);
    }

    private static String encodeIllegal(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(Charset.forName("UTF-8"))) {
            int c = b & 0xff;
            if (c > ' ' && c < 0x7f && "[]|\"<>\\^`{}".indexOf(c) < 0)
                out.append((char) c);
            else
                out.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
        }
        return out.toString();
    }

    @Override
    public String rewriteUrl(String originalUrl) {
        return rewrite(originalUrl);
    }
}
