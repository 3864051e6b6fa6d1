/*
 * Fetches a response as plain text, decoded with the charset from the response headers, with a 60
 * second timeout and no retries. The decoded string goes to the backend listener's beforeLoad
 * during parsing and to its onLoad at delivery.
 */
package com.bravalin.volley;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class TextRequest extends Request<Object>
{
	public interface BackendListener
	{
		void beforeLoad(String string);

		void onLoad(String string);
	}

	private static final String TAG = "TextRequest";
	private static final int TIMEOUT = 60000;
	private BackendListener backendListener = null;

	public TextRequest(String url)
	{
		this(Method.GET, url, null);
	}

	public TextRequest(int method, String url)
	{
		this(method, url, null);
	}

	public TextRequest(int method, String url, Response.ErrorListener listener)
	{
		super(method, url, listener);
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	protected Response<Object> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			String text = new String(
				response.data,
				HttpHeaderParser.parseCharset(response.headers));
			if (VolleySingleton.isDebugLog()) Log.d(TAG, text);
			// Runs on Volley's network thread, before delivery.
			if (backendListener != null) backendListener.beforeLoad(text);
			return Response.success(
				text,
				HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e)
		{
			Log.e(TAG, e.getMessage(), e);
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(Object response)
	{
		// The result is typed Object, so the instanceof check guards the cast; a listener set with
		// setListener is not called, because this replaces the base delivery.
		if (backendListener != null && response instanceof String) backendListener.onLoad((String) response);
	}

	public void setBackendListener(BackendListener backendListener)
	{
		this.backendListener = backendListener;
	}
}
