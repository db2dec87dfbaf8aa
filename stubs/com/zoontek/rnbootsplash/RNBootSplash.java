/* Stand-in for react-native-bootsplash's RNBootSplash: shows the boot splash drawable over the activity. */
package com.zoontek.rnbootsplash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

public class RNBootSplash {

  public static void init(int drawableRes, Activity activity) {
    ImageView splash = new ImageView(activity);
    splash.setImageResource(drawableRes);
    splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // Nothing here ever removes this view, whereas the library hides the splash when JavaScript
    // asks it to.
    activity.addContentView(splash, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }
}
