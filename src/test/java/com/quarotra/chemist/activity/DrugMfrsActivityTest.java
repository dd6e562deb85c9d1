/*
 * Robolectric tests for the screen that lists the makers of one drug, reached by searching a
 * symptom and tapping the first drug of the first result group. open taps a row, waits for the
 * started intent, builds the target activity from it and idles the main looper so posted work runs
 * before any assertion. One test follows a maker into its details and reads the labelled blocks in
 * order. Another edits the passed JSON to blank a price and checks the remaining cart buttons. The
 * third checks each maker's picture against the default image.
 */
package com.quarotra.chemist.activity;

import static com.quarotra.chemist.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.TestSupport;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.view.ShoppingBtn;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrugMfrsActivityTest {

	@Before
	public void setUp() {
		// Each test starts from the first-run state that TestSupport sets up.
		TestSupport.firstStart();
	}

	/** Taps a row of a list and opens the screen the answer starts. */
	static <T extends Activity> T open(Activity from, ListView lv, int row, Class<T> screen) {
		// Builds the row view itself rather than using a laid-out child, so the click works even
		// before the list is drawn.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		Intent[] next = new Intent[1];
		// The started intent appears only after the tap is handled, so the test polls for it; the
		// array slot carries it out of the lambda.
		TestSupport.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, next[0]).setup().get();
		// Runs work that the new screen posted during setup, such as filling its list.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The makers of the first drug of the first result group. */
	static DrugMfrsActivity makersOfFirstDrug(String symptom) {
		// Returns the result screen for the symptom; group 0 is its first result group.
		SearchRsultActivity results = TestSupport.searchForZhangSan(symptom);
		ListView lv = (ListView) TestSupport.group(results, 0).findViewById(R.id.drug_lv);
		return open(results, lv, 0, DrugMfrsActivity.class);
	}

	static ListView makers(DrugMfrsActivity activity) {
		return (ListView) activity.findViewById(R.id.drug_mfrs_list);
	}

	static boolean isDefault(ImageView image) {
		// Drawables loaded from the same resource share one ConstantState, so identity with a
		// freshly loaded default means the view still shows the placeholder.
		return image.getDrawable().getConstantState() == image.getResources().getDrawable(R.drawable.drug_img_default)
				.getConstantState();
	}

	@Test
	public void aDrugOpensItsMakersAndAMakerItsDetails() {
		DrugMfrsActivity makers = makersOfFirstDrug("发热");
		// The search leaves its symptom in the static keyWord.
		assertEquals("发热", Mycontants.keyWord);
		assertEquals("对乙酰氨基酚", makers.getIntent().getStringExtra(Mycontants.PASSEDDRUGNAME));
		assertEquals(makers.getString(R.string.shangpin_list), ((TextView) makers.findViewById(R.id.title_tv)).getText().toString());
		ListView lv = makers(makers);
		// Each maker is one row, and the first drug of this search has two makers.
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("对乙酰氨基酚片（康宁）", text(row, R.id.drug_name_tv));
		assertEquals("0.5g×12片/盒", text(row, R.id.drug_packages_tv));
		assertEquals("￥6.50", text(row, R.id.drugprice_tv));
		assertEquals("康宁制药有限公司", text(row, R.id.drug_mader_tv));
		assertTrue(row.findViewById(R.id.buy_btn) instanceof ShoppingBtn);

		// Row 1 is the second maker, so its details (name, 9.80 price, maker) differ from those of
		// row 0.
		DrugInfoActivity info = open(makers, lv, 1, DrugInfoActivity.class);
		assertEquals(info.getString(R.string.druginfo_show), ((TextView) info.findViewById(R.id.title_tv)).getText().toString());
		// LinkedHashMap keeps the order in which blocks were put, so the key list below checks
		// both which blocks appear and their order.
		Map<String, String> blocks = new LinkedHashMap<>();
		LinearLayout content = (LinearLayout) info.findViewById(R.id.druginfo_content_layout);
		for (int i = 0; i < content.getChildCount(); i++) {
			View block = content.getChildAt(i);
			blocks.put(text(block, R.id.drug_detail_title), text(block, R.id.drug_detail_content));
		}
		assertEquals("[名称, 价格, 主要成分, 适应症, 用法用量, 规格, 禁忌, 不良反应, 药物相互作用, 剂型, 贮藏, 包装, 生产企业]",
				blocks.keySet().toString());
		assertEquals("对乙酰氨基酚片（华元）", blocks.get("名称"));
		assertEquals("￥9.80", blocks.get("价格"));
		assertEquals("中度肝功能不全者禁用；重度肝功能不全者禁用。", blocks.get("禁忌"));
		assertEquals("与复方氨酚烷胺合用：两药均含对乙酰氨基酚，合用易致过量而损伤肝脏。", blocks.get("药物相互作用"));
		assertEquals("华元药业有限公司", blocks.get("生产企业"));
		// the picture replaces the default image
		ImageView picture = (ImageView) info.findViewById(R.id.picture_img);
		// The picture arrives asynchronously and replaces the placeholder, so the test polls.
		TestSupport.waitFor(() -> !isDefault(picture));
	}

	@Test
	public void aMakerWithoutPriceLeavesTheOtherCartButtonsWorking() {
		SearchRsultActivity results = TestSupport.searchForZhangSan("发热");
		ListView drugs = (ListView) TestSupport.group(results, 0).findViewById(R.id.drug_lv);
		drugs.performItemClick(drugs.getAdapter().getView(0, null, drugs), 0, 0);
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(results).getNextStartedActivity()) != null);
		// the first maker comes without a price
		next[0].putExtra("passResult", next[0].getStringExtra("passResult").replace("\"6.50\"", "\"\""));
		DrugMfrsActivity makers = Robolectric.buildActivity(DrugMfrsActivity.class, next[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = makers(makers);
		// The priceless maker is tapped first, and that tap must not stop the second maker's
		// button from working.
		lv.getChildAt(0).findViewById(R.id.buy_btn).performClick();
		lv.getChildAt(1).findViewById(R.id.buy_btn).performClick();
		// The animation icon shown after the second tap proves that its add-to-cart ran.
		assertEquals(View.VISIBLE, makers.findViewById(R.id.mfrs_anim_icon).getVisibility());
	}

	@Test
	public void eachMakerShowsItsPictureAndTheDefaultStaysWhereNoneComes() {
		// 氯雷他定：华元 has a picture, 瑞生 has none
		DrugMfrsActivity makers = makersOfFirstDrug("瘙痒");
		ListView lv = makers(makers);
		// getChildAt is used here, so both rows must already be laid out after open idled the
		// looper.
		assertEquals(2, lv.getChildCount());
		ImageView withPicture = (ImageView) lv.getChildAt(0).findViewById(R.id.drug_mfrs_picture);
		ImageView without = (ImageView) lv.getChildAt(1).findViewById(R.id.drug_mfrs_picture);
		TestSupport.waitFor(() -> !isDefault(withPicture));
		// No wait is needed for this row: with no picture to load, the default is expected to
		// stay.
		assertTrue(isDefault(without));
	}
}
