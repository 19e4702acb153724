/*
 * Logout and account-switch callback. KyzhLib calls only the no-argument success.
 */
package com.tellerel.sdk2.listener;

public interface LogoutListener {
    void success();
    void success(String arg0, String arg1);
    void error(String result);
}
