/*
 * Shows a full-screen WebView for the URL passed in the web_url extra, with an optional title from
 * title_id and a banner ad. The special value read_me loads a bundled readme page chosen by locale
 * instead. Other values have spaces and plus signs replaced with %20 and get a WebViewClient that
 * keeps link navigation inside the view and toasts load errors. The adView field is created only
 * when UiHelper.shouldShowAds allows it, and is then paused, resumed and destroyed with the
 * activity.
 */
package com.dalviren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import helpers.UiHelper;

public class to_web_activity extends Activity {
	private AdView adView = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// full-screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.awebview);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Intent intent = getIntent();
		final String web_url = intent.getStringExtra("web_url");
		// Without a URL the activity closes before any view is wired up.
		if (web_url == null) {
			finish();
			return;
		}

		//  back
		ImageView ivBtn = findViewById(R.id.ivBack2Main);
		ivBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ivBtn = findViewById(R.id.ivBack2Main1);
		ivBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvName = findViewById(R.id.ItemName); 
		// title_id holds a string resource id; 0 means none, so the layout's own text stays.
		int iTitle = intent.getIntExtra("title_id", 0);
		if (iTitle != 0) {
			String sSet = getString(iTitle);
			if (sSet != null)
				tvName.setText(sSet);
		}

		String sUrl = web_url;
		// 1 means zh-CN, 2 any other zh locale and 3 everything else; the value only picks the
		// readme file.
		int language = 3;
		if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
			if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
				language = 1;
			} else {
				language = 2;
			}
		}
		if (web_url.equals("read_me")) {
			// Read me, don't convert the URL

			if (language == 1) {
				sUrl = "file:///android_asset/readme_cn.htm";
			} else if (language == 2) {
				sUrl = "file:///android_asset/readme_tw.htm";
			} else {
				sUrl = "file:///android_asset/readme_en.htm";
			}
			tvName.setText(R.string.read_me);
		} else { // Reformat web URL
			// e.g. "a b+c" becomes "a%20b%20c".
			sUrl = sUrl.replaceAll("[ +]", "%20");
		}

		WebView web_view = findViewById(R.id.webView1);
		if (web_view != null) {
			try {
				web_view.getSettings()
						.setJavaScriptEnabled(true);
				// The bundled readme keeps the WebView's default client; only outside pages get
				// the error toast and in-view navigation.
				if (!web_url.equals("read_me")) {
					web_view.setWebViewClient(new WebViewClient() {
						public void onReceivedError(WebView view, int errorCode,
													String description, String failingUrl) {
							Toast.makeText(to_web_activity.this, "Oh no! " + description,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// if `shouldOverrideUrlLoading` return false
							/// then the WebView will continue with loading the page the URL
							view.loadUrl(url);

							// Loading the URL here and returning true keeps followed links inside
							// this WebView.
							return true;
						}
					});
				}
				web_view.loadUrl(sUrl);
				web_view.getSettings().setBuiltInZoomControls(true);
			} catch (Exception ignored) {
				Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
			}
		}

		// Any exception while setting up the banner is swallowed, leaving the page usable without
		// an ad.
		try {
			LinearLayout adLayout = findViewById(R.id.linearLayoutAdmob);
			// When ads are off, the layout is hidden and adView stays null, so the lifecycle
			// methods below skip it.
			if (!UiHelper.shouldShowAds(this)) {
				adLayout.setVisibility(View.GONE);
			} else {
				adView = new AdView(this);
			}
			if (adView != null && adLayout != null) {
				adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				adView.setAdSize(AdSize.BANNER);
				adLayout.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onDestroy() {
		// The ad view is destroyed and dropped before the superclass tears the activity down.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
