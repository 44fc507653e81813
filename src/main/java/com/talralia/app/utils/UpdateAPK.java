package com.talralia.app.utils;

import android.content.Context;

import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ElneraSDKInterface;

/**
 * The app's version check. The SDK's updater asks the platform for a newer version, offers it and
 * downloads it; this records in "isLatestVersion" whether a newer version is on offer (the settings
 * screen then offers the update again).
 */
public class UpdateAPK implements ElneraSDKInterface {

	private final Context context;

	public UpdateAPK(Context context) {
		this.context = context;
	}

	public void checkVersion() {
		// Set to true before each check. Only versionReqFinish sets it to false, so it stays true
		// while the updater runs or when it ends in a download.
		SystemSettings.setPref(context, "isLatestVersion", true);
		ElneraSDK.updateVersion(context, "", this);
	}

	/** The updater ends without a download: nothing newer, or the offer was turned down. */
	@Override
	public void versionReqFinish() {
		SystemSettings.setPref(context, "isLatestVersion", false);
	}

	/**
	 * The version check uses none of the remaining SDK callbacks, so they do nothing.
	 */
	@Override
	public void loginFinish(Boolean result, String passId, String name, String token) {
	}

	@Override
	public void payFinish() {
	}

	@Override
	public void animationFinish() {
	}

	@Override
	public void webviewFinish() {
	}

	@Override
	public void exitGameCancel() {
	}

	@Override
	public void exitGameFinish() {
	}

	@Override
	public void loginOutFinish() {
	}

	@Override
	public void backToGame() {
	}
}
