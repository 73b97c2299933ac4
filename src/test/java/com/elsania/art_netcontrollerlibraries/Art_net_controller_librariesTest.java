/*
 * Robolectric tests drive the library-copy activity through its opening screen, its low-space
 * screen and a full copy. Each test opens the activity through obre, which fakes the free blocks
 * of external storage before setup, so the activity's space check sees the given count. The copy
 * test runs the main looper by hand while background work posts progress, then recreates the
 * activity to check that the finished state survives.
 */
package com.elsania.art_netcontrollerlibraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

// FET is static: the copy (j3) runs last.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Art_net_controller_librariesTest {

	/**
	 * External storage root; the target is its fixtures_libs folder, and the fake block stats are
	 * registered on it.
	 */
	private final File ext = Environment.getExternalStorageDirectory();

	private ActivityController<Art_net_controller_libraries> obre(int blocsLliures) {
		ShadowStatFs.registerStats(ext, 1000000, blocsLliures, blocsLliures);
		return Robolectric.buildActivity(Art_net_controller_libraries.class).setup();
	}

	private static CharSequence text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText();
	}

	@Test
	public void j1_obrePantalla() {
		// 130*256 available blocks is the smallest count accepted here, since j2 uses one fewer
		// and gets the low-space screen.
		Activity a = obre(130 * 256).get();
		assertEquals(a.getString(R.string.texte_intro), text(a, R.id.textView1).toString());
		assertEquals(a.getString(R.string.texte_inicial) + ext + "/fixtures_libs", text(a, R.id.textView2).toString());
		ProgressBar bar = a.findViewById(R.id.progressBar);
		assertEquals(0, bar.getProgress());
		assertEquals(9141, bar.getMax());
		assertTrue(a.findViewById(R.id.buto).isEnabled());
	}

	@Test
	public void j2_pocEspai() {
		Activity a = obre(130 * 256 - 1).get();
		CharSequence t = text(a, R.id.textView2);
		assertEquals(a.getString(R.string.texte_espai), t.toString());
		// The low-space message carries exactly one style span.
		assertEquals(1, ((Spanned) t).getSpans(0, t.length(), StyleSpan.class).length);
		assertFalse(a.findViewById(R.id.buto).isEnabled());
	}

	@Test
	public void j3_copiaLlibreriesIRecrea() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		ActivityController<Art_net_controller_libraries> c = obre(1000000);
		Activity a = c.get();
		ProgressBar bar = a.findViewById(R.id.progressBar);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// One 120-second deadline is shared by both wait loops, so a stalled copy fails the
		// asserts instead of hanging.
		long fi = System.currentTimeMillis() + 120000;
		File f = new File(ext, "fixtures_libs");
		// With a plain file at the target path, the first run ends in the error text and the
		// button is enabled again.
		f.createNewFile();
		a.findViewById(R.id.buto).performClick();
		// Idling runs the queued main-thread tasks, letting the background result post back.
		while (!a.findViewById(R.id.buto).isEnabled() && System.currentTimeMillis() < fi)
			looper.idle();
		assertEquals(a.getString(R.string.texte_error), text(a, R.id.textView2).toString());
		// After a failed run the orientation lock is released.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
		f.delete();
		a.findViewById(R.id.buto).performClick();
		assertFalse(a.findViewById(R.id.buto).isEnabled());
		// While the copy runs, the button stays disabled and the orientation is locked.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, a.getRequestedOrientation());
		while (bar.getProgress() < 9141 && System.currentTimeMillis() < fi) {
			// If nothing is queued yet, a short sleep lets the background copy post its next
			// update.
			if (looper.isIdle()) {
				Thread.sleep(1);
				continue;
			}
			looper.runOneTask();
			// Intermediate progress, for example 57, must read 57/9141; the values 0 and 9141 are
			// skipped because the text differs then.
			if (bar.getProgress() > 0 && bar.getProgress() < 9141)
				assertEquals(bar.getProgress() + "/9141", text(a, R.id.textView2).toString());
		}
		String fet = a.getString(R.string.texte_final1) + " 9141 " + a.getString(R.string.texte_final2) + ext + "/fixtures_libs";
		assertEquals(fet, text(a, R.id.textView2).toString());
		// One entry per copied library, matching the progress maximum.
		assertEquals(9141, new File(ext, "fixtures_libs").list().length);

		// The finished text, the full bar and the disabled button must survive recreation.
		a = c.recreate().get();
		assertEquals(fet, text(a, R.id.textView2).toString());
		assertEquals(9141, ((ProgressBar) a.findViewById(R.id.progressBar)).getProgress());
		assertFalse(a.findViewById(R.id.buto).isEnabled());
	}
}
