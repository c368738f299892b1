package com.ixrivel.tehui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravofen.R;
import com.ixrivel.tehui.http.HTTP;

import elmevan.system.BaseActivity;
import elmevan.widget.TitleBar;

/**
 * In-app web page: shows the "title" extra in the title bar and loads the "url" extra, with a
 * progress view while a page loads. A link carrying HTTP.HTML5_CLOSE_WINDOW_URL closes the screen.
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
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.contains(HTTP.HTML5_CLOSE_WINDOW_URL)) {
					finish();
					return true;
				}
				return false;
			}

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
		if (url != null) {
			progress.setVisibility(View.VISIBLE);
			browser.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.getLeftImageView())
			finish();
	}

	/**
	 * Back walks the page history first.
	 */
	@Override
	public void onBackPressed() {
		if (browser.canGoBack())
			browser.goBack();
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		browser.destroy();
		super.onDestroy();
	}
}
