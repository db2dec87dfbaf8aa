/* Stand-in for androidx core's context helper under the obfuscated name the app calls: b(context,
 * permission) is the permission check, answered by the context's checkSelfPermission. */
package c.f.d;

import android.content.Context;

public class d_2 {

  public static int b(Context context, String permission) {
    return context.checkSelfPermission(permission);
  }
}
