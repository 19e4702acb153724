/*
 * Chrome client for face-verification pages. A file chooser whose accept types mention video is
 * sent to WBH5FaceVerifySDK to record with the camera, and the page's callback is kept for the
 * result. Every other chooser falls back to the default WebChromeClient behavior.
 */
package com.tellerel.sdk2.utils;

import android.app.Activity;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Arrays;

/**
 * H5刷脸页面：视频请求交给 WBH5FaceVerifySDK，授予页面的摄像头与麦克风请求
 */
public class H5FaceWebChromeClient extends WebChromeClient {
    private final Activity activity;

    public H5FaceWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (Arrays.toString(fileChooserParams.getAcceptTypes()).contains("video")) {
            WBH5FaceVerifySDK.getInstance().recordVideo(activity, filePathCallback);
            // Returning true keeps the callback pending.
            // WBH5FaceVerifySDK.receiveH5FaceVerifyResult answers it later.
            return true;
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        request.grant(request.getResources());
    }
}
