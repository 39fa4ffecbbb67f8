// Stands in for the Baidu Frontia push SDK's FrontiaApplication: no push service here, so initialising does nothing.
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {
	public static void initFrontiaApplication(Context context) {
	}
}
