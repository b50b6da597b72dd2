/*
 * Serializable record of an app download. It holds where to fetch the app, the name and icon shown
 * for the download, and the package name and version code used to tell whether the installed app
 * is current.
 */
package cn.selrilor.sdk.domain;

import java.io.Serializable;

/**
 * The app an ad points to: download url, name, icon, package name and version code.
 */
public class SDK_DownInfo implements Serializable {
	/**
	 * Kept fixed so serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String url;
	private String name;
	private String iconUrl;
	private String packageName;
	/**
	 * PopLayout compares this with the installed package's versionCode; a higher value here means
	 * the installed app is older.
	 */
	private int versionCode;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
