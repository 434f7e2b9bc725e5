// Stand-in for the Toasty library (not served by any registry).
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library (not served by any registry): coloured toasts. Every method
 * builds a real {@link Toast} with {@link Toast#makeText}, so the platform (and Robolectric's
 * ShadowToast) sees the text, then tints the toast's view when the platform gives it one. The
 * caller shows the toast.
 */
public final class Toasty {

    private static final int ERROR_COLOR = 0xFFD50000;
    private static final int SUCCESS_COLOR = 0xFF388E3C;
    private static final int INFO_COLOR = 0xFF3F51B5;
    private static final int WARNING_COLOR = 0xFFFFA900;

    /** Text colour applied by {@link Config#apply()}; null keeps the platform's colour. */
    private static Integer textColor = null;

    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message) {
        return build(context, message, ERROR_COLOR);
    }

    public static Toast success(Context context, CharSequence message) {
        return build(context, message, SUCCESS_COLOR);
    }

    public static Toast info(Context context, CharSequence message) {
        return build(context, message, INFO_COLOR);
    }

    public static Toast warning(Context context, CharSequence message) {
        return build(context, message, WARNING_COLOR);
    }

    /**
     * Makes a short toast and colours its background and message when the toast has a view
     * (text toasts of apps targeting API 30+ have none; they stay plain).
     */
    @SuppressWarnings("deprecation")
    private static Toast build(Context context, CharSequence message, int backgroundColor) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null) {
            Drawable background = view.getBackground();
            if (background != null) {
                background.mutate().setTint(backgroundColor);
            } else {
                view.setBackgroundColor(backgroundColor);
            }
            View messageView = view.findViewById(android.R.id.message);
            if (textColor != null && messageView instanceof TextView) {
                ((TextView) messageView).setTextColor(textColor);
            }
        }
        return toast;
    }

    /**
     * Global look of the toasts: values set on the config take effect for every later toast
     * once {@link #apply()} is called.
     */
    public static final class Config {

        private Integer pendingTextColor = null;

        private Config() {
        }

        /** A fresh config; nothing changes until {@link #apply()}. */
        public static Config getInstance() {
            return new Config();
        }

        public Config setTextColor(int color) {
            this.pendingTextColor = color;
            return this;
        }

        /** Makes the values set on this config the ones every later toast uses. */
        public void apply() {
            textColor = pendingTextColor;
        }
    }
}
