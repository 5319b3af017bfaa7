/*
 * Runs the SDK's network calls: each request becomes a task on a one-thread executor, is sent
 * through RGHttpRequest, and its result or failure is posted to the main thread for a callback
 * held only weakly. The engine is a singleton and also acts as its own callback for the key and
 * login requests, storing pkey and gkey in static fields and reporting the login outcome through
 * RGActionCallbackListener.mOnLoginListener. Request maps are filled with game code, game domain
 * and the f value read from a raw resource at construction. rgGetpKey must have succeeded before
 * rgLogin, because login copies the static gkey into its parameters, and mAppInfo must be set
 * before game fields can be added.
 */
package com.meltavex.platform.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.meltavex.gameskit.renren.RenRenGamesKitHttpService;
import com.meltavex.platform.LanConstant;
import com.meltavex.platform.RGActionCallbackListener;
import com.meltavex.platform.RGConstant;
import com.meltavex.platform.VelraNoInfo;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: RGPlatformEngine
 * @Description: this class is designed for engine
 * 
 */
public class RGPlatformEngine implements RGINetworkCallback {

	/**
	 * Context
	 */
	public static Context mContext;
	/**
	 * the information of this game
	 */
	public VelraNoInfo mAppInfo;
	/**
	 * server name of this user
	 */
	public static String userServer = "s1";
	/**
	 * the key which used to get gkey
	 */
	public static String pkey;
	/**
	 * the key which used to login or signup
	 */
	public static String gkey;
	/**
	 * uid
	 */
	public static String uid;
	/**
	 * user name
	 */
	public static String userName;
	/**
	 * server's authentication code
	 */
	public static String tString;

	/**
	 * get f value from config file
	 */
	public static String fValueString;
	/**
	 * the HttpRequest object used to send requests
	 */
	private final RGHttpRequest httpRequestObject;

	/**
	 * Created once by getInstance; the context from the first call is kept in the static mContext,
	 * and contexts passed later are ignored.
	 */
	private static RGPlatformEngine sInstance;

	/**
	 * Bound to the main looper so every callback runs on the UI thread, where dialogs can be
	 * shown.
	 */
	private Handler uiHandler;

	/**
	 * One-shot guard for rgLaunchReport, set before the report is sent, so a report is attempted
	 * at most once per engine.
	 */
	private boolean hasLaunchReported;

	/**
	 * Unbounded queue: offers always succeed, so the executor never grows past its single core
	 * thread and tasks run one at a time in the order they were submitted.
	 */
	private final BlockingQueue<Runnable> sPoolRequestQueue = new LinkedBlockingQueue<Runnable>();

	private final ThreadFactory sRequestThreadFactory = new ThreadFactory() {
		private final AtomicInteger mRequestCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			// Threads are numbered from 1 as Request Async #1, #2 and so on, which makes them easy
			// to identify in thread dumps.
			Thread thread = new Thread(r, "Request Async #"
					+ mRequestCount.getAndIncrement());
			thread.setDaemon(false);
			return thread;
		}
	};

	/**
	 * 异步连接请求线程池，单线程保持连接数据顺序不出错，排队任务队列不设上限，请求不会被丢弃。
	 */
	private final ExecutorService requestExecutor = new ThreadPoolExecutor(1,
			2, 1, TimeUnit.SECONDS, sPoolRequestQueue, sRequestThreadFactory,
			new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * get the singleton instance.
	 * 
	 * @param context
	 */
	public static synchronized RGPlatformEngine getInstance(Context context) {
		// Synchronized on the class, so concurrent first calls still build only one engine.
		if (sInstance == null) {
			sInstance = new RGPlatformEngine(context);
		}
		return sInstance;
	}

	private RGPlatformEngine(Context context) {
		mContext = context;
		uiHandler = new Handler(context.getMainLooper());
		httpRequestObject = new RGHttpRequest();
		hasLaunchReported = false;
		try {
			// getIdentifier returns 0 for a missing resource, openRawResource then throws, and the
			// catch leaves fValueString unset; checkUpdate later substitutes an empty string,
			// while setGameInfo sends the value as it is.
			int renrengame = mContext.getResources().getIdentifier("renrengame",
					"raw", mContext.getPackageName());
			InputStream in = mContext.getResources()
					.openRawResource(renrengame);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer, 0, length);
			fValueString = EncodingUtils.getString(buffer, "UTF-8");
			RGLogUtils.i("f值读取为1:" + fValueString + "#end");

			// 去掉读取到的多余文本
			fValueString = fValueString.trim();

			RGLogUtils.i("f值读取为:" + fValueString + "#end");
			in.close();
		} catch (Exception e1) {
			Log.i(getClass().getName(), "Exception");
		}

	}

	private boolean checkCallbackState(WeakReference<RGINetworkCallback> cb) {
		RGINetworkCallback internal = cb.get();
		// Returns true when the request should be dropped: the callback has been collected or
		// reports itself invalid.
		return internal == null || !internal.isValidate();
	}

	private void doCallback(WeakReference<RGINetworkCallback> cb,
			final String callbackId, final Object callbackMsg,
			final boolean isSuccess) {
		final RGINetworkCallback internal = cb.get();
		// Validity is checked again after the request, because the callback may have been released
		// or invalidated while the request was running.
		if (internal != null && internal.isValidate()) {
			if (isSuccess || callbackMsg instanceof Throwable) {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						if (isSuccess) {
							internal.onSuccess(callbackId, callbackMsg);
						} else {
							internal.onException(callbackId,
									(Throwable) callbackMsg);
						}
					}
				});
			} else {
				throw new IllegalArgumentException(LanConstant.STR12);
			}
		} else {
			RGLogUtils.i("弱引用释放或者Callback失效");
		}
	}

	/**
	 * the main methode when send request.
	 * 
	 * @param requestItem
	 *            lock the type of this request.
	 * @param networkCb
	 *            the asynchronous callback after send request finished.
	 */
	public void sendRequest(final RGHttpRequestItem requestItem,
			final RGINetworkCallback networkCb) {
		// Only a weak reference is queued, so a pending request does not keep the caller alive; a
		// caller that holds no other reference to its callback may lose the result without notice.
		final WeakReference<RGINetworkCallback> cb = new WeakReference<RGINetworkCallback>(
				networkCb);
		requestExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Skipping here avoids a network round trip for a callback that can no longer
				// receive the result.
				if (checkCallbackState(cb)) {
					return;
				}

				try {
					Object obj = httpRequestObject.sendRequest(
							requestItem.getType(), requestItem.getParams());
					// A null response is turned into a failure carrying LanConstant.STR11, so it
					// never reaches onSuccess.
					if (obj != null) {
						doCallback(cb, requestItem.getId(), obj, true);
					} else {
						doCallback(cb, requestItem.getId(),
								new IllegalArgumentException(LanConstant.STR11),
								false);
					}
				} catch (Throwable e) {
					// Any Throwable from the request, including runtime errors, is delivered
					// through onException with the same request id.
					doCallback(cb, requestItem.getId(), e, false);
				}
			}
		});
	}

	/**
	 * the methode when send request.
	 * 
	 * @param url
	 * @param httpId
	 * @param networkCb
	 *            the asynchronous callback after send request finished.
	 */
	public void sendRequest(final String url, final String httpId,
			final RGINetworkCallback networkCb) {
		// Same flow as the item-based overload, but the caller supplies the full URL and the id
		// its callback uses to tell responses apart.
		final WeakReference<RGINetworkCallback> cb = new WeakReference<RGINetworkCallback>(
				networkCb);
		requestExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (checkCallbackState(cb)) {
					return;
				}

				try {
					Object obj = httpRequestObject.sendRequest(url);
					if (obj != null) {
						doCallback(cb, httpId, obj, true);
					} else {
						doCallback(cb, httpId,
								new IllegalArgumentException(LanConstant.STR11),
								false);
					}
				} catch (Throwable e) {
					doCallback(cb, httpId, e, false);
				}
			}
		});
	}

	/**
	 * get pkey.
	 * 
	 * @param cb
	 *            the asynchronous callback after send request finished.
	 */
	public void rgGetpKey(RGINetworkCallback cb) {
		// Type 1 with id getkey and no parameters; onSuccess stores the returned keys only when
		// this engine is passed as cb.
		sendRequest(new RGHttpRequestItem(1,
				"getkey", null), cb);

	}

	/**
	 * login.
	 * 
	 * @param userMap
	 *            contains uid and password.
	 * @param cb
	 *            the asynchronous callback after send request finished.
	 */
	public void rgLogin(HashMap<String, String> userMap, RGINetworkCallback cb) {
		// Adds the static gkey to the caller's own map, which is modified in place; gkey stays
		// null unless a key request has already succeeded.
		userMap.put("gkey", gkey);

		HashMap<String, String> map = setGameInfo(userMap);
		sendRequest(new RGHttpRequestItem(2, "login",
				map), cb);
	}

	/**
	 * facebook login.
	 * 
	 * @param url
	 * @param cb
	 *            the asynchronous callback after send request finished.
	 */
	public void faceBookLogin(String url, RGINetworkCallback cb) {
		// The URL wrappers differ only in the request id they pass, which the callback uses to
		// route the response.
		sendRequest(url, "facebook", cb);
	}

	/**
	 * trans.
	 * 
	 * @param url
	 * @param cb
	 *            the asynchronous callback after send request finished.
	 */
	public void trans(String url, RGINetworkCallback cb) {
		sendRequest(url, "trans", cb);
	}

	/**
	 * fortumo.
	 * 
	 * @param url
	 * @param cb
	 *            the asynchronous callback after send request finished.
	 */
	public void fortumo(String url, RGINetworkCallback cb) {
		sendRequest(url, "fortumo", cb);
	}

	/**
	 * recharge.
	 * 
	 * @param url
	 * @param cb
	 *            the asynchronous callback after send request finished.
	 */
	public void recharge(String url, RGINetworkCallback cb) {
		sendRequest(url, "recharge", cb);
	}

	/**
	 * signup.
	 * 
	 * @param userMap
	 *            contains uid and password.
	 * @param cb
	 *            the asynchronous callback after send request finished.
	 */
	public void rgSignup(HashMap<String, String> userMap, RGINetworkCallback cb) {

		// Unlike rgLogin, no gkey is added here, only the game fields and f.
		HashMap<String, String> map = setGameInfo(userMap);

		sendRequest(new RGHttpRequestItem(3, "sign",
				map), cb);
	}

	/**
	 * 检测升级項
	 * 
	 * @param cType,checkUpdate参数用于标识请求 updateCPA UpdateCPS
	 * @param dataMap
	 *            request parameters, the f value is added.
	 * @param cb
	 *            the asynchronous callback after send request finished.
	 */
	public void checkUpdate(RGConstant.CheckUpdateType cType,
			HashMap<String, String> dataMap, RGINetworkCallback cb) {
		String reqId;
		int reqType;

		// A missing f value becomes an empty string and is stored back into the static field, so
		// later requests also send the empty string.
		if (fValueString == null) {
			fValueString = "";
		}

		dataMap.put("f", fValueString);
		// CPA 联运
		if (cType == RGConstant.CheckUpdateType.GET_UPDATE_TYPE_CPA) {
			// CPA gives type 5 and id updatecpa; every other CheckUpdateType falls through to type
			// 6 and updatecps.
			reqType = 5;
			reqId = "updatecpa";
		} else // CPS 发行
		{
			reqType = 6;
			reqId = "updatecps";
		}

		sendRequest(new RGHttpRequestItem(reqType, reqId, dataMap), cb);
	}

	/**
	 * 客户端启动上报
	 */
	public void rgLaunchReport() {
		if (!hasLaunchReported) {
			hasLaunchReported = true;
			String gameid = null;
			String gamedomain = null;

			// An empty game code or domain is reported as null, the same as when mAppInfo is
			// absent.
			if (mAppInfo != null) {
				if (mAppInfo.getGameCode() != null
						&& !mAppInfo.getGameCode().equals("")) {
					gameid = mAppInfo.getGameCode();
				}

				if (mAppInfo.getGameDomain() != null
						&& !mAppInfo.getGameDomain().equals("")) {
					gamedomain = mAppInfo.getGameDomain();
				}
			}

			RenRenGamesKitHttpService.getSharedInstance(mContext)
					.reportActivateEvent(gameid, fValueString, gamedomain,
							null, null);
		}
	}

	/**
	 * check if user name is exsit.
	 * 
	 * @param userMap
	 *            contains uid and password.
	 * @param cb
	 *            the asynchronous callback after send request finished.
	 */
	public void rgSignupCheck(HashMap<String, String> userMap,
			RGINetworkCallback cb) {
		// The map is sent unchanged, without game fields or f.
		sendRequest(new RGHttpRequestItem(4,
				"signcheck", userMap), cb);
	}

	/**
	 * set game information to the map which is user information.
	 * 
	 * @param userMap
	 *            contains user information.
	 * @return
	 */
	private HashMap<String, String> setGameInfo(HashMap<String, String> userMap) {
		// Mutates and returns the same map; an empty code or domain is left out, while f is always
		// put, even when it is null.
		if (mAppInfo != null) {
			if (mAppInfo.getGameCode() != null
					&& !mAppInfo.getGameCode().equals("")) {
				userMap.put("gamecode", mAppInfo.getGameCode());
			}

			if (mAppInfo.getGameDomain() != null
					&& !mAppInfo.getGameDomain().equals("")) {
				userMap.put("gamedomain", mAppInfo.getGameDomain());
			}
		}

		userMap.put("f", fValueString);
		return userMap;
	}

	/**
	 * server status to client status
	 * 
	 * @param code
	 * @return
	 */
	public static int getStatusCode(int code) {
		// Unknown server codes fall back to STATUS_SERVER_ERROR, the same status that 2100 maps
		// to; for example, 2006 becomes STATUS_USERPASSWORD_ERROR.
		int returnvalue = RGConstant.STATUS_SERVER_ERROR;
		switch (code) {
		case 2000:
			returnvalue = RGConstant.STATUS_OPERATION_SUCCUESS;
			break;
		case 2001:
			returnvalue = RGConstant.STATUS_USERNAME_ISNULL;
			break;
		case 2002:
			returnvalue = RGConstant.STATUS_USERNAME_INVALID;
			break;
		case 2003:
			returnvalue = RGConstant.STATUS_PASSWORD_ISNULL;
			break;
		case 2004:
			returnvalue = RGConstant.STATUS_PASSWORD_INVALID;
			break;
		case 2005:
			returnvalue = RGConstant.STATUS_USE_NOTEXIST;
			break;
		case 2006:
			returnvalue = RGConstant.STATUS_USERPASSWORD_ERROR;
			break;
		case 2007:
			returnvalue = RGConstant.STATUS_USERNAME_ISEXIST;
			break;
		case 2100:
			returnvalue = RGConstant.STATUS_SERVER_ERROR;
			break;
		case 2008:
			returnvalue = RGConstant.STATUS_OPERATION_TOOFAST;
			break;
		case 2009:
			returnvalue = RGConstant.STATUS_NETWORK_FAIL;
			break;
		}
		return returnvalue;

	}

	/**
	 * the methode is to pop up error information.
	 * 
	 * @param context
	 *            pop up which windows.
	 * @param errorcode
	 *            the error code from server.
	 */
	public void popErrorDialog(Context context, int errorcode) {
		String errorMsg;
		switch (errorcode) {
		case 2001:
			errorMsg = LanConstant.errorMsg1;
			break;
		case 2002:
			errorMsg = LanConstant.errorMsg2;
			break;
		case 2003:
			errorMsg = LanConstant.errorMsg3;
			break;
		case 2004:
			errorMsg = LanConstant.errorMsg4;
			break;
		case 2005:
			errorMsg = LanConstant.errorMsg5;
			break;
		case 2006:
			errorMsg = LanConstant.errorMsg6;
			break;
		case 2007:
			errorMsg = LanConstant.errorMsg7;
			break;
		case 2008:
			errorMsg = LanConstant.errorMsg8;
			break;
		case 2009:
			errorMsg = LanConstant.errorMsg9;
			break;
		case 2100:
			errorMsg = LanConstant.errorMsg10;
			break;
		default:
			// Codes outside the listed ones show no dialog at all.
			return;
		}

		// Builds an AlertDialog on the given context, so this must run on the UI thread with a
		// context that can host a dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(
				LanConstant.STR9).setMessage(errorMsg);

		builder.setPositiveButton(LanConstant.STR10, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * when send request success, this methode executed.
	 * 
	 * @param id
	 * @param result
	 */
	@Override
	public void onSuccess(String id, Object result) {
		// the response carries pkey/gkey, so only the request id is logged
		Log.e("获取gkey返回值", id);
		// onSuccess runs on the main thread through doCallback; a missing pkey or gkey makes
		// getString throw, so the catch logs and leaves both statics unchanged.
		if (id.equals("getkey")) {
			JSONObject data = (JSONObject) result;
			try {
				if ((data.getString("pkey") != null)
						&& (data.getString("gkey") != null)) {
					pkey = data.getString("pkey");
					gkey = data.getString("gkey");
				}
			} catch (JSONException e1) {
				Log.i(getClass().getName(), "Exception");
			}
		}

		if (id.equals("login")) {
			JSONObject data = (JSONObject) result;
			try {
				if (data.getString("result") != null) {
					// Success is the literal string true; the listener then gets tValue and uid
					// from the static tString and uid as they currently stand.
					if (data.getString("result").equals("true")) {
						HashMap<String, String> userHashMap = new HashMap<String, String>();
						userHashMap.put("tValue", tString);
						userHashMap.put("uid", uid);
						RGActionCallbackListener.mOnLoginListener.loginDone(RGConstant.STATUS_OPERATION_SUCCUESS,
								userHashMap);
					} else {
						// A failure reads error_code, shows the matching dialog, and reports the
						// client status that getStatusCode maps it to.
						int errorCode = data.getInt("error_code");
						// 弹窗提示错误消息
						popErrorDialog(mContext, errorCode);
						// 回调提示错误消息
						RGActionCallbackListener.mOnLoginListener.loginDone(getStatusCode(errorCode),
								null);
					}
				}
			} catch (JSONException e1) {
				Log.i(getClass().getName(), "Exception");
				// A missing result or error_code key ends as a server error for the login
				// listener.
				RGActionCallbackListener.mOnLoginListener.loginDone(RGConstant.STATUS_SERVER_ERROR, null);
			}
		}
	}

	/**
	 * when send request failed, this methode executed.
	 * 
	 * @param id
	 * @param throwable
	 */
	@Override
	public void onException(String id, Throwable throwable) {
		// Any failed request, whatever its id, is reported to the login listener as a network
		// failure, so mOnLoginListener must be non-null.
		popErrorDialog(mContext, RGConstant.STATUS_NETWORK_FAIL);
		RGActionCallbackListener.mOnLoginListener.loginDone(RGConstant.STATUS_NETWORK_FAIL, null);
	}

	@Override
	public boolean isValidate() {
		// Always true, so the engine is never skipped as its own callback, and sInstance keeps it
		// strongly reachable behind the weak reference.
		return true;
	}

}
