/*
 * Process-wide singleton for face-verification pages. It configures the WebView, starts video
 * capture when a page asks for a file, and later returns the recorded video to the page.
 * recordVideo keeps the page callback until receiveH5FaceVerifyResult gets the matching activity
 * result, so the host activity must pass its results there.
 */
package com.tellerel.sdk2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * H5刷脸：页面设置，录制视频并把结果交回页面
 */
public class WBH5FaceVerifySDK {
    private static final int VIDEO_REQUEST = 0x11;
    private static WBH5FaceVerifySDK instance;
    /**
     * The page callback still waiting for an answer. recordVideo sets it, and it is cleared after
     * one delivery, so each callback is answered once.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public static synchronized WBH5FaceVerifySDK getInstance() {
        if (instance == null) {
            instance = new WBH5FaceVerifySDK();
        }
        return instance;
    }

    public void setWebViewSettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    /**
     * 页面请求视频时打开相机录制
     */
    public void recordVideo(Activity activity, ValueCallback<Uri[]> callback) {
        filePathCallback = callback;
        // The result arrives in the given activity's onActivityResult under VIDEO_REQUEST.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), VIDEO_REQUEST);
    }

    /**
     * 把录制的视频交给页面，取消时交回null
     */
    public void receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no pending callback, are ignored.
        if (requestCode != VIDEO_REQUEST || filePathCallback == null) {
            return;
        }
        // A cancel, or a result without data, gives null, which tells the page that no file was
        // chosen.
        Uri video = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(video == null ? null : new Uri[]{video});
        filePathCallback = null;
    }
}
