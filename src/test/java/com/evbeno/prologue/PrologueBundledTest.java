/*
 * Checks the pager of bundled pages when the server answers no image set: four pages and four
 * dots, the selected dot following the page both ways, back stepping one page and sending the user
 * home from the first, and a click on the last page closing the pager. The second test shows the
 * pager again after a first one was closed.
 */
package com.evbeno.prologue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ant.antdrg.MainActivity;
import com.ant.antdrg.R;
import com.ant.antdrg.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A first start with no image set on the server: the bundled pages. */
@RunWith(RobolectricTestRunner.class)
public class PrologueBundledTest {

    @Test
    public void theBundledPagesShowWithDotsThatFollowThem() throws Exception {
        // api.asked records the requested paths, used below to wait until the image check has been
        // made.
        TestSupport api = new TestSupport();
        TestSupport.waitForAppSetup();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = null;
        // Keeps the last ProloguePagerActivity intent that MainActivity started, and the pager is
        // then built from it.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ProloguePagerActivity.class.getName())) intent = i;
        }
        TestSupport.waitFor("the image check", () -> api.asked.contains("/GetAppOpenImagesVersion"));

        ProloguePagerActivity activity = Robolectric.buildActivity(ProloguePagerActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        LinearLayout dots = activity.findViewById(R.id.dots);
        // The four bundled pages give four dots, with the first selected.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertSelected(dots, 0);

        // Dots follow page changes, and a dot click moves the pager to its page.
        pager.setCurrentItem(1);
        assertSelected(dots, 1);
        dots.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertSelected(dots, 3);

        // Back from page 3 goes to page 2; from page 0 it starts the home screen and leaves the
        // activity running rather than finishing it.
        activity.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        // Only a click on the last page closes the pager.
        pager.setCurrentItem(3);
        clickPage(pager, 3);
        TestSupport.waitFor("the pager to close", activity::isFinishing);
    }

    @Test
    public void theLastDotsPageClosesAShownAgainPager() throws Exception {
        // A pager built without an intent is closed via its last dot and destroyed; a second one
        // built the same way must still close from a click on its last page.
        new TestSupport();
        TestSupport.waitForAppSetup();
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<ProloguePagerActivity> first = Robolectric.buildActivity(ProloguePagerActivity.class).setup();
        ((LinearLayout) first.get().findViewById(R.id.dots)).getChildAt(3).performClick();
        first.destroy();
        ProloguePagerActivity activity = Robolectric.buildActivity(ProloguePagerActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        ((LinearLayout) activity.findViewById(R.id.dots)).getChildAt(3).performClick();
        clickPage(pager, 3);
        TestSupport.waitFor("the pager to close", activity::isFinishing);
    }

    /** Clicks the page that shows the given image. */
    private static void clickPage(ViewPager pager, int image) {
        // ViewPager's child order need not match page order, so the page is found by comparing, by
        // identity, its drawable with the one PrologueImageManager holds for that image.
        Drawable drawable = PrologueImageManager.getImages().get(image).getDrawable();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ImageView) pager.getChildAt(i)).getDrawable() == drawable) pager.getChildAt(i).performClick();
        }
    }

    private static void assertSelected(LinearLayout dots, int selected) {
        // Dots are compared by drawable identity: the selected dot's instance must appear on no
        // other dot.
        Drawable selectedDot = ((ImageView) dots.getChildAt(selected)).getDrawable();
        for (int i = 0; i < dots.getChildCount(); i++) {
            Drawable dot = ((ImageView) dots.getChildAt(i)).getDrawable();
            if (i == selected) assertSame(selectedDot, dot);
            else assertNotSame(selectedDot, dot);
        }
    }
}
