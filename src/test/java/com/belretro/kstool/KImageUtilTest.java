/*
 * Tests KImageUtil's file cache and download queue, KImageView's aspect-ratio sizing and
 * SafeList's clipped lookups. ServerRule gives each test a fresh temporary folder used as the
 * cache directory and serves sample data on port 80. URL points at a host the test treats as
 * unreachable, so any image loaded for it must come from the cache.
 */
package com.belretro.kstool;

import static com.belretro.kwfbike.ServerRule.app;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View.MeasureSpec;

import com.belretro.kwfbike.ServerRule;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KImageUtilTest {

	private static final String URL = "http://127.0.0.1:1/wfbike/ads/img/a.png?id=1";

	@Rule
	public ServerRule server = new ServerRule();

	private String dir() throws Exception {
		// Ends with a separator, the same form getAdsCacheDir returns.
		return server.newFolder().getPath() + File.separator;
	}

	/** A cached url loads from the file cache while its host is unreachable; an uncached one fails. */
	@Test
	public void cachedImageLoadsWithoutNetwork() throws Exception {
		String dir = dir();
		// The second instance has no memory of the first, so the width check proves the bitmap was
		// written to and read from the file.
		assertTrue(new KImageUtil().cacheImg(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), dir, URL));
		assertEquals(20, new KImageUtil(dir).loadImage(URL).getWidth());
		KImageUtil u = new KImageUtil(dir);
		assertTrue(u.loadImageFromUrl(URL));
		assertEquals(10, u.loadImage(URL).getHeight());
		// Appending "2" gives an uncached URL on the same host, so both loading paths fail.
		assertFalse(u.loadImageFromUrl(URL + "2"));
		assertNull(u.loadImage(URL + "2"));
	}

	@Test
	public void emptyCacheFileIsDeletedMiss() throws Exception {
		String dir = dir();
		// An empty file at the cached path must count as a miss, and reading it removes the file.
		File f = new File(KImageUtil.getCachedImgPath(dir, URL));
		assertTrue(f.createNewFile());
		assertNull(new KImageUtil(dir).getCachedImgBitmap(dir, URL));
		assertFalse(f.exists());
	}

	@Test
	public void uncachedTaskDownloadsToListener() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The listener counts the latch down when the task finishes on another thread; the test
		// waits up to 10 s.
		KLoadImageInfo info = new KLoadImageInfo("http://images.example/wfbike/station_12.png", i -> done.countDown());
		new KImageUtil(dir()).addTask(info);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertTrue(info.getBmp().getWidth() > 0);
	}

	@Test
	public void imageViewKeepsRatio() {
		KImageView v = new KImageView(app());
		v.setImageBitmapWidthAjust(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		// A 200×100 bitmap at an exact width of 480 gets height 480 × 100 / 200 = 240.
		v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(240, v.getMeasuredHeight());
		v = new KImageView(app());
		v.setImageBitmapWidthAjustFixHeight(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		// At an exact height of 150 the width becomes 150 × 200 / 100 = 300.
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY));
		assertEquals(300, v.getMeasuredWidth());
	}

	@Test
	public void safeListClipsAndFinds() {
		SafeList<String> l = new SafeList<>();
		for (String s : "a b c".split(" ")) {
			l.add(s);
		}
		// Out-of-range indexes give null instead of throwing.
		assertNull(l.get(3));
		assertNull(l.get(-1));
		assertEquals(2, l.find("c"));
		assertEquals(-1, l.find("d"));
		// An end of 9 past the size is clipped to 3, giving [b, c]; the one-argument form runs to
		// the end.
		assertEquals("[b, c]", l.getSubList(1, 9).getMyList().toString());
		assertEquals("[b]", l.getSubList(1, 2).getMyList().toString());
		assertEquals("[c]", l.getSubList(2).getMyList().toString());
	}
}
