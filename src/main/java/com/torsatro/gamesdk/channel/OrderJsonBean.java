/*
 * Read-only holder of the payment fields the game passes as JSON. There is one getter per field,
 * matching KyzhLib.startPay's order, server, amount, character and extra arguments.
 */
package com.torsatro.gamesdk.channel;

/**
 * 游戏传入的支付参数(JSON)
 */
public class OrderJsonBean {
    private String cpOrderId;
    private String serverId;
    private String amount;
    private String charid;
    private String extinfo;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCharid() {
        return charid;
    }

    public String getExtinfo() {
        return extinfo;
    }
}
