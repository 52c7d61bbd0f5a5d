/*
 * Stand-in for the UC game SDK, a sign-in and billing service that can't be had here. Results
 * reach the registered receivers' @Subscribe(event = N) methods on the UI thread. Sign-in and exit
 * ask through a dialog; pay only creates an order and never reports a payment.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class UCGameSdk {

    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk SDK = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private boolean inited;
    private String sid;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        Object gameParams = params.get("gameParams");
        Log.i(TAG, "initSdk " + gameParams + " pullup_info=" + params.get("pullup_info"));
        inited = gameParams instanceof GameParamInfo;
        sid = null;
        send(inited ? 1 : 2);
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity, params);
        ask(activity, "Sign in?", (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                sid = UUID.randomUUID().toString();
                send(4, sid);
            } else {
                send(5, "sign-in cancelled");
            }
        });
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity, params, "amount", "callbackInfo", "cpOrderId", "accountId", "notifyUrl", "sign");
        Log.i(TAG, "pay " + params);
        send(7, new OrderInfo(UUID.randomUUID().toString(), params.get("amount").toString()));
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity, params, "roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName");
        Log.i(TAG, "submitRoleData " + params);
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity, params);
        send(sid != null ? 13 : 14);
        sid = null;
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity, params);
        ask(activity, "Exit the game?", (dialog, which) -> send(which == DialogInterface.BUTTON_POSITIVE ? 15 : 16));
    }

    private void check(Activity activity, SDKParams params, String... keys) throws AliNotInitException, AliLackActivityException {
        if (!inited) {
            throw new AliNotInitException();
        }
        if (activity == null) {
            throw new AliLackActivityException();
        }
        for (String key : keys) {
            Object value = params.get(key);
            if (value == null || value.toString().isEmpty()) {
                throw new IllegalArgumentException(key + " is missing");
            }
        }
    }

    private void ask(Activity activity, String question, DialogInterface.OnClickListener answer) {
        Log.i(TAG, "dialog: " + question);
        new AlertDialog.Builder(activity).setMessage(question)
                .setPositiveButton("OK", answer).setNegativeButton("Cancel", answer).show();
    }

    private void send(int event, Object... args) {
        Log.i(TAG, "event " + event + " " + Arrays.toString(args));
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe != null && subscribe.event() == event) {
                        method.setAccessible(true);
                        try {
                            method.invoke(receiver, args);
                        } catch (ReflectiveOperationException e) {
                            Log.e(TAG, "event " + event, e);
                        }
                    }
                }
            }
        });
    }
}
