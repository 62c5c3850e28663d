/*
 * Hosts a Cordova web view inside its own layout, adding a title bar, a progress bar, a back
 * button and a pop-up menu, and loads the URL carried in the launching intent's data. createViews
 * builds the layout and moves the Cordova view into it, and init keeps the engine's XWalkView when
 * there is one. onCreate installs a progress callback in a shared holder before loading the page.
 * That callback drives the progress bar, switches the back icon between back and close based on
 * history, and refreshes the title. Load errors either redirect to a configured error page or
 * offer to retry or exit.
 */
package com.ant.antdrg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evbeno.application.XWalkInterfaceHolder;
import com.evbeno.framework.SharedPreference.SharedPreferenceManager;
import com.evbeno.framework.layout.ActionItem;
import com.evbeno.framework.layout.TitlePopup;
import com.evbeno.umeng.social.share.Share;
import com.evbeno.xwalk.XWalkCordovaResourceClientInterface;
import com.umeng.message.PushAgent;

import org.apache.cordova.CordovaActivity;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;

public class ExtendCordovaActivity extends CordovaActivity {
	/**
	 * Set in init only when the engine's view is an XWalkView; otherwise it stays null, yet the
	 * progress callback and the menu actions read from it.
	 */
	XWalkView xwalkView;
	ImageButton backBtn;
	/**
	 * Built on the first menu tap and reused afterwards, so its actions and listener are set up
	 * only once.
	 */
	TitlePopup titlePopup;
    ImageButton menuBtn;
	TextView titleTx;
	ProgressBar progressBar;
	/**
	 * Set to true when the page-start message arrives; nothing in this class sets it back to
	 * false.
	 */
	protected boolean isRequesting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();

        // The callback goes into a static holder field, so a later instance of this activity
        // replaces it; it is assigned before loadUrl so progress from the first load reaches it.
        XWalkInterfaceHolder.resourceClientInterface =	new XWalkCordovaResourceClientInterface() {

            @Override
            public void onProgress(XWalkView view, int progressInPercent) {
                // Any value below 100 keeps the bar visible at that value; for example, 40 shows
                // the bar 40% full.
                if(progressInPercent < 100){
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    progressBar.setProgress(progressInPercent);
                }else{
                    // At 100 the load counts as finished; nothing below runs if the navigation
                    // history is null.
                    XWalkNavigationHistory history = xwalkView.getNavigationHistory();
                    if(history != null){
                        // The icon matches what the back button will do: step back in history if
                        // it can, otherwise close the activity (see onBackKeyPress).
                        if(appView.canGoBack()){
                            backBtn.setImageDrawable(getResources().getDrawable(R.drawable.back));

                        }else{
                            backBtn.setImageDrawable(getResources().getDrawable(R.drawable.close));
                        }
                        // INVISIBLE rather than GONE keeps the bar's layout space, so the layout
                        // does not shift when loading ends.
                        progressBar.setVisibility(ProgressBar.INVISIBLE);

                        // A background thread sleeps between updates so the UI thread is never
                        // blocked, and each update is posted back with runOnUiThread because views
                        // may only be changed there. The title is read about 0.5, 1.0 and 1.5
                        // seconds after loading ends, since the page may not have set its title
                        // when progress reaches 100.
                        new Thread(new Runnable() { //开启新的线程


                            @Override
                            public void run() {


                                try {
                                    // 每隔0.5秒在主线程刷新一次标题，共三次
                                    Thread.sleep(500);
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            String title = view.getTitle();

                                            if(title.startsWith("http")){
                                                title = "";
                                            }
                                            titleTx.setText(title);

                                        }
                                    });
                                    Thread.sleep(500);
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            String title = view.getTitle();

                                            if(title.startsWith("http")){
                                                title = "";
                                            }
                                            titleTx.setText(title);

                                        }
                                    });
                                    Thread.sleep(500);
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            String title = view.getTitle();

                                            if(title.startsWith("http")){
                                                title = "";
                                            }
                                            titleTx.setText(title);

                                        }
                                    });
                                } catch (InterruptedException e) {
                                    // If the thread is interrupted, the remaining refreshes are
                                    // skipped and only the stack trace is printed.
                                    e.printStackTrace();
                                }
                            }
                        }).start(); //开启多线程
                    }

                }
            }

            @Override
            public void onLoadStarted(XWalkView view, String url) {
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
            }
        };

        // The page to show is the data URI of the intent that started this activity.
        Uri url = getIntent().getData();
        loadUrl(url.toString());
    }

    @Override
    protected void createViews() {
        super.createViews();
        // Inflated with no parent; it becomes the whole content view below and replaces whatever
        // super.createViews set.
        RelativeLayout contentView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.extendcordovalayout, null);
        titleTx = (TextView)contentView.findViewById(R.id.extend_title_tv);
        progressBar = (ProgressBar)contentView.findViewById(R.id.extend_progressbar);
        backBtn = (ImageButton)contentView.findViewById(R.id.extend_backBtn);
        // Uses the same logic as history navigation: step back if possible, otherwise finish.
        backBtn.setOnClickListener((v) -> onBackKeyPress());
        menuBtn = (ImageButton)contentView.findViewById(R.id.extend_menuBtn);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (titlePopup == null) {
                    titlePopup = new TitlePopup(ExtendCordovaActivity.this);
                    ActionItem action1 = new ActionItem(ExtendCordovaActivity.this, "分享", R.drawable.share);
                    ActionItem action2 = new ActionItem(ExtendCordovaActivity.this, "复制链接", R.drawable.copy);
                    ActionItem action3 = new ActionItem(ExtendCordovaActivity.this, "浏览器打开", R.drawable.sign_out);
                    ActionItem action4 = new ActionItem(ExtendCordovaActivity.this, "关闭", R.drawable.close);

                    titlePopup.addAction(action1);
                    titlePopup.addAction(action2);
                    titlePopup.addAction(action3);
                    titlePopup.addAction(action4);

                    titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

                        @Override
                        public void onItemClick(ActionItem item, int position) {
                            // Positions follow the order of the addAction calls above: 0 share, 1
                            // copy link, 2 open in browser, 3 close.
                            switch (position) {
                                case 0://分享
                                    Share share = Share.getInstance();
                                    // The title and URL are read from xwalkView at tap time, so
                                    // they describe the page currently shown.
                                    share.showBoard(ExtendCordovaActivity.this, "示例应用分享",xwalkView.getTitle(), xwalkView.getUrl(), null, null);
                                    break;
                                case 1://复制链接
                                    ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    Uri webUrl = Uri.parse(xwalkView.getUrl());
                                    // Puts the current URL on the clipboard as a URI clip labelled
                                    // "myShareCopy".
                                    ClipData myClip = ClipData.newUri(getContentResolver(), "myShareCopy", webUrl);
                                    myClipboard.setPrimaryClip(myClip);

                                    break;
                                case 2://浏览器打开
                                    Uri uri = Uri.parse(xwalkView.getUrl());
                                    // ACTION_VIEW with the BROWSABLE category hands the URL to an
                                    // outside app that can browse it, such as a browser.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    break;
                                case 3://关闭窗口

                                    // Closing asks for confirmation first; only the positive
                                    // button finishes the activity, and the negative one just
                                    // dismisses the dialog.
                                    new MaterialDialog.Builder(ExtendCordovaActivity.this)
                                            .title("提示")
                                            .content("即将退出当前页面。")
                                            .positiveText("确定")
                                            .negativeText("取消")
                                            .onPositive((d, which) -> {
                                                finish();
                                            }).show();
                                    break;
                            }
                        }
                    });
                }
                titlePopup.show(v);

            }

        });
        // Placeholder container in the inflated layout that receives the Cordova view.
        LinearLayout content = (LinearLayout)contentView.findViewById(R.id.extend_webview_point);
        setContentView(contentView);

        // LinearLayout params are used because the placeholder becomes the view's new parent, and
        // the view fills it in both directions.
        appView.getView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(appView.getView());
    }
    private void onBackKeyPress(){
        // With history, the back action steps back one page; on the first page it closes the
        // activity instead.
        if(appView.canGoBack()){
            appView.backHistory();
        }else{
            finish();
        }
    }


    @Override
    protected void init() {
        super.init();
        // Reads a flag from the main shared preferences, defaulting to false; while it stays true,
        // cache and history are cleared on every init, because nothing here resets it.
        boolean isNeedClearCache = SharedPreferenceManager.getMain().getBoolean("isNeedClearCache",false);
        if(isNeedClearCache){
            appView.clearCache();
            appView.clearHistory();
        }

        // Only an XWalk engine returns an XWalkView; with any other engine, xwalkView stays null.
        if(appView.getEngine().getView() instanceof XWalkView){
            xwalkView = (XWalkView) appView.getEngine().getView();
        }
    }
    @Override
    public Object onMessage(String id, Object data) {
        // Message ids are matched case-insensitively; only page start changes state here, and
        // every message still reaches the parent handler.
        if ("onPageStarted".equalsIgnoreCase(id))
        {
            isRequesting = true;
        }
        else if ("onLoadResource".equalsIgnoreCase(id))
        {

        }
        else if ("onPageFinished".equalsIgnoreCase(id))
        {

        }
        return super.onMessage(id, data);
    }
    @Override
    public void onReceivedError(final int errorCode, final String description, final String failingUrl) {
        // Optional error page URL from the Cordova preferences; it is null when not configured.
        final String errorUrl = preferences.getString("errorUrl", null);
        // Read once, at the time of the error, and captured by the posted lambdas; here true means
        // there is history to go back to.
        boolean isExit = appView.canGoBack();
        // Redirects to the error page unless the error page itself is the URL that failed, which
        // would otherwise repeat the redirect.
        if ((errorUrl != null) && (!failingUrl.equals(errorUrl)) && (appView != null))//加载出现错误时, 显示指定页面。
        {
            runOnUiThread(() -> {
                appView.showWebPage(errorUrl, false, isExit, null);
            });
        }
        else
        {

            runOnUiThread(() -> {
                // The dialog appears only when there is history and the error is not a host lookup
                // failure; for example, a lookup failure on the first page shows nothing.
                if(isExit && errorCode != WebViewClient.ERROR_HOST_LOOKUP){

                    new MaterialDialog.Builder(this)

                            .title("提示")
                            .content("页面载入失败！")
                            .positiveText("重试")
                            .neutralText("退出")
                            .negativeText("取消")
                            .onNeutral((d, which) -> {
                                this.finish();
                            }).onPositive((d, which) -> {
                        // Retry reloads the same failing URL, and cancel only dismisses the
                        // dialog.
                        loadUrl(failingUrl);
                    }).show();
                }
            });
        }
    }
}
