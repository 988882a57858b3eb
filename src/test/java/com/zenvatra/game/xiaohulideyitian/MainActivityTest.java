package com.zenvatra.game.xiaohulideyitian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startOffersTheUpdate() throws Exception {
		URL updateUrl = new URL(RuntimeEnvironment.getApplication().getString(R.string.update_url));
		Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
		files.put("/game.apk", new byte[3000]);
		FileServer server = new FileServer(updateUrl.getPort(), files);
		files.put(updateUrl.getPath(), ("<info><msg>New game</msg><down>" + server.url("/game.apk")
				+ "</down></info>").getBytes("UTF-8"));
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			AlertDialog dialog = UpDateDownLoadTest.awaitDialog();
			assertEquals("New game", shadowOf(dialog).getTitle());
			UpDateDownLoadTest.assertPlayOpensInstaller(dialog,
					new File(Environment.getExternalStorageDirectory(), "FlashGameBox/game.apk"));
		} finally {
			server.stop();
		}
	}
}
