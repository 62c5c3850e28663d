/*
 * Activity that takes all its behaviour from UMeng's WBShareCallBackActivity, adding nothing.
 */
package um.social.share.weibo;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
