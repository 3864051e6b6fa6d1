/*
 * Fetches JSON, by GET unless a method is given, and parses it into T with Gson, using either a
 * Class or a TypeToken set at construction. parseNetworkResponse decodes the body by the response
 * charset, parses it, hands the object to the backend listener's beforeLoad and returns it with
 * cache headers. deliverResponse later passes it to onLoad. Parameters, headers and the URL come
 * from the package's Request base class.
 */
package com.bravalin.volley;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;

public class GsonRequest<T> extends Request<T>
{
	public interface BackendListener<T>
	{
		void beforeLoad(T response);

		void onLoad(T response);
	}

	private static final String TAG = "GsonRequest";

	private static final int TIMEOUT = 20000;
	protected Class<T> mClazz;// estableciendo la clase a deserealizar
	protected Gson mParser;
	protected BackendListener mBackendListener = null;
	/**
	 * Read only when mClazz is null; it carries generic types, such as a List of some element
	 * type, that a Class cannot express.
	 */
	protected TypeToken<T> mTypeToken;

	public GsonRequest(String url, TypeToken<T> typeToken)
	{
		this(Method.GET, url, typeToken, null);
	}

	public GsonRequest(String url, TypeToken<T> typeToken, Gson gson)
	{
		this(Method.GET, url, typeToken, null, gson);
	}

	public GsonRequest(String url, TypeToken<T> typeToken, Response.ErrorListener listener)
	{
		this(Method.GET, url, typeToken, listener);
	}

	public GsonRequest(int method, String url, TypeToken<T> typeToken, Response.ErrorListener listener)
	{
		this(method, url, typeToken, listener, null);
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public GsonRequest(int method, String url, TypeToken<T> typeToken, Response.ErrorListener listener, Gson gson)
	{
		super(method, url, listener);
		mParser = gson;
		mTypeToken = typeToken;
		// TypeToken constructors give 20 seconds and no retries; Class constructors keep the 15
		// second base policy.
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Creates a new GET request.
	 * @param url URL to fetch the JSON at
	 * @param clazz Relevant class object, for Gson's reflection
	 */
	public GsonRequest(String url, Class<T> clazz)
	{
		this(Method.GET, url, clazz, null, null);
	}

	public GsonRequest(String url, Class<T> clazz, Response.ErrorListener listener)
	{
		this(Method.GET, url, clazz, listener, null);
	}

	public GsonRequest(int method, String url, Class<T> clazz, Response.ErrorListener listener)
	{
		this(method, url, clazz, listener, null);
	}

	public GsonRequest(int method, String url, Class<T> clazz, Gson gson)
	{
		this(method, url, clazz, null, gson);
	}

	public GsonRequest(int method, String url, Class<T> clazz, Response.ErrorListener listener, Gson gson)
	{

		super(method, url, listener);
		// No TypeToken is set here, so clazz must be non-null for parsing to succeed.
		mClazz = clazz;
		mParser = gson;
	}

	public static Gson getGson()
	{
		return new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response)
	{
		if (mParser == null)
		{
			// When no Gson was passed in, the parser from getGson is built on the first parse and
			// kept for the rest of this request's life.
			mParser = getGson();
		}
		try
		{
			String json = new String(
				response.data, HttpHeaderParser.parseCharset(response.headers));
			if (VolleySingleton.isDebugLog()) Log.d(TAG, "JSON Response: " + json);
			T result;
			if (mClazz != null)
			{
				result = mParser.fromJson(json, mClazz);
			} else
			{
				result = mParser.fromJson(json, mTypeToken.getType());
			}
			// beforeLoad runs here, on Volley's network thread, so any work placed in it finishes
			// before the result is delivered.
			if (mBackendListener != null) mBackendListener.beforeLoad(result);
			return Response.success(result,
									   HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | IllegalStateException e)
		{
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response)
	{
		// Replaces the base delivery, so a listener set with setListener gets nothing for this
		// type; only onLoad is called.
		if (mBackendListener != null) mBackendListener.onLoad(response);
	}

	public GsonRequest setBackendListener(BackendListener backendListener)
	{
		mBackendListener = backendListener;
		// Returns this so that setup can be chained before the request is queued.
		return this;
	}
}
