/*
 * Robolectric checks of three screen behaviours: a tap on connect_btn turns the aaaa view on
 * MainActivity from GONE to VISIBLE, a tap on top_cancel makes ABC finish, and an ABC stays in the
 * static BaseApplication.unDestroyActivityList while it is alive and leaves it once destroyed.
 * Each test builds its activity with setup(), which takes it through create, start and resume and
 * makes it visible.
 */
package com.soldetra.jiaojiao;

import android.view.View;

import com.soldetra.jiaojiao.activity.ABC;
import com.soldetra.jiaojiao.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void connectShowsThePanel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = activity.findViewById(R.id.aaaa);
        // The panel must start hidden, so the later VISIBLE check can only pass because of the
        // click.
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.connect_btn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void abcClosesOnCancel() {
        ABC activity = Robolectric.buildActivity(ABC.class).setup().get();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.top_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screensStayListedUntilDestroyed() {
        ActivityController<ABC> controller = Robolectric.buildActivity(ABC.class).setup();
        assertTrue(BaseApplication.unDestroyActivityList.contains(controller.get()));
        // The controller goes through pause and stop before destroy, in lifecycle order, so
        // removal is checked on a normal shutdown path.
        controller.pause().stop().destroy();
        assertFalse(BaseApplication.unDestroyActivityList.contains(controller.get()));
    }
}
