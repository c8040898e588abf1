/*
 * Serves UI text from one static key-to-string map shared by the whole process. The static
 * initializer loads the "en" table. Each set call clears the map and refills it from a language
 * code, a key/value array or a ResourceBundle, so T always reads the latest table. T looks up a
 * key and fills the placeholders %1 to %4.
 */
package com.zalrilio.AutoUpdate;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RS{
	private static Logger log = Logger.getLogger("RS");
	private static HashMap map = new HashMap();
	public static String languageCode = "";
	
	static{
		set("en");
	}

	private RS(){
	}

	/**
	 * Only "en", "zh_TW", "zh_GB" and "ja" load a table; any other code is still stored in
	 * languageCode but leaves the map as it was.
	 */
	public static void set(String languageCode ){
		RS.languageCode = languageCode;
		if(languageCode.equals("en")){
			set(ResMsgE.MSGS);
		}
		else if(languageCode.equals("zh_TW")){
			set(ResMsgE_zh_TW.MSGS);
		}
		else if(languageCode.equals("zh_GB")){
			set(ResMsgE_zh_GB.MSGS);
		}		
		else if(languageCode.equals("ja")){
			set(ResMsgE_ja.MSGS);
		}
	}

	public static void set(Object[][] msg ){
		map.clear();
		// Walks the rows from last to first, so when a key repeats, the value from its earliest
		// row is the one kept.
		for(int i = msg.length; i > 0; ){
			i--;
			Object key = msg[i][0];
			Object value = msg[i][1];
			map.put(key, value);
			if(log.isLoggable(Level.FINE)){
				log.fine("Loading "+key+" = "+value);
			}
		}
	}

	public static void set(ResourceBundle res){
		map.clear();
		Enumeration e = res.getKeys();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			String value = res.getString(key);
			if(log.isLoggable(Level.FINE)){
				log.fine("Loading "+key+" = "+value);
			}
			map.put(key, value);
		}
	}

	/**
	 * A missing key is logged at info level and returned as is, so the key text itself appears in
	 * the UI.
	 */
	public static String T(String key){
		String msg = (String)map.get(key);
		if(msg==null){
			log.info("Resource not found, key: '"+key+"'");
			return key;
		}
		return msg;
	}

	public static String T(String key, String param1){
		return T(key, param1, null, null, null);
	}

	public static String T(String key, String param1, String param2){
		return T(key, param1, param2, null, null);
	}

	public static String T(String key, String param1, String param2, String param3){
		return T(key, param1, param2, param3, null);
	}

	/**
	 * Replaces %1 to %4 in that order, each at every place it occurs; a null parameter leaves its
	 * placeholder in the text. With the "en" table, T("Err_Remove_File", "a.jar") gives "Cannot
	 * remove a.jar". Because the steps run one after another, a param1 that contains "%2" is
	 * itself changed by param2.
	 */
	public static String T(String key, String param1, String param2, String param3, String param4){
		String msg = (String)map.get(key);
		if(msg==null){
			log.info("Resource not found, key: '"+key+"'");
			msg = key;
		}
		if(param1!=null){
			msg=msg.replace("%1", param1);
		}
		if(param2!=null){
			msg=msg.replace("%2", param2);
		}
		if(param3!=null){
			msg=msg.replace("%3", param3);
		}
		if(param4!=null){
			msg=msg.replace("%4", param4);
		}
		return msg;
	}

}
