/*
 * Supplies Traditional Chinese texts for the auto-update messages as a ListResourceBundle, mapping
 * fixed English keys to translated strings. ResourceBundle lookup reads the pairs through
 * getContents; the %1 in several texts is not filled here.
 */
package com.zalrilio.AutoUpdate;

import java.util.ListResourceBundle;

public class ResMsg_zh_TW extends ListResourceBundle
{
    /**
     * Each row is a {key, text} pair; the key is what lookups are made with, so renaming a key
     * breaks any lookup using the old one.
     */
    public static final Object[][] MSGS = {
      {"Cancel",                   "取消"},
      {"Checking for update",      "正在檢查更新元件"},
      {"Close",                    "關閉"},
      {"Critical_Update",          "請下載最新版本 %1"},
      {"Download",                 "下載"},
      {"Downloading...",           "下載中..."},
      {"Err_Connet_Server",        "連接系統伺服器失敗 %1"},
      {"Err_Downlaod_File",        "下載檔案 %1 失敗"},
      {"Error",                    "錯誤"},
      {"Err_Remove_File",          "移除檔案 %1 失敗"},
      {"Err_Rename_File",          "重新命名檔案 %1 失敗"},
      {"Err_Server_File_Not_Find", "伺服器缺少了檔案 %1"},
      {"Err_Writing_File",         "寫入檔案 %1 失敗"},
      {"OK",                       "確定"},
      {"Update",                   "更新"},
      {"Update_Completed",         "更新完成，請重新啓動交易平台。"},
      {"Update_Completed2",        "更新完成，請重新啓動\"%1\"。"},
      {"Verify_Fail",              "檔案 %1 驗證失敗，請重新啓動程式再試一次"},
      {"Version",                  "版本"},
    };


    /* (non-Javadoc)
     * @see java.util.ListResourceBundle#getContents()
     */
    public Object[][] getContents() {
        // Returns the public MSGS array itself rather than a copy.
        return MSGS;
    }
}
