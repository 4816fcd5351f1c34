/*
 * Holds the process-wide application object and the state every screen shares. That state is a
 * static instance set in onCreate, static home-data and payee lists, the current contract info, a
 * lazily built Volley request queue and image loader, and a receiver that locks the gesture lock
 * when the screen turns off. getInstance returns null until onCreate has run, so static helpers
 * that use it, such as GestureLockUtil, work only after that.
 */
package com.caltetix.mars;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.caltetix.marsbase.entitys.ContractInfo;
import com.caltetix.marsbase.entitys.HomeData;
import com.caltetix.marsbase.entitys.UserPayee;
import com.caltetix.marsbase.utils.ServerSetting;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the prefs helper, the request queue every screen posts to, and the state the
 * screens share.
 */
public class ZFBApplication extends Application {
    /**
     * Set in onCreate; static helpers reach the application through it.
     */
    private static ZFBApplication instance;

    /**
     * Static, so the data lives as long as the process and every screen sees the same lists.
     */
    public static List<HomeData> homeDataList = new ArrayList<>();
    public static ContractInfo mContractInfo = new ContractInfo();
    public static List<UserPayee> payeeList = new ArrayList<>();
    public static ScreenObserver screenObserver;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public static ZFBApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferencesUtil.init(this);
        // Started in onCreate, so the lock is armed for the whole life of the process.
        screenObserver = new ScreenObserver(this);
        screenObserver.startScreenStateUpdate();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on first use; every URL passes through ServerSetting.rewrite before the
            // request is sent.
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return ServerSetting.rewrite(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    public void addToRequestQueueWithTag(Request<?> request, String tag) {
        // The tag lets cancelPendingRequest drop all requests of one caller at once.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void cancelPendingRequest(Object tag) {
        // If no request was ever queued there is nothing to cancel, and the queue is not created
        // just for this.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Holds up to 20 bitmaps counted by entries, since sizeOf is not overridden; the least
            // recently used one is dropped first.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            // Shares the request queue, so image loads go through the same URL rewriting.
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * Locks the app when the screen turns off, so the unlock screen shows on the way back.
     */
    public static class ScreenObserver extends BroadcastReceiver {
        private final Context context;

        ScreenObserver(Context context) {
            this.context = context;
        }

        void startScreenStateUpdate() {
            // Only ACTION_SCREEN_OFF reaches onReceive; this broadcast is delivered only to
            // receivers registered in code.
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }

        public void stopScreenStateUpdate() {
            // unregisterReceiver throws IllegalArgumentException when this receiver is not
            // registered; that case is only logged.
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                ZFBLog.e("ScreenObserver", "not registered");
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the app locked; GestureLockUtil.isLock still needs the lock switched on and a
            // pattern set before the unlock screen shows.
            GestureLockUtil.setLock(true);
        }
    }
}
