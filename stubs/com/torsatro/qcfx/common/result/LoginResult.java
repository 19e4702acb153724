/*
 * Stand-in for the game-aggregation framework's login result.
 */
package com.torsatro.qcfx.common.result;

public class LoginResult {
    public enum Type { SUCCESS, FAILED }

    public final Type type;
    /** the channel's extra data (JSON) */
    public final String extra;

    public LoginResult(Type type) {
        this(type, "", "", "");
    }

    public LoginResult(Type type, String uid, String userName, String extra) {
        this.type = type;
        this.extra = extra;
    }
}
