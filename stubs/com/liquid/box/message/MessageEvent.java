// Stand-in for the app's bus message, which is not part of this code.
package com.liquid.box.message;

public class MessageEvent {
    public final int type;

    public MessageEvent(int type) {
        this.type = type;
    }
}
