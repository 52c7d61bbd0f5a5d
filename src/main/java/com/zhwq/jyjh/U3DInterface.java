package com.zhwq.jyjh;

import com.unity3d.player.UnityPlayer;

/** Sends messages to the Unity game object that receives the SDK's results. */
public class U3DInterface {

    public static final String GAME_OBJECT = "SDKManager";

    public static void Call(String method, String arg) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, arg);
    }

    public static void SendMessage(MessageType type, String msg) {
        Call(type.method, msg);
    }
}
