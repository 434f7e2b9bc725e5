// Stand-in for the MaterialStyledDialogs library (not served by any registry).
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

/**
 * Stand-in for the MaterialStyledDialogs library (not served by any registry): a dialog with a
 * coloured header. The {@link Builder} lays out the header (colour and icon), the title and the
 * caller's view, and hands them to the real material-dialogs {@link MaterialDialog}, which
 * shows the dialog and runs the button callbacks.
 */
public final class MaterialStyledDialog {

    private MaterialStyledDialog() {
    }

    /** Collects the parts of one dialog; {@link #show()} builds and shows it. */
    public static class Builder {

        private final Context context;
        private final MaterialDialog.Builder dialogBuilder;
        private CharSequence title;
        private Integer iconRes;
        private Style style = Style.HEADER_WITH_ICON;
        private Integer headerColorRes;
        private View customView;

        public Builder(Context context) {
            this.context = context;
            this.dialogBuilder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Drawable resource shown large in the header; null shows none. */
        public Builder setIcon(Integer iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style == null ? Style.HEADER_WITH_ICON : style;
            return this;
        }

        /** Colour resource (R.color.*) for the header background. */
        public Builder setHeaderColor(int colorRes) {
            this.headerColorRes = colorRes;
            return this;
        }

        /** View shown under the title; it is wrapped in a scroll view. */
        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setPositiveText(int textRes) {
            dialogBuilder.positiveText(textRes);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            dialogBuilder.onPositive(callback);
            return this;
        }

        /**
         * Builds the header, title and body into one view, gives it to the MaterialDialog and
         * shows that dialog, which is returned.
         */
        public MaterialDialog show() {
            dialogBuilder.customView(buildContent(), true);
            return dialogBuilder.show();
        }

        private View buildContent() {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);

            FrameLayout header = new FrameLayout(context);
            if (headerColorRes != null) {
                header.setBackgroundColor(ContextCompat.getColor(context, headerColorRes));
            }
            if (style == Style.HEADER_WITH_ICON && iconRes != null) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(iconRes);
                FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dp(56), dp(56));
                iconParams.gravity = Gravity.CENTER;
                header.addView(icon, iconParams);
            }
            root.addView(header, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(120)));

            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setPadding(dp(24), dp(16), dp(24), dp(8));
                root.addView(titleView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (customView != null) {
                if (customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bodyParams.leftMargin = dp(24);
                bodyParams.rightMargin = dp(24);
                root.addView(customView, bodyParams);
            }
            return root;
        }

        private int dp(int value) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics()));
        }
    }
}
