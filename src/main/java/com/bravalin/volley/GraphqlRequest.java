/*
 * Sends a request whose body is a fixed GraphQL query, declared as application/graphql, and turns
 * the JSON reply into an object of type T with Gson. The Class or TypeToken given at construction
 * decides how parsing runs. parseNetworkResponse decodes the bytes, parses them and calls the
 * backend listener's beforeLoad, after which Volley hands the result to deliverResponse, which
 * calls onLoad. URL handling, parameters and headers come from the package's Request base class.
 */
package com.bravalin.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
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
import java.nio.charset.StandardCharsets;

public class GraphqlRequest<T> extends Request<T>
{
	/**
	 * Two-step callback: beforeLoad receives the parsed object inside parseNetworkResponse, on
	 * Volley's network thread, and onLoad receives the same object at delivery.
	 */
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
	 * Read only when mClazz is null; it lets T be a generic type, such as a list of some element
	 * type, which a Class cannot express.
	 */
	protected TypeToken<T> mTypeToken;

	public GraphqlRequest(String url, TypeToken<T> typeToken, Response.ErrorListener listener)
	{
		this(Method.POST, url, typeToken, listener);
	}

	public GraphqlRequest(int method, String url, TypeToken<T> typeToken, Response.ErrorListener listener)
	{
		this(method, url, typeToken, listener, null);
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public GraphqlRequest(int method, String url, TypeToken<T> typeToken, Response.ErrorListener listener, Gson gson)
	{
		super(method, url, listener);
		mParser = gson;
		mTypeToken = typeToken;
		// TypeToken constructors use a 20 second timeout with no retries, while the Class
		// constructors keep the base class's 15 second policy.
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Creates a new POST request.
	 * @param url URL to fetch the JSON at
	 * @param clazz Relevant class object, for Gson's reflection
	 */
	public GraphqlRequest(String url, Class<T> clazz)
	{
		this(Method.POST, url, clazz, null, null);
	}

	public GraphqlRequest(String url, Class<T> clazz, Response.ErrorListener listener)
	{
		this(Method.POST, url, clazz, listener, null);
	}

	public GraphqlRequest(int method, String url, Class<T> clazz, Response.ErrorListener listener)
	{
		this(method, url, clazz, listener, null);
	}

	public GraphqlRequest(int method, String url, Class<T> clazz, Gson gson)
	{
		this(method, url, clazz, null, gson);
	}

	public GraphqlRequest(int method, String url, Class<T> clazz, Response.ErrorListener listener, Gson gson)
	{

		super(method, url, listener);
		// mTypeToken stays null on this path, so clazz must not be null or parsing falls through
		// to the token branch and fails.
		mClazz = clazz;
		mParser = gson;
	}

	public static Gson getGson()
	{
		// Listing TRANSIENT and STATIC keeps Gson's default exclusions, because this call replaces
		// them; FINAL adds final fields to the skipped set.
		return new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response)
	{
		if (mParser == null)
		{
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
			if (mBackendListener != null) mBackendListener.beforeLoad(result);
			return Response.success(result,
									   HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | IllegalStateException e)
		{
			// A decoding failure or an IllegalStateException becomes a ParseError, which Volley
			// sends down the error path instead of to onLoad.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response)
	{
		// Replaces the base delivery, so only the backend listener's onLoad gets the result; a
		// listener set with setListener is not called.
		if (mBackendListener != null) mBackendListener.onLoad(response);
	}

	@Override
	public byte[] getBody() throws AuthFailureError{
		try {
			// The body is the same query text on every call, whatever URL or method was given,
			// encoded as UTF-8 to match the charset declared in getBodyContentType.
			return  ("query{getForgetPasswordURL{forgetPasswordAuthorization\n" +
				"forgetPasswordCompleted}}").getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getBodyContentType() {
		return "application/graphql; charset=UTF-8";
	}


	public GraphqlRequest setBackendListener(BackendListener backendListener)
	{
		mBackendListener = backendListener;
		return this;
	}
}
