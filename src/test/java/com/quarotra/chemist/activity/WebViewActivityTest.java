/*
 * Robolectric test that WebViewActivity takes its title and local page from the "type" extra.
 * assertPage builds the activity with a type and checks the title and the last URL the WebView
 * loaded, which is the asset page named after the type.
 */
package com.quarotra.chemist.activity;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private void assertPage(String type, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("type", type);
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(title, ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals("file:///android_asset/" + type + ".html", url);
	}

	@Test
	public void operationManualAndTermsOfUseShowTheirLocalPages() {
		assertPage("operation_manual", "使用说明");
		assertPage("terms_of_use", "使用条款");
	}
}
