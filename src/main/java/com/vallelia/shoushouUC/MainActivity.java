/*
 * Bridges a Unity game to the UC game SDK. onCreate initialises the SDK once and registers a
 * single event receiver. The hooks the game calls (login, pay, role reporting, logout, exit) move
 * onto the UI thread and forward to the SDK. Results arrive later in the receiver, which logs them
 * and reports login and logout back to Unity. For payment, the game's order string is first posted
 * to a server, and only the signed fields it returns are passed to the SDK's pay call.
 */
package com.vallelia.shoushouUC;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.unity3d.player.UnityPlayer;
import com.zhwq.jyjh.CommonBaseActivity;
import com.zhwq.jyjh.MessageType;
import com.zhwq.jyjh.U3DInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CommonBaseActivity {

    private UCGameSdk sdk;
    /**
     * Set when this instance exists only because an existing task was brought to the front; such
     * an instance finishes at once and never creates the SDK.
     */
    public boolean mRepeatCreate = false;
    /**
     * Launch data forwarded as pullup_info: the intent's data URI string, or its "data" extra when
     * that string is null or empty.
     */
    private String pullupInfo;
    private int gameId = 808922;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, bringing a running task forward would create a second activity and
        // initialise the SDK twice.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            mRepeatCreate = true;
            finish();
        }
        else
        {
            sdk = UCGameSdk.defaultSdk();
            // Registered before initSdk so the init result events reach the receiver; removed
            // again in onDestroy.
            sdk.registerSDKEventReceiver(eventReceiver);

            Intent intent = getIntent();
            pullupInfo = intent.getDataString();
            if (TextUtils.isEmpty(pullupInfo)) {
                pullupInfo = intent.getStringExtra("data");
            }

            GameParamInfo gpi = new GameParamInfo();
            gpi.setGameId(gameId);
            gpi.setEnableUserChange(true);
            gpi.setOrientation(UCOrientation.LANDSCAPE);

            SDKParams sdkParams = new SDKParams();
            sdkParams.put("debugMode", false);
            sdkParams.put("gameParams", gpi);
            sdkParams.put("pullup_info", pullupInfo);

            // A missing-activity failure is only printed; sdk stays assigned, so later hooks still
            // call into it.
            try {
                sdk.initSdk(this, sdkParams);
            } catch (AliLackActivityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
	protected void onStart() {
		super.onStart();
		// Every lifecycle override below uses this same guard for the duplicate instance.
		if (mRepeatCreate) {
			return;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (mRepeatCreate) {
			return;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mRepeatCreate) {
			return;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// sdk is null for a duplicate instance finished in onCreate, so only the instance that
		// registered the receiver unregisters it.
		if(sdk!=null){
			sdk.unregisterSDKEventReceiver(eventReceiver);
		}
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mRepeatCreate) {
			return;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mRepeatCreate) {
			return;
		}
		
	}
    

	@Override
	protected void onResume() {
		super.onResume();
		if (mRepeatCreate) {
			return;
		}
	}

	@Override
	protected void onPause() {		
		super.onPause();
		if (mRepeatCreate) {
			return;
		}
	}
	
	@Override
	public void Init() {
		super.Init();
		 Print("init");
		// Calls the Unity-side CheckLoginOut with "true"; no SDK call happens here.
		U3DInterface.Call("CheckLoginOut", "true");
	}
	@Override
	public void Login() {
		super.Login();
		// Posted to the UI thread because the game invokes these hooks; every exception from login
		// is only printed.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sdk != null) {
						try {
							sdk.login(MainActivity.this, null);
						} catch (AliNotInitException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
	}

	@Override
	public void Pay(final String payInfo) {
		super.Pay(payInfo);
		 Print("支付pay : " + payInfo);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sdk != null) {
						// payInfo must have at least four space-separated fields, otherwise
						// nothing happens. For example, "6 a|b x_42 ord1" gives amount "6",
						// callbackInfo "ord1|a", accountId "42" and cpOrderId "ord1".
						String[] strArray = payInfo.split(" ");
						if(strArray.length > 3){
							String amount = strArray[0];
							String callbackInfo = strArray[3] +"|"+ strArray[1].split("\\|")[0];
							String accountId = strArray[2].split("_")[1];
							Print("accountId  :" + accountId);
							String cpOrderId = strArray[3];
							// Values are appended as they are, without URL encoding, into a form
							// body that also asks the server for a signature with getSign=1.
							final String message = "r=shoushou" 
									+ "&getSign=1"
									+ "&amount=" + amount
									+ "&callbackInfo=" + callbackInfo
									+ "&accountId=" + accountId
									+ "&cpOrderId=" + cpOrderId;
							// The HTTP round trip runs on a new thread so the UI thread does no
							// network I/O. The reply is then posted back to the UI thread before
							// dopay calls the SDK.
							new Thread(new Runnable() {
									@Override
									public void run() {
										String back = transport(System.getProperty("pay.url", "https://center.example/hhsy/api/pay_callback.php"), message);
										MainActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													dopay(back);
												}
											});
									}
								}).start();
						}
					}
				}
			});
	}
	
	/**
	 * Expects a JSON object with amount, callbackInfo, cpOrderId, accountId, notifyUrl and sign. A
	 * missing key or a non-JSON reply, including the empty string transport returns on failure,
	 * ends in a printed JSONException and no payment. The sign comes from the reply and is only
	 * labelled MD5 here.
	 */
	public void dopay(String back) {
		Print("transport back pay : " + back);
		try {
			JSONObject payjson = new JSONObject(back);
			String amount = payjson.getString("amount");
			String callbackInfo = payjson.getString("callbackInfo");
			String cpOrderId = payjson.getString("cpOrderId");
			String accountId = payjson.getString("accountId");
			String notifyUrl = payjson.getString("notifyUrl");
			String sign = payjson.getString("sign");
			// 组建支付参数
			SDKParams params = new SDKParams();
			params.put("callbackInfo", callbackInfo);
			params.put("notifyUrl", notifyUrl);
			params.put("amount", amount);
			params.put("cpOrderId", cpOrderId);
			params.put("accountId", accountId);
			params.put("signType", "MD5");
			params.put("sign", sign);
			// Argument and SDK state exceptions from pay are only printed; a rejected order sends
			// nothing back to the game.
			sdk.pay(this, params);
		}catch(IllegalArgumentException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts message as UTF-8 form data and returns the response body joined without line breaks,
	 * since readLine strips them. Any exception, including a 10-second connect or read timeout, is
	 * logged, and the text read so far is returned, often an empty string.
	 */
	public String transport(String urlstr, String message) {
		StringBuffer sb = new StringBuffer();
		try {
			URL url = new URL(urlstr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setReadTimeout(10*1000);
			conn.setConnectTimeout(10*1000);
			// 写POST数据
			OutputStream os = conn.getOutputStream();
			// The body is written and closed before getInputStream, which sends the request and
			// waits for the reply.
			os.write(message.getBytes("utf-8"));
			os.flush();
			os.close();

			// 读取响应
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			while (true) {
				String readline = in.readLine();
				if (readline == null)
					break;
				sb.append(readline);								
			}
			in.close();
			
		} catch (Exception e) {
            Print(e.getMessage());
		}
		return sb.toString();
	}

	@Override
	public void CreateRole(String roleData) {
		super.CreateRole(roleData);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sdk != null) {
						// Role creation, level changes and player info updates all report the same
						// full snapshot of the inherited role fields.
						submitRoleData();
					}

				}
			});
	}
	
	@Override
	public void UpdateLevel(int level) {
		super.UpdateLevel(level);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sdk != null) {
						submitRoleData();
					}

				}
			});
	}

	@Override
	public void UpdatePlayerInfo(String playerInfo) {
		super.UpdatePlayerInfo(playerInfo);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sdk != null) {
						submitRoleData();
					}
				}
			});
	}

	/**
	 * Reads role and zone fields kept by the base class. roleLevel and roleCTime are parsed to
	 * long outside the try, so they must hold plain integers by the time this runs.
	 */
	public void submitRoleData() {
		SDKParams params = new SDKParams();
		params.put("roleId", roleId);
		params.put("roleName", roleName); 
		params.put("roleLevel", Long.parseLong(roleLevel));
		params.put("roleCTime", Long.parseLong(roleCTime));
		params.put("zoneId", zoneId);
		params.put("zoneName", zoneName);
		
		try {
		UCGameSdk.defaultSdk().submitRoleData(this, params);
		}catch(IllegalArgumentException e) {
			// 传入参数错误异常处理
			Print("传入参数错误异常处理");
		} catch (AliNotInitException e) {
			// 调用时，未初始化或正在初始化时，异常处理
			Print("未初始化或正在初始化时，异常处理");
		} catch (AliLackActivityException e) {
			// 传参时，activity为空
			Print("activity为空，异常处理");
		}
	}

	@Override
	public void LoginOut() {
		super.LoginOut();
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sdk != null) {
						try {
							// Unity is told about the logout only when the receiver gets the
							// success event, not when this call returns.
							sdk.logout(MainActivity.this, null);
						} catch (AliLackActivityException e) {
							e.printStackTrace();
						} catch (AliNotInitException e) {
							e.printStackTrace();
						} 
					}
				}
			});

	}

	@Override
	public void Exit() {
		// Unlike the other hooks, this one skips the super call; the outcome arrives in the
		// receiver's exit events.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sdk != null) {
						try {
							sdk.exit(MainActivity.this, null);
						} catch (AliLackActivityException e) {
							e.printStackTrace();
						} catch (AliNotInitException e) {
							e.printStackTrace();
						}
					}
				}
			});
	}

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
            Print("初始化成功");
        }

        @Subscribe(event = 2)
        private void onInitFail() {
            Print("初始化失败");
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            Print("登陆成功");
			// The sid is passed to Unity unchecked, in the form "r=shoushou&sid=<sid>".
			String userinfo = "r=shoushou" 
				+ "&sid=" + sid
				;
			U3DInterface.SendMessage(MessageType.ON_LOGIN,userinfo);
        }


        @Subscribe(event = 5)
        private void onLoginFail(String msg) {
            Print("登陆失败" + " :          " + msg);
        }

        // This summary is built only for the log and never reaches the game.
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            if (orderInfo != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                sb.append(String
                        .format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                sb.append(String
                        .format("'payWayName':'%s'", orderInfo.getPayWayName()));

                // 厂商不能根据此方法中的回调信息为订单成功的依据

                Print("此处为订单生成回调，客户端无支付成功回调，订单是否成功以服务端回调为准: "
                        + "callback orderInfo = " + sb);
            }
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            Print("退出账号成功");
			U3DInterface.SendMessage(MessageType.ON_LOGOUT,null);
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Print("退出账号失败");
        }


        @Subscribe(event = 15)
        private void onExitSucc() {
            Print("SDK退出");
			// The process ends here, once the SDK confirms the exit.
			System.exit(0);
			MainActivity.this.finish();
        }


        @Subscribe(event = 16)
        private void onExitCanceled() {
            Print("放弃退出，继续游戏");
        }
    };
}
