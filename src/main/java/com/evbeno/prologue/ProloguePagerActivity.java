/*
 * Shows the prologue images as swipeable pages in a ViewPager, with one tappable dot per page
 * marking the current one. onCreate attaches the adapter, this listener and the dots only when
 * there are pages. setCurDot keeps currentIndex and the dot drawables in step for swipes, dot taps
 * and the back key. Tapping the last page closes the activity after a delay.
 */
package com.evbeno.prologue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ant.antdrg.R;
import com.evbeno.application.DGBApplication;
import com.evbeno.framework.icon.FontawesomeWebFontModuleIcons;
import com.evbeno.framework.utils.DensityUtil;
import com.joanzapata.iconify.IconDrawable;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ProloguePagerActivity extends Activity implements ViewPager.OnPageChangeListener{

    private ProloguePagerAdapter vpAdapter;
    private ViewPager vp;
    private int currentIndex;

    private ImageView[] dots;

    private IconDrawable icon_circle;
    private IconDrawable icon_circle_blank;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prologue);

        currentIndex = 0;
        // Both drawables are shared by every dot; the selected dot shows icon_circle_blank and all
        // others show icon_circle.
        icon_circle = new IconDrawable(this, FontawesomeWebFontModuleIcons.icon_circle);
        icon_circle.sizeDp(12);
        icon_circle_blank = new IconDrawable(this, FontawesomeWebFontModuleIcons.icon_circle_blank);
        icon_circle_blank.sizeDp(12);

        //实例化ViewPager
        vp = (ViewPager) findViewById(R.id.viewpager);
        //实例化ViewPagerAdapter 
        vpAdapter = new ProloguePagerAdapter();
        vp.setOffscreenPageLimit(0);
        int count = vpAdapter.getCount();
        // finish() does not end onCreate, so with no images the reload call below still runs.
        if(count==0){
            finish();
        }else{
            vp.setAdapter(vpAdapter);
            //绑定回调  
            vp.setOnPageChangeListener(this);
            // initDots reads the count back through vp.getAdapter(), so it must run after
            // setAdapter.
            initDots();
        }
        DGBApplication.mainActivity.reloadWebPage();
    }

    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.dots);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        dots = new ImageView[vp.getAdapter().getCount()];
        for (int i = 0; i < dots.length; i++) {
            ImageView iv = generateDot();
            iv.setTag(i);
            ll.addView(iv, lp);
            dots[i] = iv;
        }
        // currentIndex is still 0 here, so setCurDot just marks the first dot.
        setCurDot(0);
    }

    private ImageView generateDot(){
        ImageView iv = new ImageView(this);
        iv.setImageDrawable(icon_circle);
        iv.setOnClickListener(v->{
            int position = (int) v.getTag();
            // When the page changes, onPageSelected calls setCurDot again with the same position,
            // which gives the same result.
            vp.setCurrentItem(position);
            setCurDot(position);
        });

        int pi = DensityUtil.dip2px(this, 15);
        iv.setPadding(pi, pi, pi, pi);
        return iv;
    }

    /**
     * 这只当前引导小点的选中  
     */
    private void setCurDot(int positon) {
        // Resetting the old dot first means that if positon equals currentIndex, the dot stays
        // marked. For example, moving from 2 to 3 resets dot 2, marks dot 3 and stores 3.
        dots[currentIndex].setImageDrawable(icon_circle);
        dots[positon].setImageDrawable(icon_circle_blank);
        currentIndex = positon;
    }

    //当滑动状态改变时调用  
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    //当当前页面被滑动时调用  
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    //当新的页面被选中时调用  
    @Override
    public void onPageSelected(int position) {
        //设置底部小点选中状态  
        setCurDot(position);
        // With four images the last page is position 3.
        if(position==vp.getAdapter().getCount()-1){
            // The final page is found by the position that the adapter tags it with; a listener is
            // set again each time that page is selected.
            View lastPage = vp.findViewWithTag(position);
            lastPage.setOnClickListener(v->{
                // Observable.timer emits on a background scheduler, so observeOn brings finish()
                // back to the main thread.
                Observable.timer(1500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(b->{
                            finish();
                        });
            });
        }
    }

    /**
     * 当点击Android手机的back时，可退回到之前引导的页面
     * 当到了第一个引导页面时，则退回到主菜单
     */
    @Override
    public void onBackPressed() {
        // On the first page the home intent leaves this activity open; otherwise the animated step
        // back fires onPageSelected, which moves the dot.
        if (vp.getCurrentItem() == 0) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else {
            vp.setCurrentItem(vp.getCurrentItem() - 1, true);
        }
    }
}
