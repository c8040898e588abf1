/*
 * Holds one updatable application's name, its local and server code base strings, a local and a
 * server VersionNo, and a need-update flag fixed at construction. Only the two versions can change
 * afterwards, through setLocalVersionNo and setServerVersionNo. Equality and hashing depend on the
 * name alone.
 */
package com.zalrilio.AutoUpdate;

public class AppObject {
	private String appName;
	private String localCodeBase;
	private String serverCodeBase;
	private VersionNo localVersion;
	private VersionNo serverVersion;
	private boolean needUpdate;

	/**
	 * needUpdate is stored exactly as passed in; nothing here compares localVersion with
	 * serverVersion to work it out.
	 */
	public AppObject(String appName, String localCodeBase,
			String serverCodeBase, String appLocalVersion, boolean needUpdate) {
		this.appName = appName;
		this.localCodeBase = localCodeBase;
		this.serverCodeBase = serverCodeBase;
		this.localVersion = new VersionNo(appLocalVersion);
		this.serverVersion = new VersionNo(appLocalVersion);
		this.needUpdate=needUpdate;
	}
	
	/** returns the name of this application
	 * 
	 * @return
	 */
	public String getAppName(){
		return appName;
	}
	
	/** returns the local codebase of this application
	 * 
	 * @return
	 */
	public String getLocalCodeBase(){
		return localCodeBase;
	}

	/** returns the server codebase of this application
	 * 
	 * @return
	 */
	public String getServerCodeBase(){
		return serverCodeBase;
	}

	/** returns this application local version
	 * 
	 * @return
	 */
	public VersionNo getLocalVersion(){
		return localVersion;
	}
	
	/** returns this application server version
	 * 
	 * @return
	 */
	public VersionNo getServerVersion(){
		return serverVersion;
	}
	
	public boolean needUpdate(){
		return needUpdate;
	}
	
	public void setLocalVersionNo(VersionNo versionNo){
		localVersion = versionNo;
	}
	
	public void setServerVersionNo(VersionNo versionNo){
		serverVersion = versionNo;
	}
	
	/**
	 * Builds the name, then " version ", then localVersion.toString(), so localVersion must not be
	 * null when this is called, for example after setLocalVersionNo(null).
	 */
	public String toString(){
		return new StringBuffer().append(appName).append(" version ").append(localVersion.toString()).toString();
	}

	/**
	 * Two objects with the same appName are equal even when their versions or flags differ, so a
	 * set or map keyed on AppObject keeps one entry per application name.
	 */
	public boolean equals(Object obj){
		if(this==obj){
			return true;
		}
		if(obj instanceof AppObject){
			String otherName = ((AppObject)obj).getAppName();
			return appName==null ? otherName==null : appName.equals(otherName);
		}
		return false;
	}
	
	public int hashCode(){
		return appName.hashCode();
	}
}
