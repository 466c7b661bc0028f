package ps.notify.speedclick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import provider.ApiServer;

// The start command's host (README: mvn test -Dtest=Phone), not part of the test suite: starts the
// stand-in API server, launches the launcher activity as the phone would, lets the splash's 2 s
// pass and prints the screen it led to.
@RunWith(RobolectricTestRunner.class)
public class Phone {
    @Test
    public void start() throws Exception {
        ApiServer api = new ApiServer(0);
        System.setProperty("speedclick.api", api.origin());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("ps.notify.speedclick");
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(first).getNextStartedActivity();
            System.out.println(launcher.getSimpleName() + " led to "
                    + (next == null ? "no other screen" : next.getComponent().getShortClassName().substring(1)));
        } finally {
            api.stop();
        }
    }
}
