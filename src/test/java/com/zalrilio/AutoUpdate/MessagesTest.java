package com.zalrilio.AutoUpdate;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class MessagesTest {
	@After
	public void english() {
		RS.set("en");
	}

	@Test
	public void languageCodesBundlesAndParameters() {
		RS.set("ja");
		assertEquals("\u30d0\u30fc\u30b8\u30e7\u30f3", RS.T("Version"));
		// an unknown code keeps the messages loaded
		RS.set("xx");
		assertEquals("\u30d0\u30fc\u30b8\u30e7\u30f3", RS.T("Version"));

		RS.set(new ResMsg_zh_TW());
		assertEquals("下載檔案 App.jar 失敗", RS.T("Err_Downlaod_File", "App.jar"));
		// a missing key shows itself, with its placeholders filled
		assertEquals("Restart x y", RS.T("Restart %1 %2", "x", "y"));
	}
}
