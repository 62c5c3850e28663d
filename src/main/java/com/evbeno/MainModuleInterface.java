/*
 * Static hook through which this module reaches the app: the application puts an ExtendWebHandle
 * implementation into the public field.
 */
package com.evbeno;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

/**
 * 当前Module module与app module相互调用的 demo接口
 */

public class MainModuleInterface {

    public interface ExtendWebHandle{
        void showWebPageWhenSchemeIsHttpOrHttps(Context context, Uri uri);
        boolean isOpenExtendWebHandle(Activity activity);
    }

    public static ExtendWebHandle extendWebHandle;

}
