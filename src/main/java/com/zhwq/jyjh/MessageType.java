package com.zhwq.jyjh;

/** The messages sent to Unity, each with the method of the game object that receives it. */
public enum MessageType {
    ON_LOGIN("OnLogin"),
    ON_LOGOUT("OnLogout");

    final String method;

    MessageType(String method) {
        this.method = method;
    }
}
