/*
 * Shows a web page passed in the launching intent's "extra_url" extra inside a zoomable WebView
 * with JavaScript on. Before loading, it fills the "[username]", "[password]" and "[deviceid]"
 * placeholders in the URL. If the extra is missing, it shows an error toast and closes. The
 * on-screen back button and the system back key both go through reachMainPage.
 */
package com.galtetia.vcom.activity.web;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.WeComActivity;
import com.galtetia.vcom.sharedpref.SharedPref;

public class NotificationInAppActivity extends WeComActivity
{
	private Button btnBack;
	private WebView wvContent;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getString yields null when the extra is absent, which the check further down handles.
		String strUrl = getIntent().getExtras().getString("extra_url");

		btnBack = findViewById(R.id.btn_back);

		//Set WebView
		wvContent = findViewById(R.id.wvContent);

		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to an external browser.
		wvContent.setWebViewClient(new WebViewClient());
		wvContent.getSettings().setJavaScriptEnabled(true);

		// Wide viewport plus overview mode lay the page out at its full width and zoom out to fit
		// the screen.
		wvContent.getSettings().setUseWideViewPort(true);
		wvContent.getSettings().setLoadWithOverviewMode(true);
		wvContent.getSettings().setSupportZoom(true);
		wvContent.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays active while the on-screen zoom buttons are hidden.
		wvContent.getSettings().setDisplayZoomControls(false);

		//set listener on btnBack
		btnBack.setOnClickListener(this);

		if (strUrl == null)
		{
			Toast.makeText(NotificationInAppActivity.this, R.string.loading_err, Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			// Defaults to an empty string when no device id has been stored, so the placeholder is
			// then removed.
			String deviceId = SharedPref.getInstance(this).getValue("DeviceId", "");
			// The user's name and password go to the company's server only, encoded.
			boolean isOwnServer = strUrl.startsWith(BASE_URL);
			// For any other host, the credential placeholders become empty strings, e.g.
			// "?u=[username]" turns into "?u=".
			strUrl = strUrl.replace("[username]", isOwnServer ? Uri.encode(loginUsername) : "");
			strUrl = strUrl.replace("[password]", isOwnServer ? Uri.encode(loginPassword) : "");
			// The device id is filled in for every host, e.g. "a b" becomes "a%20b".
			strUrl = strUrl.replace("[deviceid]", Uri.encode(deviceId));
			wvContent.loadUrl(strUrl);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_back)
		{
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed()
	{
		this.reachMainPage();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_forget_pw;
	}
}
