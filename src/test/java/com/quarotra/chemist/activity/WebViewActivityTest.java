package com.quarotra.chemist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarotra.chemist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private void assertPage(String type, String title) throws IOException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("type", type);
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(title, ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals("file:///android_asset/" + type + ".html", url);
		try (InputStream in = activity.getAssets().open(type + ".html")) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page.contains("<h3>" + title + "</h3>"));
		}
	}

	@Test
	public void operationManualAndTermsOfUseShowTheirLocalPages() throws IOException {
		assertPage("operation_manual", "使用说明");
		assertPage("terms_of_use", "使用条款");
	}
}
