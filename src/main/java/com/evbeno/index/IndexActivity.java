/*
 * Shows a full-screen welcome image as a splash screen and closes it through an Rx timer delivered
 * on the main thread after SystemParam.IndexTime milliseconds. At the same time it asks the
 * service for the web-page cache version. When the answer differs from the value stored in the
 * main preferences, it records the new version and sets isNeedClearCache. The static self
 * reference lets closeActivity finish the screen from anywhere, and finish cancels the timer and
 * drops that reference.
 */
package com.evbeno.index;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import com.ant.antdrg.R;
import com.evbeno.constant.SystemParam;
import com.evbeno.framework.SharedPreference.SharedPreferenceManager;
import com.evbeno.framework.service.CustomResponse;
import com.evbeno.framework.service.DGBService;
import com.evbeno.framework.service.ServiceGenerator;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class IndexActivity extends Activity {
    /**
     * Set in onCreate and cleared in finish; closeActivity does nothing while it is null.
     */
    private static IndexActivity self;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;

        // 启动页显示 500 毫秒后关闭
        finishTimer = Observable.timer(SystemParam.IndexTime, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(l -> {
            // Goes through self, so if the activity has already finished, the timer firing has no
            // effect.
            closeActivity();
        });

        ImageView indexView = new ImageView(this);
        indexView.setAdjustViewBounds(true);
        indexView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        indexView.setImageResource(R.drawable.welcome_bg);
        setContentView(indexView);

        // 更新最新的 Page Version Cache 数据
        SharedPreferences sp = SharedPreferenceManager.getMain();
        final String cacheVersion = sp.getString("pageCacheVersion", null);
        // Only a response whose body differs from the cached version passes; a null cached version
        // lets any version through.
        ServiceGenerator.createService(DGBService.class).getPageCacheVersion().filter(rep -> {
            return !rep.body.equals(cacheVersion);
        }).subscribe(new Subscriber<CustomResponse>() {
            @Override
            public void onCompleted () { }

            @Override
            public void onError (Throwable e) { }

            @Override
            public void onNext (CustomResponse customResponse) {
                if (CustomResponse.isResultSuccess(customResponse)) {
                    String newCacheVerion = (String) customResponse.body;
                    // A new version asks the web pages to clear their cache, and is kept for the
                    // next check.
                    if (!newCacheVerion.equalsIgnoreCase(cacheVersion)) {
                        // The filter compares case-sensitively but this check ignores case.
                        // Example: with "v3" cached, a body of "V3" passes the filter yet writes
                        // nothing.
                        sp.edit().putBoolean("isNeedClearCache", true).putString("pageCacheVersion", newCacheVerion).commit();
                    }
                }
            }
        });
    }

    private Subscription finishTimer;
    @Override
    public void finish () {
        super.finish();
        if (finishTimer != null) {
            // Stops a pending timer from calling closeActivity on a finished activity; the null
            // check makes a second finish call harmless.
            finishTimer.unsubscribe();
            finishTimer = null;
        }
        self = null;
    }

    public static void closeActivity() {
        if (self != null) self.finish();
    }
}
