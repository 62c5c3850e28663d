/*
 * Opens the UMeng share panel through a single Share instance obtained with getInstance. showBoard
 * builds the image from imgUrl and hands the title, text, target URL, image and the caller's
 * UMShareListener to a ShareAction limited to the four platforms in displaylist.
 */
package com.evbeno.umeng.social.share;

import android.app.Activity;
import android.content.Context;

import com.ant.antdrg.R;
import com.evbeno.application.DGBApplication;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class Share {

    private static Context context;
    private static Share share;
    private Share() {
        context = DGBApplication.getApplication();
    }

    public static Share getInstance(){
        return ClassInstanceHolder.share;
    }

    private final static SHARE_MEDIA[] displaylist;
    static{
        displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
        };
    }

    public void showBoard(Activity activity, String title,String text,String targetUrl,String imgUrl,UMShareListener umShareListener){
        UMImage image;
        try{
            // If building the image from imgUrl throws, the app icon resource is shared instead.
            image = new UMImage(activity, imgUrl);
        }catch(Exception e){
            image = new UMImage(activity, R.drawable.icon);
        }

        new ShareAction(activity).setDisplayList(displaylist)
                .withTitle(title)
                .withText(text)
                .withTargetUrl(targetUrl)
                .withMedia(image)
                .setCallback(umShareListener).open();
    }

    /**
     * Share is created when getInstance first touches this holder; class initialisation runs once,
     * so all callers get the same instance.
     */
    private static class ClassInstanceHolder{
        private static Share share = new Share();
    }

}
