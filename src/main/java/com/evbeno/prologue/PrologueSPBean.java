/*
 * Declares three shared SharedPreferenceBeanHelper constants, each built from a key string and a
 * second value: true for isNeedShow, null for versionCode and prologueImages.
 */
package com.evbeno.prologue;

import com.evbeno.framework.SharedPreference.SharedPreferenceManager;

public interface PrologueSPBean {
    SharedPreferenceManager.SharedPreferenceBeanHelper<Boolean> isNeedShow = new SharedPreferenceManager.SharedPreferenceBeanHelper<>("isNeedShow",true);
    SharedPreferenceManager.SharedPreferenceBeanHelper<String> versionCode = new SharedPreferenceManager.SharedPreferenceBeanHelper<>("versionCode",null);
    SharedPreferenceManager.SharedPreferenceBeanHelper<String> prologueImages = new SharedPreferenceManager.SharedPreferenceBeanHelper<>("prologueImages",null);
}
