/*
 * Checks UniSend's smiley grid and SmileyParser, TypegifView, CommonListAdapter, QuestionAdapter
 * and TestApk directly under Robolectric, without any backend. Every input is built in the test
 * itself: a GIF through javax.imageio and cursors as MatrixCursor. This lets each expected pixel,
 * text and id be traced from the data.
 */
package com.torvitec;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissingClassesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void smileyFromTheGridBecomesAnImageAndPlainTextStays() {
		UniSend send = Robolectric.buildActivity(UniSend.class,
				new Intent(ctx, UniSend.class).putExtra("sendtype", "feedback")).setup().get();
		GridView grid = send.findViewById(R.id.gridview);
		String[] texts = ctx.getResources().getStringArray(R.array.default_smiley_texts);
		assertEquals(texts.length, grid.getAdapter().getCount());

		// Clicking grid item 1 puts texts[1] into the composer with a single ImageSpan ending at
		// the end of that text, so the whole smiley code is drawn as one image.
		grid.performItemClick(null, 1, 1);
		Spanned text = (Spanned) ((EditText) send.findViewById(R.id.unisend_content)).getText();
		assertEquals(texts[1], text.toString());
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(texts[1].length(), text.getSpanEnd(spans[0]));

		Spanned plain = (Spanned) new SmileyParser(ctx).replace("f001 [f00 plain");
		assertEquals(0, plain.getSpans(0, plain.length(), ImageSpan.class).length);
	}

	@Test
	public void gifDecodesToItsFramesAndSizeAndLoops() throws Exception {
		BufferedImage first = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		// In the first frame, pixel (x, y) is red when x + y is divisible by 3; otherwise it is
		// blue for even x and white for odd x. The second frame is solid green.
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 10; y++)
				first.setRGB(x, y, ((x + y) % 3 == 0) ? 0xff0000 : (x % 2 == 0 ? 0x0000ff : 0xffffff));
		BufferedImage second = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 10; y++)
				second.setRGB(x, y, 0x00ff00);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bos)) {
			writer.setOutput(out);
			// Writing both images into one sequence gives a two-frame GIF.
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(first, null, null), null);
			writer.writeToSequence(new IIOImage(second, null, null), null);
			writer.endWriteSequence();
		}

		TypegifView view = new TypegifView(ctx);
		view.Init();
		view.setPicSrc(new ByteArrayInputStream(bos.toByteArray()), 1.0);
		// Measure specs of 0 are unspecified, so the view reports the GIF's own 20 by 10 size at
		// scale 1.0.
		view.measure(0, 0);
		assertEquals(20, view.getMeasuredWidth());
		assertEquals(10, view.getMeasuredHeight());

		int[] expected = { 0xff0000, 0x00ff00, 0xff0000 };
		// Each draw is expected to show the next frame and wrap after the last, so pixel (0, 0)
		// goes red, green, then red again.
		for (int frame = 0; frame < 3; frame++) {
			Bitmap shown = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(shown));
			assertEquals(0xff000000 | expected[frame], shown.getPixel(0, 0));
			// On the first frame, (2, 0) is blue because 2 is not a multiple of 3 and x is even.
			// (19, 9) is white because 28 is not a multiple of 3 and x is odd.
			if (frame != 1) {
				assertEquals(Color.BLUE, shown.getPixel(2, 0));
				assertEquals(Color.WHITE, shown.getPixel(19, 9));
			}
		}
	}

	@Test
	public void listAdapterBindsColumnsOrKeysAndReturnsRowId() {
		MatrixCursor c = new MatrixCursor(new String[] { "_id", "DatePosted", "Timestamp", "Borrow", "Lend", "Memo" });
		c.addRow(new Object[] { 42, "5-1", "10:00", "5", "0", "签到" });
		c.addRow(new Object[] { 43, "5-2", "11:00", "0", "7", "兑换" });
		// Three columns bind to the same LendType view. Row 1, with Borrow 0 and Lend 7, shows -7
		// and its memo, while row 0, with Borrow 5, shows +5.
		CommonListAdapter adapter = new CommonListAdapter(ctx, R.layout.userlebi_item, c,
				new String[] { "DatePosted", "Timestamp", "Borrow", "Lend", "Memo" },
				new int[] { R.id.publish_date, R.id.publish_time, R.id.LendType, R.id.LendType, R.id.LendType });
		assertEquals(2, adapter.getCount());
		// The item id comes from the cursor's _id column, 43 for the second row.
		assertEquals(43, adapter.getItemId(1));
		View row = adapter.getView(1, null, null);
		assertEquals("5-2", ((TextView) row.findViewById(R.id.publish_date)).getText().toString());
		assertEquals("-7 兑换", ((TextView) row.findViewById(R.id.LendType)).getText().toString());
		assertEquals("+5 签到", ((TextView) adapter.getView(0, null, null).findViewById(R.id.LendType)).getText().toString());

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ssid", "freewifi_a");
		map.put("signal", "-40");
		list.add(map);
		// Over a list of maps, a key the map lacks, connect here, leaves its view empty.
		row = new CommonListAdapter(ctx, R.layout.wifiitem, list, new String[] { "ssid", "connect", "signal" },
				new int[] { R.id.Txt_SSID, R.id.Txt_Status, R.id.Txt_signal }).getView(0, null, null);
		assertEquals("freewifi_a", ((TextView) row.findViewById(R.id.Txt_SSID)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.Txt_Status)).getText().toString());
	}

	private QuestionAdapter question(String single) {
		// Row 0 has one option and row 1 has three. The adapter is built on row 1, so its three
		// options become the adapter's rows.
		MatrixCursor c = new MatrixCursor(new String[] { "_id", "IsSingleOption", "OptionCount", "Option1", "Option2", "Option3" });
		c.addRow(new Object[] { 1, "1", "1", "x", null, null });
		c.addRow(new Object[] { 2, single, "3", "好", "一般", "差" });
		return new QuestionAdapter(ctx, c, 1, "adQuestion");
	}

	@Test
	public void singleAndMultiChoiceQuestions() {
		QuestionAdapter single = question("1");
		assertEquals(3, single.getCount());
		View row = single.getView(1, null, null);
		QuestionAdapter.ViewHolder holder = (QuestionAdapter.ViewHolder) row.getTag();
		assertEquals("一般", ((TextView) row.findViewById(R.id.text_selection)).getText().toString());
		assertEquals(View.VISIBLE, holder.rBtn.getVisibility());
		assertEquals(View.GONE, holder.cBox.getVisibility());

		// isSelected is static and shared by every adapter, and building one resets it. The entry
		// set to true before construction therefore reads false after it, while the one set
		// afterwards shows as a checked box.
		QuestionAdapter.isSelected.put(2, true);
		QuestionAdapter multi = question("0");
		assertFalse(QuestionAdapter.isSelected.get(2));
		QuestionAdapter.isSelected.put(0, true);
		holder = (QuestionAdapter.ViewHolder) multi.getView(0, null, null).getTag();
		assertEquals(View.VISIBLE, holder.cBox.getVisibility());
		assertEquals(View.GONE, holder.rBtn.getVisibility());
		assertTrue(holder.cBox.isChecked());
		assertFalse(((QuestionAdapter.ViewHolder) multi.getView(1, null, null).getTag()).cBox.isChecked());
	}

	@Test
	public void testApkOpensAnActivityByNameAndNeedsAPackageName() {
		TestApk apk = Robolectric.buildActivity(TestApk.class).setup().get();
		Button open = apk.findViewById(R.id.btn_open);
		((EditText) apk.findViewById(R.id.edittext_mainactivity)).setText("com.example.game.Main");
		open.performClick();
		// With only the activity name filled in, nothing starts and a toast asks for both names.
		assertNull(shadowOf(apk).getNextStartedActivity());
		assertEquals("请输入包名和Activity名", ShadowToast.getTextOfLatestToast());

		((EditText) apk.findViewById(R.id.edittext_packagename)).setText("com.example.game");
		open.performClick();
		Intent started = shadowOf(apk).getNextStartedActivity();
		assertEquals("com.example.game", started.getComponent().getPackageName());
		assertEquals("com.example.game.Main", started.getComponent().getClassName());
	}
}
