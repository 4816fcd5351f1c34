/*
 * Stand-in for ImageCache of Trinea's android-common library (cn.trinea.android.common), which is
 * not served: images by URL, kept in memory (most recently used first) and as files in the cache
 * folder, downloaded on a background thread when neither has them. The results reach the
 * OnImageCallbackListener on the main thread.
 */
package cn.trinea.android.common.service.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.trinea.android.common.entity.FailedReason;

import com.caltetix.marsbase.utils.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCache {

	private final int maxSize;
	private final LinkedHashMap<String, Bitmap> images = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private final Map<String, Long> putTimes = new HashMap<String, Long>();
	private final Map<String, List<View>> waiting = new HashMap<String, List<View>>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ImageMemoryCache.OnImageCallbackListener listener;
	private String cacheFolder;
	private int httpReadTimeOut = 10000;
	private boolean openWaitingQueue = true;
	private long validTime = -1;

	/**
	 * At most primaryCacheMaxSize images in memory; secondaryCacheMaxSize (files) is not limited
	 * here.
	 */
	public ImageCache(int primaryCacheMaxSize, int secondaryCacheMaxSize) {
		this.maxSize = primaryCacheMaxSize;
	}

	/**
	 * Nothing is kept between runs but the files, so there is nothing to load.
	 */
	public void initData(Context context, String tag) {
	}

	public void setContext(Context context) {
	}

	public void setCacheFolder(String cacheFolder) {
		this.cacheFolder = cacheFolder;
	}

	public void setOnImageCallbackListener(ImageMemoryCache.OnImageCallbackListener listener) {
		this.listener = listener;
	}

	public void setCacheFullRemoveType(RemoveTypeLastUsedTimeFirst<?> removeType) {
	}

	public void setHttpReadTimeOut(int millis) {
		this.httpReadTimeOut = millis;
	}

	/**
	 * True: every view asking for a URL being downloaded gets the image; false: only the last.
	 */
	public void setOpenWaitingQueue(boolean openWaitingQueue) {
		this.openWaitingQueue = openWaitingQueue;
	}

	/**
	 * How long, in ms, an image in memory stays valid; -1 for ever.
	 */
	public void setValidTime(long validTime) {
		this.validTime = validTime;
	}

	/**
	 * Call on the main thread. True when the image was in memory (onGetSuccess has then been
	 * called); otherwise onGetNotInCache is called and the image is read or downloaded.
	 */
	public boolean get(final String imageUrl, View view) {
		if (listener != null) {
			listener.onPreGet(imageUrl, view);
		}
		Bitmap bitmap = fromMemory(imageUrl);
		if (bitmap != null) {
			if (listener != null) {
				listener.onGetSuccess(imageUrl, bitmap, view, true);
			}
			return true;
		}
		if (listener != null) {
			listener.onGetNotInCache(imageUrl, view);
		}
		List<View> views = waiting.get(imageUrl);
		if (views != null) {
			if (!openWaitingQueue) {
				views.clear();
			}
			views.add(view);
			return false;
		}
		views = new ArrayList<View>();
		views.add(view);
		waiting.put(imageUrl, views);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				FailedReason reason = null;
				try {
					loaded = load(imageUrl);
				} catch (OutOfMemoryError e) {
					reason = new FailedReason(FailedReason.FailedType.ERROR_OUT_OF_MEMORY, e);
				} catch (Exception e) {
					reason = new FailedReason(FailedReason.FailedType.ERROR_IO, e);
				}
				if (loaded == null && reason == null) {
					reason = new FailedReason(FailedReason.FailedType.ERROR_UNKNOWN, new Exception("not an image: " + imageUrl));
				}
				deliver(imageUrl, loaded, reason);
			}
		});
		return false;
	}

	private Bitmap fromMemory(String imageUrl) {
		Bitmap bitmap = images.get(imageUrl);
		Long time = putTimes.get(imageUrl);
		if (bitmap != null && validTime >= 0 && time != null && System.currentTimeMillis() - time > validTime) {
			images.remove(imageUrl);
			return null;
		}
		return bitmap;
	}

	private Bitmap load(String imageUrl) throws Exception {
		File file = cacheFolder == null || imageUrl == null ? null
				: new File(cacheFolder, Integer.toHexString(imageUrl.hashCode()));
		if (file != null && file.isFile()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(ServerSetting.rewrite(imageUrl)).openConnection();
		connection.setConnectTimeout(httpReadTimeOut);
		connection.setReadTimeout(httpReadTimeOut);
		InputStream in = connection.getInputStream();
		byte[] bytes;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			bytes = body.toByteArray();
		} finally {
			in.close();
			connection.disconnect();
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap != null && file != null && (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		}
		return bitmap;
	}

	private void deliver(final String imageUrl, final Bitmap bitmap, final FailedReason reason) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (bitmap != null) {
					images.put(imageUrl, bitmap);
					putTimes.put(imageUrl, System.currentTimeMillis());
					while (images.size() > maxSize) {
						String eldest = images.keySet().iterator().next();
						images.remove(eldest);
						putTimes.remove(eldest);
					}
				}
				List<View> views = waiting.remove(imageUrl);
				if (listener == null || views == null) {
					return;
				}
				for (View view : views) {
					if (bitmap != null) {
						listener.onGetSuccess(imageUrl, bitmap, view, false);
					} else {
						listener.onGetFailed(imageUrl, null, view, reason);
					}
				}
			}
		});
	}
}
