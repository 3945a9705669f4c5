package tn.odc.artisanArt.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's single Volley queue, bound to the application context. Requests go through a
 * HurlStack whose UrlRewriter applies the "artisanart.server" setting (see UrlRewriter).
 */
public class MySingleton {
    private static MySingleton mInstance;
    private final Context mCtx;
    private final RequestQueue mRequestQueue;

    private MySingleton(Context context) {
        mCtx = context;
        mRequestQueue = Volley.newRequestQueue(mCtx, new Stack());
    }

    /**
     * A new Application (a new process, or a new test) gets a new queue.
     */
    public static synchronized MySingleton getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (mInstance == null || mInstance.mCtx != app) {
            if (mInstance != null)
                mInstance.mRequestQueue.stop();
            mInstance = new MySingleton(app);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    /**
     * Cancels every pending request of the queue; their listeners are not called.
     */
    public void cancelAll() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    private static class Stack extends HurlStack {
        Stack() {
            super(new tn.odc.artisanArt.utils.UrlRewriter());
        }

        /**
         * The Basic-auth headers are built with Base64.DEFAULT, which ends them with a line feed
         * that HttpURLConnection refuses: header values are sent trimmed. Values given here
         * override the request's own ones.
         */
        @Override
        public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, String> header : request.getHeaders().entrySet())
                headers.put(header.getKey(), header.getValue() == null ? null : header.getValue().trim());
            headers.putAll(additionalHeaders);
            return super.performRequest(request, headers);
        }
    }
}
