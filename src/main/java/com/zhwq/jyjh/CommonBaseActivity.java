package com.zhwq.jyjh;

import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of a channel's activity: the hooks that the Unity game calls, which the channel
 * overrides, and the role snapshot that the role hooks keep for the channel's reports.
 */
public class CommonBaseActivity extends UnityPlayerActivity {

    protected String roleId;
    protected String roleName;
    protected String roleLevel;
    protected String roleCTime;
    protected String zoneId;
    protected String zoneName;

    public void Init() {
    }

    public void Login() {
    }

    public void Pay(String payInfo) {
    }

    /** roleData: a JSON object with roleId, roleName, roleLevel, roleCTime, zoneId and zoneName. */
    public void CreateRole(String roleData) {
        setRole(roleData);
    }

    public void UpdateLevel(int level) {
        roleLevel = String.valueOf(level);
    }

    /** playerInfo: a JSON object like CreateRole's; a field it lacks keeps its value. */
    public void UpdatePlayerInfo(String playerInfo) {
        setRole(playerInfo);
    }

    public void LoginOut() {
    }

    public void Exit() {
    }

    public void Print(String msg) {
        Log.i("Unity", msg);
    }

    private void setRole(String json) {
        try {
            JSONObject role = new JSONObject(json);
            roleId = role.optString("roleId", roleId);
            roleName = role.optString("roleName", roleName);
            roleLevel = role.optString("roleLevel", roleLevel);
            roleCTime = role.optString("roleCTime", roleCTime);
            zoneId = role.optString("zoneId", zoneId);
            zoneName = role.optString("zoneName", zoneName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
