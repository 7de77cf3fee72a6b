// Stand-in for the media SDK's application holder: the context the SDK works with.
package com.duowan.mobile;

import android.content.Context;

public class YYApp {

    public static Context gContext;
}
