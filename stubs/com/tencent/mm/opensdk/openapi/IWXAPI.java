/* Stand-in for the WeChat SDK's API, playing a WeChat that is installed and whose user cancels
 * every payment: a sent request is answered, as WeChat does, by starting
 * <package>.wxapi.WXPayEntryActivity with the response (errCode -2 unless a test set another) in the
 * intent's extras. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class IWXAPI {

  private static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";
  private static final String EXTRA_TYPE = "wxapi_resp_type";

  /** The error code the user's choice gives every payment: -2, cancelled. */
  private static volatile int userErrCode = -2;
  private static volatile BaseReq lastRequest;

  private final Context context;
  private String appId;

  IWXAPI(Context context, String appId) {
    this.context = context;
    this.appId = appId;
  }

  /** For tests only: the error code WeChat answers with from now on. */
  public static void setUserErrCodeForTest(int errCode) {
    userErrCode = errCode;
  }

  /** The last request WeChat received, or null. */
  public static BaseReq getLastRequest() {
    return lastRequest;
  }

  /** Whether WeChat is installed and supports the API. */
  public boolean isWXAppInstalled() {
    // Fixed true here, whatever the device holds; the SDK's method checks whether the WeChat app
    // is installed.
    return true;
  }

  /** Sends the request to WeChat, which answers through the app's WXPayEntryActivity. */
  public boolean sendReq(BaseReq req) {
    lastRequest = req;
    Log.i("WXAPI", appId + " sent " + req);
    Intent intent = new Intent();
    intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(EXTRA_TYPE, req.getType());
    intent.putExtra(EXTRA_ERR_CODE, userErrCode);
    context.startActivity(intent);
    // Always true, and the request's fields are never checked; the SDK's sendReq returns false
    // when the request's checkArgs fails.
    return true;
  }

  /** Hands the response carried by the intent to the handler; false when it carries none. */
  public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
    if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
      return false;
    }
    handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0), intent.getIntExtra(EXTRA_ERR_CODE, 0)));
    return true;
  }

  /** Registers the app id with WeChat. */
  public boolean registerApp(String appId) {
    this.appId = appId;
    return true;
  }
}
