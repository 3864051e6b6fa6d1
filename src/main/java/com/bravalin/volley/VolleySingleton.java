/*
 * Holds one shared Volley request queue and image loader per process, plus static defaults that
 * Request reads: the base domain for relative URLs, the default parameters and the debug logging
 * switch. getInstance creates the instance on its first call. Requests then start by being added
 * to its queue.
 */
package com.bravalin.volley;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

public class VolleySingleton
{
	private static final String TAG = "VCom";
	private static VolleySingleton mInstance;
	private RequestQueue mRequestQueue;
	public ImageLoader mImageLoader;
	private ImageLoader.ImageCache mImageCache;

	protected static String sDefaultDomain = "";
	protected static HashMap<String, String> sDefaultHeaders = new HashMap<>();
	protected static HashMap<String, String> sDefaultParams = new HashMap<>();
	protected static boolean sIsDebugLog = false;

	private VolleySingleton(Context context)
	{
		mRequestQueue = Volley.newRequestQueue(context);
		mImageCache =  new ImageLoader.ImageCache()
		{
			// androidx LruCache counts each entry as size one unless sizeOf is overridden, so this
			// holds at most 20 bitmaps and drops the least recently used.
			public final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

			public void putBitmap(String url, Bitmap bitmap)
			{
				mCache.put(url, bitmap);
			}

			public Bitmap getBitmap(String url)
			{
				return mCache.get(url);
			}
		};
		mImageLoader = new ImageLoader(mRequestQueue, mImageCache);
	}

	public static VolleySingleton getInstance(Context context)
	{
		// Only the first call's context is used; later calls return the existing instance.
		if (mInstance == null)
		{
			mInstance = new VolleySingleton(context);
		}
		return mInstance;
	}

	public Bitmap getImageCacheBitmap(String url)
	{
		return mImageCache.getBitmap(url);
	}

	public void putImageCacheBitmap(String url, Bitmap bitmap)
	{
		mImageCache.putBitmap(url, bitmap);
	}

	public static void setDefaultDomain(String domain)
	{
		// Stored lowercased so that Request's lowercase prefix check matches regardless of letter
		// case.
		sDefaultDomain = domain.toLowerCase();
	}

	public void putDefaultParam(String key, String value)
	{
		// An instance method, but it writes the static map, so it changes the defaults for all
		// later requests to the default domain.
		sDefaultParams.put(key, value);
	}

	public void removeDefaultParam(String key)
	{
		sDefaultParams.remove(key);
	}

	public void addQueue(Request request)
	{
		getRequestQueue().add(request);
	}
	public void addQueue(JsonObjectRequest request)
	{
		getRequestQueue().add(request);
	}
	public void addGraphqlQueue(Request request)
	{
		getRequestQueue().add(request);
	}

	public static String getDefaultDomain()
	{
		return sDefaultDomain;
	}

	public static HashMap<String, String> getDefaultParams()
	{
		// Returns the live map; Request copies it for each request.
		return sDefaultParams;
	}

	public static boolean isDebugLog()
	{
		return sIsDebugLog;
	}

	public static void setIsDebugLog(boolean isDebugLog)
	{
		sIsDebugLog = isDebugLog;
	}

	public HashMap<String, String> getDefaultHeaders()
	{
		return sDefaultHeaders;
	}

	public ImageLoader getImageLoader()
	{
		return mImageLoader;
	}

	public RequestQueue getRequestQueue()
	{
		return mRequestQueue;
	}

	public void setDefaultHeaders(HashMap<String, String> defaultHeaders)
	{
		sDefaultHeaders = defaultHeaders;
	}
}
