/*
 * Gives a ListResourceBundle its key/value rows in English, where %1 marks the spot RS.T fills
 * with a value such as a file or server name. RS.set(String) picks ResMsgE for "en", so this table
 * reaches RS only through RS.set(Object[][]) or RS.set(ResourceBundle).
 */
package com.zalrilio.AutoUpdate;

import java.util.ListResourceBundle;

public class ResMsg extends ListResourceBundle{
	/**
	 * RS.T matches keys exactly, spelling included, so callers must write them just as they appear
	 * here.
	 */
	public static final Object[][] MSGS = {
		{ "Cancel","Cancel" },
		{ "Checking for update","Checking for update" },
		{ "Close", "Close" },
		{ "Critical_Update","New Version %1 is available." },
		{ "Download", "Download" },
		{ "Downloading...", "Downloading..." },
		{ "Err_Connet_Server","Cannot connect to server %1" },
		{ "Err_Downlaod_File", "Cannot download %1" },
		{ "Error", "Error" },
		{ "Err_Remove_File","Cannot remove %1" },
		{ "Err_Rename_File", "Cannot rename %1" },
		{ "Err_Server_File_Not_Find", "Cannot find %1 in server" },
		{ "Err_Writing_File","Cannot write to %1" },
		{ "OK", "OK" },
		{ "Update", "Update" },
		{ "Update_Completed", "Update completed, please restart the trading platform." },
		{ "Update_Completed2", "Update completed, please restart \"%1\"" },
		{ "Verify_Fail","Verification fail for %1. Please restart the application to download the file again" },
		{ "Version", "Version" },
	};

	/**
	 * Returns the shared static array itself, not a copy.
	 */
	public Object[][] getContents(){
		return MSGS;
	}
}
