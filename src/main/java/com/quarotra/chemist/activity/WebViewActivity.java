/*
 * Picks the title from the "type" extra, using the operation manual title on a match and terms of
 * use otherwise, then loads the asset page named after that type.
 */
package com.quarotra.chemist.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.R;
import com.quarotra.chemist.util.UtilService;

/**
 * 显示随应用附带的本地页面：使用说明（type = "operation_manual"）或使用条款（type = "terms_of_use"）。
 */
public class WebViewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle bunlder) {
		super.onCreate(bunlder);
		setContentView(R.layout.webview_layout);
		String type = getIntent().getStringExtra("type");
		int titleId = "operation_manual".equals(type) ? R.string.operation_manual
				: R.string.terms_of_use;
		UtilService.initTitle(this, getString(titleId), null, null);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/" + type + ".html");
	}
}
