/*
 * Stand-in for the game-aggregation framework's pay result.
 */
package com.torsatro.qcfx.common.result;

public class PayResult {
    public enum Type { SUCCESS, FAILED }

    public final Type type;

    public PayResult(Type type) {
        this.type = type;
    }
}
