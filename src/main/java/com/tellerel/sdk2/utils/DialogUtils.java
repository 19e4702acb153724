/*
 * Dialog helpers built around one shared showDialog, which inflates an app layout by name and
 * wires its buttons. The other methods only supply the text and the actions for errors, gift
 * codes, updates and account switching. A single static progress dialog is tracked, so each new
 * loading dialog replaces the previous one.
 */
package com.tellerel.sdk2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.EmptyListener;

import sdk.core.impl.url.WebUrls;

public class DialogUtils {
    /**
     * Holds at most one loading dialog, and is null when none is showing.
     */
    private static ProgressDialog loadingDialog;

    public static void loadingStart(Activity activity, String msg) {
        // Dismisses any earlier dialog first, so two never stack and the old one is never left
        // without a reference.
        dismissLoadingDialog();
        loadingDialog = ProgressDialog.show(activity, null, msg);
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so that a second dismiss call does nothing.
            loadingDialog = null;
        }
    }

    public static void showExceptionDialog(Activity activity, String msg, String errorCode, EmptyListener listener) {
        // Message and code are shown on two lines. For example, msg "failed" with code "1001"
        // shows failed, then the error-code line ending in 1001.
        showDialog(activity, "提示", msg + "\n错误码：" + errorCode, "确定", listener, null);
    }

    public static void showGiftDialog(final Activity activity, final String code) {
        // Runs after the dialog closes. It puts the code on the clipboard under the label code and
        // confirms with a toast.
        showDialog(activity, "礼包码", code, "复制", () -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("code", code));
            ToastUtils.showL(activity, "复制成功");
        }, null);
    }

    public static void showUpApp(final Activity activity) {
        // Confirm hands WebUrls.downloadUrl to an ACTION_VIEW intent, so the system chooses the
        // app that handles it.
        showDialog(activity, null, "发现新版本，是否更新？", "更新",
                () -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebUrls.downloadUrl))), null);
    }

    /**
     * 切换账号：登出后重新弹出登录框
     */
    public static void showChangeNumDialog(Activity activity, String userName, int type) {
        // Order matters: logOut first clears the saved token, then startLogin with autoLogin false
        // always shows the login dialog and reports to the existing accountListener.
        showDialog(activity, null, "当前账号：" + userName + "\n确定切换账号吗？", "切换", () -> {
            KyzhLib.logOut(KyzhLib.logoutListener);
            KyzhLib.startLogin(false, KyzhLib.accountListener);
        }, null);
    }

    /**
     * title 为 null 时用双按钮的 kyzh_dialog_exitapp，否则用带标题的 kyzh_dialog_gonggao；
     * 按钮都会关闭对话框，tv3 再执行 onOk，tv2 再执行 onCancel
     */
    public static void showDialog(Activity activity, String title, String content, String okText, final EmptyListener onOk, final EmptyListener onCancel) {
        final View dialogView = View.inflate(activity, CPResourceUtil.getLayoutId(title == null ? "kyzh_dialog_exitapp" : "kyzh_dialog_gonggao"), null);
        if (title != null) {
            ((TextView) dialogView.findViewById(CPResourceUtil.getId("tv1"))).setText(title);
        }
        ((TextView) dialogView.findViewById(CPResourceUtil.getId("tvContent"))).setText(content);
        TextView tv3 = dialogView.findViewById(CPResourceUtil.getId("tv3"));
        tv3.setText(okText);
        final AlertDialog dialog = new AlertDialog.Builder(activity, CPResourceUtil.getStyleId("kyzhPactDialog"))
                .setCancelable(false)
                .setView(dialogView)
                .create();
        // The dialog is dismissed before onOk runs, so a callback that opens another dialog does
        // not sit under this one.
        tv3.setOnClickListener(view -> {
            dialog.dismiss();
            if (onOk != null) {
                onOk.notice();
            }
        });
        View tv2 = dialogView.findViewById(CPResourceUtil.getId("tv2"));
        // Checked for null because a layout without tv2 leaves tv3 as the only way to close this
        // non-cancelable dialog.
        if (tv2 != null) {
            tv2.setOnClickListener(view -> {
                dialog.dismiss();
                if (onCancel != null) {
                    onCancel.notice();
                }
            });
        }
        dialog.show();
    }
}
