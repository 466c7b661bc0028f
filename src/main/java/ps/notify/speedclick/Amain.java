/*
 * Shows one of four screens as a fragment in the activity's content area and switches between them
 * from the options menu. On first creation it shows Fnav_mydata. When recreated with saved state
 * it adds nothing itself, so the fragment manager can restore the screen that was showing. Each
 * menu pick builds a new fragment and replaces the current one.
 */
package ps.notify.speedclick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

public class Amain extends FragmentActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            show(new Fnav_mydata());
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_mydata: show(new Fnav_mydata()); return true;
            case R.id.nav_bandwidth: show(new Fnav_bandwidth()); return true;
            case R.id.nav_download: show(new Fnav_download()); return true;
            case R.id.nav_offer: show(new Fnav_offer()); return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void show(Fragment screen) {
        // replace removes whatever fragment sits in android.R.id.content, so only one screen is
        // attached at a time. commit is asynchronous, so the new fragment can be found only after
        // the main looper runs.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen).commit();
    }
}
