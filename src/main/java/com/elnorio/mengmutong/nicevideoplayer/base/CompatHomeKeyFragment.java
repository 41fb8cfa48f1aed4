/*
 * Applies the same player policy to a fragment: a home press while the fragment is shown suspends
 * the shared player on stop, and any other stop releases it. The watcher is built on the host
 * activity in onViewCreated and armed there. onStart re-arms it, clears the flag and resumes the
 * player. onStop chooses suspend or release and then unregisters.
 */
package com.elnorio.mengmutong.nicevideoplayer.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnorio.mengmutong.nicevideoplayer.PlayerManager;

public class CompatHomeKeyFragment extends Fragment {
    private HomeKeyWatcher homeKeyWatcher;
    private boolean homeKeyPressed;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        homeKeyWatcher = new HomeKeyWatcher(getActivity());
        homeKeyWatcher.setOnHomeKeyListener(

                new HomeKeyWatcher.OnHomeKeyListener() {
                    @Override
                    public void onHomeKeyPressed() {
                        homeKeyPressed = true;
                    }
                });

        homeKeyPressed = false;
        homeKeyWatcher.register();

    }

    @Override
    public void onStart() {
        // Runs each time the fragment becomes visible, so the flag from an earlier cycle never
        // leaks into the next stop decision.
        homeKeyWatcher.register();
        homeKeyPressed = false;
        super.onStart();
        PlayerManager.getInstance().resume();
    }

    @Override
    public void onStop() {
        // Example: home pressed, so the flag is true and the player is suspended; fragment
        // replaced, so the flag is false and the player is released.
        if (homeKeyPressed) {
            PlayerManager.getInstance().suspend();
        } else {
            PlayerManager.getInstance().release();
        }
        super.onStop();
        homeKeyWatcher.unregister();
    }
}
