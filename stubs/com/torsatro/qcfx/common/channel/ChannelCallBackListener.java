/*
 * Stand-in for the game-aggregation framework's callback interface: how a channel reports to the host.
 */
package com.torsatro.qcfx.common.channel;

import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;

public interface ChannelCallBackListener {
    void onInitResult(boolean success);

    void onLoginResult(LoginResult result);

    void onLogout();

    void onPayResult(PayResult result);

    void onReportRoleResult(boolean success);
}
