/*
 * Describes a provider by name and icon, plus three strings for reaching its app: a general open
 * link, an Android open link and an Android download link. All five are plain string properties
 * with no checks.
 */
package com.jalvitix.carcar.webservice.model;

import java.io.Serializable;

/**
 * A car service provider and how to open or install its app.
 */
public class CarProvider implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String icon;
	private String open_url;
	private String android_open_url;
	private String android_download_url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getOpen_url() {
		return open_url;
	}

	public void setOpen_url(String open_url) {
		this.open_url = open_url;
	}

	public String getAndroid_open_url() {
		return android_open_url;
	}

	public void setAndroid_open_url(String android_open_url) {
		this.android_open_url = android_open_url;
	}

	public String getAndroid_download_url() {
		return android_download_url;
	}

	public void setAndroid_download_url(String android_download_url) {
		this.android_download_url = android_download_url;
	}
}
