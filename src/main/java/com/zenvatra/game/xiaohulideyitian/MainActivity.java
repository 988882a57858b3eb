package com.zenvatra.game.xiaohulideyitian;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final UpDateDownLoad upDateDownLoad = new UpDateDownLoad(this);
		final String updateUrl = getString(R.string.update_url);
		new Thread() {
			public void run() {
				try {
					InputStream is = new URL(updateUrl).openStream();
					HashMap<String, String> info = new UpdateInfoParser()
							.getUpdateInfo(is);
					is.close();
					String down = info.get("down");
					upDateDownLoad.downLoad(down,
							Uri.parse(down).getLastPathSegment(), info.get("msg"));
				} catch (Exception e) {
					Log.e("MainActivity", "error: " + e.getMessage(), e);
				}
			}
		}.start();
	}
}
