/*
 * Robolectric test that starts from whatever activity the manifest declares as launcher rather
 * than naming Layout_Category_List, clicks each category button, and checks that the right choose
 * screen was started, that the list is finishing, and that the started screen really comes up with
 * its photo view shown.
 */
package com.sysavio.indian.army.suit.design.military.clothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start: the manifest's launcher opens and each category reaches its choose screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

    /**
     * Launches the manifest's MAIN/LAUNCHER activity, as the host does.
     */
    static Activity launch() throws Exception {
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER entry of the merged manifest, so
        // moving the launcher to another activity fails the instanceof check below.
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The component's class name is turned into an Activity class because buildActivity needs
        // a class; passing the intent too keeps its action and categories.
        Class<? extends Activity> launcher = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    @Test
    public void launcherOpensEachCategory() throws Exception {
        int[] buttons = {R.id.btnMale, R.id.btnFemale};
        Class<?>[] screens = {ChooseYourPhotoActivity.class, ChooseFemalePhotoActivity.class};
        for (int i = 0; i < 2; i++) {
            // A fresh list for each round, since the click finishes the previous one.
            Activity list = launch();
            assertTrue(list instanceof Layout_Category_List);
            list.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertTrue(list.isFinishing());
            // The started intent is fed into a real build of the target screen, so a choose screen
            // that fails in onCreate or hides its photo view fails here.
            AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertTrue(screen.findViewById(R.id.ivSelectedPhoto).isShown());
        }
    }
}
