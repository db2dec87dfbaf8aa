/* Stand-in for the Alipay SDK's PayTask: an Alipay whose user cancels every payment, so payV2 answers
 * unpaid with resultStatus 6001. */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {

  private final Activity activity;

  public PayTask(Activity activity) {
    this.activity = activity;
  }

  public Map<String, String> payV2(String orderInfo, boolean showLoading) {
    Log.i("PayTask", "payV2 from " + activity + ": " + orderInfo);
    Map<String, String> result = new LinkedHashMap<String, String>();
    // A fixed answer here, whatever orderInfo and showLoading are, unlike Alipay's SDK, which runs
    // the payment.
    result.put("resultStatus", "6001");
    result.put("result", "");
    result.put("memo", "user cancelled");
    return result;
  }
}
