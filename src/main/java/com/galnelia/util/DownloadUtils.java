/*
 * Builder front end that collects download settings and starts DownloadService with them as intent
 * extras. builder() binds the context from AppUtils. setUri and setSubPath take the file name from
 * the URI's last path segment when no sub-path has been given, and the notification setters choose
 * the title, description and visibility. build copies the builder's fields into a DownloadUtils
 * whose startDownload sends the intent, or does nothing when the context is null.
 */
package com.galnelia.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * 
 * 类名称：DownloadUtils
 */
public class DownloadUtils {
	public static DownloadServiceUtilsBuilder builder() {
		// The context is read when this is called, so AppUtils must hold one first; otherwise
		// startDownload later does nothing.
		return new DownloadServiceUtilsBuilder(AppUtils.getAppContext());
	}
	
    private Context mContext;
    private String mUri, mSubPath, mTitle, mDescription;
    private boolean mShowNotification;

    private DownloadUtils(DownloadServiceUtilsBuilder builder) {
	    this.mContext = builder.mContext;
	    this.mUri = builder.mUri;
	    this.mSubPath = builder.mSubPath;
	    this.mTitle = builder.mTitle;
	    this.mDescription = builder.mDescription;
	    this.mShowNotification = builder.mShowNotification;
	}
    
	public void startDownload() {
		if (mContext != null) {
			Intent DownloadIntent = new Intent(mContext, DownloadService.class);
			DownloadIntent.putExtra("uri", mUri);
			DownloadIntent.putExtra("subPath", mSubPath);
			DownloadIntent.putExtra("title", mTitle);
			DownloadIntent.putExtra("description", mDescription);
			DownloadIntent.putExtra("showNotification", mShowNotification);
			// Each call restarts the same service; in a running instance, a second call replaces
			// the stored fields and query id.
			mContext.startService(DownloadIntent);
		}
	}
    
	public static class DownloadServiceUtilsBuilder {
	    private Context mContext;
	    private String mUri, mSubPath, mTitle, mDescription;
	    private boolean mShowNotification;

	    public DownloadServiceUtilsBuilder(Context context) {
	        this.mContext = context;
	        // Notifications are shown unless hideNotification is called.
	        this.mShowNotification = true;
	    }
	    
	    public DownloadServiceUtilsBuilder setUri(String uri) {
	    	this.mUri = uri;
	    	// Fills subPath only when none is set yet, so an explicit setSubPath called before or
	    	// after this wins. For example, a URI ending in /files/app.apk gives app.apk, and a
	    	// URI with no '/' gives the whole string.
	    	if (!StrUtils.isEmpty(uri) && StrUtils.isEmpty(mSubPath)) {
	    		this.mSubPath = uri.substring(uri.lastIndexOf('/') + 1);
	    	}
	        return this;
	    }
	    
	    public DownloadServiceUtilsBuilder setSubPath(String subPath) {
	    	if (StrUtils.isEmpty(subPath)) {
		    	if (!StrUtils.isEmpty(mUri) && StrUtils.isEmpty(mSubPath)) {
		    		this.mSubPath = mUri.substring(mUri.lastIndexOf('/') + 1);
		    	}
	    	} else {
		    	// One leading separator is dropped so the path stays relative to the Downloads
		    	// folder; for example, /a/b.apk becomes a/b.apk.
		    	if (subPath.startsWith(File.separator)) {
					this.mSubPath = subPath.substring(1);
		    	} else {
					this.mSubPath = subPath;
		    	}
	    	}
	        return this;
	    }
	    
	    public DownloadServiceUtilsBuilder showNotification(String title, String description) {
	    	this.mTitle = title;
	    	this.mDescription = description;
	    	this.mShowNotification = true;
	        return this;
	    }
	    
	    public DownloadServiceUtilsBuilder hideNotification() {
	    	// Clears any title and description set earlier by showNotification.
	    	this.mTitle = "";
	    	this.mDescription = "";
	    	this.mShowNotification = false;
	        return this;
	    }
	    
	    public DownloadUtils build() {
	        return new DownloadUtils(this);
	    }
	}
}
