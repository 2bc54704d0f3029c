/*
 * Contract for a versioned, named item that downloads with Wi-Fi-only and async options, reporting
 * through a FileCache bitmap callback.
 */
package com.selbero.azimov.model;

import android.content.Context;

import app.util.FileCache;

public interface Downloadable {
	public long getVersion();

	public String name();

	public String getTitle();

	public void download(Context context, boolean wifiOnly, boolean async, FileCache.BitmapCallback resultCallback);
}
