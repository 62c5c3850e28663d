/*
 * Contract for a start-up hook that returns a string and an activity's URL.
 */
package com.ant.antdrg;

import android.app.Activity;

public interface MainActivityDoInterface {

    public abstract String onCreateDo();

    public abstract String getUrl(Activity that);

}
