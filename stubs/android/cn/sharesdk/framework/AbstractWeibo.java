// Stand-in for the share SDK's setup (no real SDK here): nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class AbstractWeibo {
	public static void initSDK(Context context) {
	}
}
