// Stand-in for the Animatoo library (not served by any registry).
package com.blogspot.atifsoftwares.animatoolib;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Animatoo library (not served by any registry): screen-change animations.
 * Each method is called right after startActivity/finish and sets that change's animation with
 * {@link Activity#overridePendingTransition}, using the platform's own android.R.anim
 * animations. A context that is not an Activity has no screen change to animate and is left
 * alone.
 */
public final class Animatoo {

    private Animatoo() {
    }

    /** The new screen fades in while the old one fades out. */
    public static void animateSplit(Context context) {
        override(context, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Forward move. The platform ships no right-to-left slide, so the screens cross-fade.
     */
    public static void animateSlideLeft(Context context) {
        override(context, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Backward move: the new screen slides in from the left, the old one out to the right. */
    public static void animateSlideRight(Context context) {
        override(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @SuppressWarnings("deprecation")
    private static void override(Context context, int enterAnim, int exitAnim) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
