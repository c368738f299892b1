/*
 * Opens a web page inside the app. The title and URL come from intent extras, a WebViewClient
 * shows and hides the progress view around each page load, and the title bar's left image closes
 * the screen.
 */
package com.ixrivel.tehui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravofen.R;

import elmevan.system.BaseActivity;
import elmevan.widget.TitleBar;

/**
 * In-app web page: shows the "title" extra in the title bar and loads the "url" extra, with a
 * progress view while a page loads.
 */
public class WebBrowserActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private WebView browser;
	private View progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.getTitleView().setText(getIntent().getStringExtra(KEY_TITLE));
		titleBar.getLeftImageView().setOnClickListener(this);
		progress = findViewById(R.id.progress);
		browser = (WebView) findViewById(R.id.browser);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		String url = getIntent().getStringExtra(KEY_URL);
		// Without a url the web view stays blank and the progress view keeps the visibility the
		// layout gives it.
		if (url != null) {
			// The progress view is shown at once rather than waiting for onPageStarted.
			progress.setVisibility(View.VISIBLE);
			browser.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.getLeftImageView())
			finish();
	}

	@Override
	protected void onDestroy() {
		// The web view is destroyed before the activity's own teardown and must not be used after
		// this.
		browser.destroy();
		super.onDestroy();
	}
}
