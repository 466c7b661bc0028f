/*
 * Plays the offer1 sound when the view is created and lets two buttons stop it or play it again
 * from the start. The player is released when the view is destroyed.
 */
package ps.notify.speedclick;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Fnav_offer extends Fragment {
    View view;
    MediaPlayer mp;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fnav_offer, container, false);
        // Playback begins as soon as the view is built, without any tap.
        mp=MediaPlayer.create(getActivity(), R.raw.offer1);
        mp.start();
        Button stopsoundbtn=view.findViewById(R.id.stopsoundbtn);
        Button startsoundbtn=view.findViewById(R.id.startsoundbtn);
        stopsoundbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After stop() this player cannot start again without preparing, which is why the
                // start button below builds a new one.
                mp.stop();
            }
        });
        startsoundbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The old player is stopped and released, and create() returns a freshly prepared
                // one, so playback restarts from the beginning.
                mp.stop();
                mp.release();
                mp=MediaPlayer.create(getActivity(), R.raw.offer1);
                mp.start();
            }
        });
        return view;
    }
    /**
     * Frees the player held in mp when the fragment's view is torn down.
     */
    public void onDestroyView() {
        super.onDestroyView();
        mp.release();
    }
}
