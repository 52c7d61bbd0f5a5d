package com.vallelia.shoushouUC;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * roleLevel and roleCTime are JSON numbers, yet the submitRoleData log shows them as 3 and
     * 1766000000; the expected lines below also rely on the order in which the SDK's parameter map
     * prints its keys.
     */
    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":3,"
            + "\"roleCTime\":1766000000,\"zoneId\":\"z1\",\"zoneName\":\"North\"}";

    private ActivityController<MainActivity> controller;

    /**
     * The log is cleared first, so each assertion sees only what this launch and later calls
     * wrote; the controller is kept in a field so that destroy can reach it.
     */
    private MainActivity launch(Intent intent) throws Throwable {
        ShadowLog.clear();
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        Start.settle(() -> controller.setup());
        return controller.get();
    }

    /**
     * Messages are joined with newlines, so a search ending in "\n" checks that a value ends the
     * message, as with pullup_info=extra.
     */
    private static String log() {
        return ShadowLog.getLogs().stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    @Test
    public void startInitialisesTheSdkWithPullupInfoFromDataUriElseDataExtra() throws Throwable {
        // When an intent has both a data URI and a data extra, the URI is what reaches
        // pullup_info.
        launch(new Intent(null, Uri.parse("game://open?x=1")).putExtra("data", "extra"));
        assertTrue(log().contains("initSdk gameId=808922 enableUserChange=true orientation=LANDSCAPE pullup_info=game://open?x=1"));
        assertTrue(log().contains("初始化成功"));
        // The first activity is destroyed here because launch replaces the controller, and the
        // @After hook destroys only the second one.
        controller.destroy();

        launch(new Intent().putExtra("data", "extra"));
        assertTrue(log().contains("pullup_info=extra\n"));
    }

    @Test
    public void launchBroughtToFrontFinishesWithoutSdk() throws Throwable {
        // A launch flagged as brought to front is marked as a repeat create and finishes before
        // the SDK is initialised.
        MainActivity activity = launch(new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        assertTrue(activity.mRepeatCreate);
        assertTrue(activity.isFinishing());
        assertFalse(log().contains("initSdk"));
    }

    @Test
    public void initCallsCheckLoginOut() throws Throwable {
        launch(new Intent()).Init();
        assertTrue(log().contains("UnitySendMessage SDKManager.CheckLoginOut(true)"));
    }

    @Test
    public void roleHooksSubmitTheSnapshotAndAnEmptyNameIsRefused() throws Throwable {
        MainActivity activity = launch(new Intent());
        activity.CreateRole(ROLE);
        assertTrue(log().contains("submitRoleData {roleCTime=1766000000, roleId=r1, roleName=Hero, zoneId=z1, roleLevel=3, zoneName=North}"));
        // UpdateLevel(4) changes only the level, so the next snapshot keeps Hero and z1.
        activity.UpdateLevel(4);
        assertTrue(log().contains("roleName=Hero, zoneId=z1, roleLevel=4,"));
        // Fields missing from this JSON keep their values: roleId r1, zoneId z1 and level 4 stay,
        // and only roleName and zoneName change.
        activity.UpdatePlayerInfo("{\"roleName\":\"Hero2\",\"zoneName\":\"South\"}");
        assertTrue(log().contains("roleName=Hero2, zoneId=z1, roleLevel=4, zoneName=South}"));

        ShadowLog.clear();
        // Removing "Hero" leaves roleName as "", which the SDK's check refuses; the error is
        // logged and, since the log was just cleared, no submitRoleData line can match.
        activity.CreateRole(ROLE.replace("Hero", ""));
        assertTrue(log().contains("传入参数错误异常处理"));
        assertFalse(log().contains("submitRoleData"));
    }

    @Test
    public void loginOkSendsSidAndLogoutSendsOnLogoutOnce() throws Throwable {
        MainActivity activity = launch(new Intent());
        Start.settle(activity::Login);
        Start.settle(() -> Start.press(AlertDialog.BUTTON_POSITIVE));
        // The session id comes from the SDK's "event 4 [id]" line: the regex keeps what is inside
        // the brackets, and (?s) lets .* cross newlines.
        String sid = log().replaceAll("(?s).*event 4 \\[([^\\]]+)\\].*", "$1");
        assertTrue(log().contains("UnitySendMessage SDKManager.OnLogin(r=shoushou&sid=" + sid + ")"));

        Start.settle(activity::LoginOut);
        assertTrue(log().contains("UnitySendMessage SDKManager.OnLogout(null)"));
        // The first logout cleared the session, so this second one gets event 14 and its failure
        // message.
        Start.settle(activity::LoginOut);
        assertTrue(log().contains("退出账号失败"));
    }

    @Test
    public void cancelledLoginAndExitAreLoggedAndChangeNothing() throws Throwable {
        MainActivity activity = launch(new Intent());
        Start.settle(activity::Login);
        // Cancelling sign-in gives event 5, which is logged as a failure and sends nothing to
        // Unity.
        Start.settle(() -> Start.press(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(log().contains("登陆失败"));
        assertFalse(log().contains("UnitySendMessage"));

        Start.settle(activity::Exit);
        // Cancelling the exit question gives event 16, and the activity keeps running.
        Start.settle(() -> Start.press(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(log().contains("放弃退出，继续游戏"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void payPostsTheOrderAndHandsTheSignedReplyToTheSdk() throws Throwable {
        System.setProperty("pay.url", PayServer.start());
        MainActivity activity = launch(new Intent());
        // The assertion traces the arguments: amount 6, accountId 42 from x_42, cpOrderId ord1,
        // and callbackInfo ord1|a built from the order id and the first part of a|b.
        Start.settle(() -> activity.Pay("6 a|b x_42 ord1"));
        assertTrue(log().contains("\"accountId\":\"42\",\"amount\":\"6\",\"callbackInfo\":\"ord1|a\",\"cpOrderId\":\"ord1\""));
        assertTrue(log().contains("'orderAmount':'6'"));

        ShadowLog.clear();
        // With only three words no order is posted, so no transport line is logged.
        Start.settle(() -> activity.Pay("6 a|b x_42"));
        assertFalse(log().contains("transport"));

        // An empty amount still posts, but the pay server answers 400 with no signed order; the
        // reply is logged as empty and the SDK's pay is never reached.
        Start.settle(() -> activity.Pay(" a|b x_42 ord1"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals("transport back pay : ")));
        assertFalse(log().contains("pay {"));
    }
}
