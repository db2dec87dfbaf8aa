/* Stand-in for the WeChat SDK's API (c_2), playing a WeChat that is installed and whose user cancels
 * every payment: a sent request is answered, as WeChat does, by starting
 * <package>.wxapi.WXPayEntryActivity with the response (errCode -2 unless a test set another) in the
 * intent's extras. */
package f.h.b.a.f;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import f.h.b.a.b.a_2;
import f.h.b.a.b.b_2;

public class c_2 {

  private static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";
  private static final String EXTRA_TYPE = "wxapi_resp_type";

  /** The error code the user's choice gives every payment: -2, cancelled. */
  private static volatile int userErrCode = -2;
  private static volatile a_2 lastRequest;

  private final Context context;
  private String appId;

  c_2(Context context, String appId) {
    this.context = context;
    this.appId = appId;
  }

  /** For tests only: the error code WeChat answers with from now on. */
  public static void setUserErrCodeForTest(int errCode) {
    userErrCode = errCode;
  }

  /** The last request WeChat received, or null. */
  public static a_2 getLastRequest() {
    return lastRequest;
  }

  /** Whether WeChat is installed and supports the API. */
  public boolean a() {
    return true;
  }

  /** Sends the request to WeChat, which answers through the app's WXPayEntryActivity. */
  public boolean b(a_2 req) {
    lastRequest = req;
    Log.i("WXAPI", appId + " sent " + req);
    Intent intent = new Intent();
    intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(EXTRA_TYPE, req.b());
    intent.putExtra(EXTRA_ERR_CODE, userErrCode);
    context.startActivity(intent);
    return true;
  }

  /** Hands the response carried by the intent to the handler; false when it carries none. */
  public boolean c(Intent intent, d_2 handler) {
    if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
      return false;
    }
    handler.b(new b_2(intent.getIntExtra(EXTRA_TYPE, 0), intent.getIntExtra(EXTRA_ERR_CODE, 0)));
    return true;
  }

  /** Registers the app id with WeChat. */
  public boolean d(String appId) {
    this.appId = appId;
    return true;
  }
}
