/*
 * Holds the English table that RS loads in its static initializer and again on each RS.set("en").
 * Each row pairs a key with its text, and %1 marks the spot RS.T fills with a parameter.
 */
package com.zalrilio.AutoUpdate;

import java.util.ListResourceBundle;

public class ResMsgE extends ListResourceBundle{
	/**
	 * RS.T shows the key itself for any key missing here, so every key passed to RS.T under "en"
	 * needs its own row.
	 */
	public static final Object[][] MSGS = {
		/* UPDATE */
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
	 * Hands ListResourceBundle the same array that RS.set(Object[][]) reads.
	 */
	public Object[][] getContents(){
		return MSGS;
	}
}
