// Stand-in for the Getui push SDK (com.igexin.sdk): message.GTCmdMessage.
package com.igexin.sdk.message;

/** Receipt of a push SDK command; action tells which command it answers. */
public class GTCmdMessage {

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
