/* Stand-in for react-native-bootsplash (b_2): shows the boot splash drawable over the activity. */
package com.zoontek.rnbootsplash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

public class b_2 {

  public static void a(int drawableRes, Activity activity) {
    ImageView splash = new ImageView(activity);
    splash.setImageResource(drawableRes);
    splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
    activity.addContentView(splash, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }
}
