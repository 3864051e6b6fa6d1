/*
 * Base for the package's requests. It resolves relative URLs against a shared default domain,
 * holds query or form parameters and extra headers, and routes results to optional listeners. For
 * GET, getUrl puts the parameters into the URL; for other methods Volley reads them through
 * getParams. Builder-style setters return this so they can be chained before queueing.
 */
package com.bravalin.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> extends com.android.volley.Request<T>
{
	protected Response.ErrorListener mAltErrorListener;
	protected Response.Listener<T> mListener;
	protected HashMap<String, String> mHeaders = null;
	protected HashMap<String, String> mParams = null;
	private static final String TAG = "Request";
	public final static int RETRY_COUNT = 5;
	public final static int TIMEOUT = 15000;
	/**
	 * Static, so changing it affects URL building for every request built afterwards.
	 */
	protected static String sUrlEncoding = "UTF-8";

	public Request(int method, String url)
	{
		this(method, url, null);
	}

	public Request(int method, String url, Response.ErrorListener listener)
	{
		super(method, (!url.toLowerCase().matches("^https?://.*") ? VolleySingleton.getDefaultDomain() + url : url), listener);
		// mParams is still null at this point, so getUrl returns the plain URL without a query
		// string.
		if (VolleySingleton.isDebugLog()) Log.d(TAG, "url: " + getUrl());
		// Requests to the default domain start with a copy of the shared default parameters, so
		// later changes to those defaults don't reach a request that is already built.
		if (isDefaultDomain()) mParams = new HashMap<>(VolleySingleton.getDefaultParams());
		else mParams = new HashMap<>();
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public Request putHeader(String name, String value)
	{
		if (mHeaders == null) mHeaders = new HashMap<>();
		mHeaders.put(name, value);
		return this;
	}

	public Map<String, String> getHeaders() throws AuthFailureError
	{
		if (mHeaders == null) return super.getHeaders();
		// Headers added with putHeader override base headers that have the same name.
		HashMap<String, String> headers = new HashMap<>(super.getHeaders());
		headers.putAll(mHeaders);
		if (VolleySingleton.isDebugLog()) Log.d(TAG, "Header: " + headers.toString());
		return headers;
	}

	public Request removeHeader(String name)
	{
		if (mHeaders != null) mHeaders.remove(name);
		return this;
	}

	public static void setDefaultDomain(String domain)
	{
		VolleySingleton.setDefaultDomain(domain);
	}

	public boolean isDefaultDomain(String url)
	{
		// The URL is lowercased because setDefaultDomain stores the domain lowercased.
		return url.toLowerCase().startsWith(VolleySingleton.getDefaultDomain());
	}

	public boolean isDefaultDomain()
	{
		return isDefaultDomain(getUrl());
	}

	public String getUrl()
	{
		String url = super.getUrl();
		if (getMethod() == Method.GET && mParams != null && mParams.size() > 0)
		{
			// Example: with parameter k set to "a b", "list" becomes "list?k=a+b" and "list?x=1"
			// becomes "list?x=1&k=a+b"; the order of pairs follows HashMap iteration.
			if (!url.contains("?")) url += "?";
			boolean needsAmpersand = !url.endsWith("?");
			StringBuffer urlBuffer = new StringBuffer(url);
			for (Map.Entry<String, String> entry : mParams.entrySet())
			{
				if (needsAmpersand) urlBuffer.append('&');
				try
				{
					urlBuffer.append(URLEncoder.encode(entry.getKey(), sUrlEncoding));
					urlBuffer.append('=');
					urlBuffer.append(URLEncoder.encode(entry.getValue(), sUrlEncoding));
					needsAmpersand = true;
				} catch (UnsupportedEncodingException e)
				{
					Log.e(TAG, e.getMessage(), e);
				}
			}
			url = urlBuffer.toString();
		}
		return url;
	}

	public Request addParam(String key, String value)
	{
		mParams.put(key, value);
		return this;
	}

	public Request addParams(Map<String, String> params)
	{
		mParams.putAll(params);
		return this;
	}

	public Request setParams(Map<String, String> params)
	{
		mParams = new HashMap<>(params);
		return this;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError
	{
		// Volley builds a form body from these for methods that send one, such as POST; an empty
		// map falls back to Volley's default.
		if (mParams.size() > 0)
		{
			if (VolleySingleton.isDebugLog()) Log.d(TAG, mParams.toString());
			return mParams;
		}

		return super.getParams();
	}

	@Override
	protected void deliverResponse(T response)
	{
		if (mListener != null) mListener.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error)
	{
		// An error listener set with setErrorListener takes the place of the one given to the
		// constructor.
		if (mAltErrorListener == null) super.deliverError(error);
		else mAltErrorListener.onErrorResponse(error);
	}

	public static String getUrlEncoding()
	{
		return sUrlEncoding;
	}

	public static void setUrlEncoding(String urlEncoding)
	{
		sUrlEncoding = urlEncoding;
	}

	public Request setErrorListener(Response.ErrorListener errorListener)
	{
		mAltErrorListener = errorListener;
		return this;
	}

	public Request setListener(Response.Listener listener)
	{
		mListener = listener;
		return this;
	}
}
