package com.zenvatra.game.xiaohulideyitian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpDateDownLoadTest {
	private final byte[] apk = new byte[5000];
	private FileServer server;
	private Activity activity;
	private File file;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		server = new FileServer(0, Collections.singletonMap("/game.apk", apk));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		file = new File(Environment.getExternalStorageDirectory(), "FlashGameBox/game.apk");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downLoadResumesTmpThenOpensInstaller() throws Exception {
		file.getParentFile().mkdir();
		FileOutputStream tmp = new FileOutputStream(file.getPath() + ".tmp");
		tmp.write(apk, 0, 2000);
		tmp.close();
		new UpDateDownLoad(activity).downLoad(server.url("/game.apk"), "game.apk");
		Intent intent = null;
		for (int i = 0; i < 200 && intent == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(Arrays.asList("/game.apk bytes=2000-"), server.requests);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertInstaller(intent, file);
	}

	@Test
	public void pushedGameDownloadsOnlyOnceThenAsks() throws Exception {
		new UpDateDownLoad(activity).downLoad(server.url("/game.apk"), "game.apk", "New game");
		AlertDialog dialog = awaitDialog();
		assertEquals("New game", shadowOf(dialog).getTitle());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertPlayOpensInstaller(dialog, file);

		server.requests.clear();
		new UpDateDownLoad(activity).downLoad(server.url("/game.apk"), "game.apk", "Again");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.emptyList(), server.requests);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	static AlertDialog awaitDialog() throws InterruptedException {
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void assertPlayOpensInstaller(AlertDialog dialog, File file) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertInstaller(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), file);
	}

	private static void assertInstaller(Intent intent, File file) {
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Uri.fromFile(file), intent.getData());
	}
}
