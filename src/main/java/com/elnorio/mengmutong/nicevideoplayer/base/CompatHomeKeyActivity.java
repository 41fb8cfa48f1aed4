/*
 * Suspends or releases the shared video player when this screen leaves the foreground, depending
 * on whether the home key sent it away. A HomeKeyWatcher registered in onCreate and again in
 * onRestart sets a flag on a home press. onStop reads that flag to pick between suspending and
 * releasing the PlayerManager singleton, then unregisters the watcher. onRestart clears the flag
 * and resumes the player. Back presses go to the player first, and two helpers start and stop a
 * frame animation on an ImageView.
 */
package com.elnorio.mengmutong.nicevideoplayer.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.elnorio.mengmutong.activity.BaseActivity;
import com.elnorio.mengmutong.nicevideoplayer.PlayerManager;

public class CompatHomeKeyActivity extends BaseActivity {

    private HomeKeyWatcher homeKeyWatcher;
    /**
     * Only the watcher's callback sets this true; it is reset to false on create and restart, so
     * any stop not caused by the home key counts as leaving.
     */
    private boolean homeKeyPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setOnHomeKeyListener(

                new HomeKeyWatcher.OnHomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                homeKeyPressed = true;
            }
        });

        homeKeyPressed = false;
        // Each registration is balanced by the unregister in onStop, so the receiver is only live
        // while the activity is started.
        homeKeyWatcher.register();

    }

    @Override
    protected void onStop() {

        // Example: user presses home, so the flag is true and the player is suspended; user opens
        // another activity or finishes this one, so the flag stays false and the player is
        // released.
        if (homeKeyPressed) {
            PlayerManager.getInstance().suspend();
        } else {
            PlayerManager.getInstance().release();
        }
        super.onStop();
        // Unregistering here pairs with the register in onCreate or onRestart, keeping one
        // registration per visible cycle.
        homeKeyWatcher.unregister();
    }

    @Override
    protected void onRestart() {
        homeKeyWatcher.register();
        // Cleared so the next stop is judged only by home presses that come after this restart.
        homeKeyPressed = false;
        super.onRestart();
        PlayerManager.getInstance().resume();

    }

    @Override
    public void onBackPressed() {
        // Only when the player does not consume the back press does the default back handling run.
        if (!PlayerManager.getInstance().handleBackPressed()) {
            super.onBackPressed();
        }
    }

    private AnimationDrawable frameAnimation;

    /**
     * The view's drawable must be an AnimationDrawable, or the cast throws ClassCastException.
     */
    public void startFrameAnimation(ImageView view) {
        frameAnimation = (AnimationDrawable) view.getDrawable();
        frameAnimation.start();
    }

    public void stopFrameAnimation(ImageView view) {
        frameAnimation = (AnimationDrawable) view.getDrawable();
        // Selecting frame 0 before stopping leaves the view showing the first frame, not wherever
        // the animation happened to be.
        frameAnimation.selectDrawable(0);
        frameAnimation.stop();
    }


}
