package tn.odc.artisanArt.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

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
        mRequestQueue = Volley.newRequestQueue(mCtx, new HurlStack(new UrlRewriter()));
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
}
