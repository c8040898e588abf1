/*
 * Holds the table that RS.set("zh_TW") loads into RS's map. It has the same keys as ResMsgE, with
 * values written as Unicode escapes. Because RS clears the map before loading, a key missing here
 * shows as the key text, not as the ResMsgE value.
 */
package com.zalrilio.AutoUpdate;

import java.util.ListResourceBundle;

public class ResMsgE_zh_TW extends ListResourceBundle {
	/**
	 * For several keys, such as Err_Downlaod_File and Verify_Fail, %1 sits in the middle of the
	 * text rather than at the end as in ResMsgE, so parameters must go through RS.T and not be
	 * appended.
	 */
	public static final Object[][] MSGS = {
		{ "Cancel","\u53d6\u6d88" },
		{ "Checking for update","\u6b63\u5728\u6aa2\u67e5\u66f4\u65b0\u5143\u4ef6" },
		{ "Close", "\u95dc\u9589" },
		{ "Critical_Update","\u8acb\u4e0b\u8f09\u6700\u65b0\u7248\u672c %1" },
		{ "Download", "\u4e0b\u8f09" },
		{ "Downloading...", "\u4e0b\u8f09\u4e2d..." },
		{ "Err_Connet_Server","\u9023\u63a5\u7cfb\u7d71\u4f3a\u670d\u5668\u5931\u6557 %1" },
		{ "Err_Downlaod_File", "\u4e0b\u8f09\u6a94\u6848 %1 \u5931\u6557" },
		{ "Error", "\u932f\u8aa4" },
		{ "Err_Remove_File","\u79fb\u9664\u6a94\u6848 %1 \u5931\u6557" },
		{ "Err_Rename_File", "\u91cd\u65b0\u547d\u540d\u6a94\u6848 %1 \u5931\u6557" },
		{ "Err_Server_File_Not_Find", "\u4f3a\u670d\u5668\u7f3a\u5c11\u4e86\u6a94\u6848 %1" },
		{ "Err_Writing_File","\u5beb\u5165\u6a94\u6848 %1 \u5931\u6557" },
		{ "OK", "\u78ba\u5b9a" },
		{ "Update", "\u66f4\u65b0" },
		{ "Update_Completed", "\u66f4\u65b0\u5b8c\u6210\uff0c\u8acb\u91cd\u65b0\u5553\u52d5\u4ea4\u6613\u5e73\u53f0\u3002" },
		{ "Update_Completed2", "\u66f4\u65b0\u5b8c\u6210\uff0c\u8acb\u91cd\u65b0\u5553\u52d5\"%1\"\u3002" },
		{ "Verify_Fail","\u6a94\u6848 %1 \u9a57\u8b49\u5931\u6557\uff0c\u8acb\u91cd\u65b0\u5553\u52d5\u7a0b\u5f0f\u518d\u8a66\u4e00\u6b21" },
		{ "Version", "\u7248\u672c" },
	};

	/**
	 * Returns the shared static array itself, not a copy.
	 */
	public Object[][] getContents(){
		return MSGS;
	}
}
