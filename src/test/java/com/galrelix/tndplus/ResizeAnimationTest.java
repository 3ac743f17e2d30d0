/*
 * Runs a ResizeAnimation on an AwesomeDiagonal by hand, calling getTransformation at chosen times
 * instead of letting a view draw it. Halfway through a 1000 ms run, the width must be strictly
 * between 100 and 300. At the end, the layout params must match the 300x200 target and the
 * diagonal's angle must be 14.5.
 */
package com.galrelix.tndplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.animation.Transformation;

import com.zennorel.layouts.AwesomeDiagonal;
import com.zennorel.utils.ResizeAnimation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ResizeAnimationTest extends AppTestBase {

    @Test
    public void resizesToTheTargetsAndTiltsTheDiagonal() {
        AwesomeDiagonal diagonal = new AwesomeDiagonal(RuntimeEnvironment.getApplication());
        diagonal.setId(AppResources.Ids.vSwitcherDiagonal);
        diagonal.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        diagonal.layout(0, 0, 100, 100);
        ResizeAnimation animation = new ResizeAnimation(diagonal, 300, 200, true);
        // initialize must come before getTransformation. With start time 0 and duration 1000, time
        // 500 is the midpoint and 1000 is the end.
        animation.initialize(100, 100, 100, 100);
        animation.setDuration(1000);
        animation.setStartTime(0);
        animation.getTransformation(500, new Transformation());
        assertTrue(diagonal.getLayoutParams().width > 100 && diagonal.getLayoutParams().width < 300);
        animation.getTransformation(1000, new Transformation());
        assertEquals(300, diagonal.getLayoutParams().width);
        assertEquals(200, diagonal.getLayoutParams().height);
        assertEquals(14.5f, diagonal.getAngle(), 0.001f);
    }
}
