/*
 * Payment result: the order id when the status is paid, otherwise a message.
 */
package com.tellerel.sdk2.listener;

public interface PayListener {
    void success(String orderid);
    void error(String result);
}
