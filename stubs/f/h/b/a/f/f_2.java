/* Stand-in for the WeChat SDK's API factory (f_2). */
package f.h.b.a.f;

import android.content.Context;

public class f_2 {

  public static c_2 a(Context context, String appId) {
    return new c_2(context, appId);
  }
}
