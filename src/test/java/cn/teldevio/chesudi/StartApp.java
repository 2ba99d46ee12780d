/*
 * Drives one launch of the app from the start screen through the guide into home and its side
 * menu, printing and picturing each stop with show. Each step first waits, with AppRun.idleUntil
 * or AppRun.wait, for the screen to be ready. AppRun.follow then takes the screen that the
 * previous one started, so the steps depend on running in this order.
 */
package cn.teldevio.chesudi;

import android.app.Activity;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.teldevio.chesudi.ui.IndexActivity;
import cn.teldevio.chesudi.ui.MainActivity;
import cn.teldevio.chesudi.ui.StartActivity;

/**
 * The README's start command: starts the app under Robolectric (its Android host here) against the
 * backend replacement, and prints each screen it reaches, with a PNG of it in target/screens/.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.backend();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        AppRun.idleUntil(() -> SessionManager.getInstance().getToken() != null);
        show("1-start", start);
        AppRun.wait(Duration.ofSeconds(4));

        IndexActivity guide = AppRun.follow(start, IndexActivity.class);
        show("2-guide", guide);
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.vpIndex);
        // Jumps straight to the last guide page without smooth scrolling, because the start button
        // is found only once that page exists. With the four pages checked in the job tests,
        // getCount() - 1 is index 3.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        AppRun.idleUntil(() -> guide.findViewById(R.id.btnTiYan) != null);
        show("3-guide-last", guide);
        guide.findViewById(R.id.btnTiYan).performClick();

        MainActivity home = AppRun.follow(guide, MainActivity.class);
        // The condition is never true, so this call only lets queued work on home run for as long
        // as idleUntil waits before the snapshot. Its result is not checked.
        AppRun.idleUntil(() -> false);
        show("4-home", home);
        home.getSlidingMenu().showMenu();
        AppRun.idleUntil(() -> home.getSlidingMenu().isMenuShowing());
        show("5-home-menu", home);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        for (String text : AppRun.texts(root)) {
            System.out.println("   " + text);
        }
        File png = new File("target/screens/" + name + ".png");
        AppRun.png(activity, png);
        System.out.println("   (picture: " + png.getPath() + ")");
    }
}
