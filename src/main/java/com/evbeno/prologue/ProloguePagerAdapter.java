package com.evbeno.prologue;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The pages show the images of the ImageViews from PrologueImageManager, loaded once at class
 * initialisation and shared by every adapter.
 */
public class ProloguePagerAdapter extends PagerAdapter {

    private final static List<ImageView> pics;
    static{
        pics = PrologueImageManager.getImages();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, which makes the activity finish.
        return pics!=null?pics.size():0;
    }

    //当前滑动的View
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(container.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(lp);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each page gets its own view showing the stored view's image, so the shared views never
        // get a parent; the tag lets the pager find the page by its position.
        iv.setImageDrawable(pics.get(position).getDrawable());
        iv.setTag(position);
        container.addView(iv);
        return iv;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
