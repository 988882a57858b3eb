package com.zenvatra.game.xiaohulideyitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

public class UpdateInfoParserTest {
	@Test
	public void getUpdateInfoKeepsTheSevenKeys() throws Exception {
		String xml = "<info><id>7</id><ver>2</ver><delay>3</delay><update>1</update>"
				+ "<msg>hi</msg><down>http://127.0.0.1/a.apk</down><state>0</state>"
				+ "<url>http://127.0.0.1/b.apk</url></info>";
		HashMap<String, String> expected = new HashMap<String, String>();
		String[] pairs = { "id", "7", "ver", "2", "delay", "3", "update", "1",
				"msg", "hi", "down", "http://127.0.0.1/a.apk", "state", "0" };
		for (int i = 0; i < pairs.length; i += 2) {
			expected.put(pairs[i], pairs[i + 1]);
		}
		assertEquals(expected, new UpdateInfoParser().getUpdateInfo(
				new ByteArrayInputStream(xml.getBytes("UTF-8"))));
	}

	@Test
	public void getTrueURLReadsUrlOrGivesNull() throws Exception {
		FileServer server = new FileServer(0, Collections.singletonMap("/true.xml",
				"<res><url>http://127.0.0.1/b.apk</url></res>".getBytes("UTF-8")));
		try {
			UpdateInfoParser parser = new UpdateInfoParser();
			assertEquals("http://127.0.0.1/b.apk", parser.getTrueURL(new URL(server.url("/true.xml"))));
			assertNull(parser.getTrueURL(new URL(server.url("/missing.xml"))));
		} finally {
			server.stop();
		}
	}
}
