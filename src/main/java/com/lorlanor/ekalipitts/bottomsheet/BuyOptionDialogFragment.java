/*
 * Bottom-sheet purchase menu offering four ways to buy and one button for users who already
 * bought. Two buttons start Amazon in-app purchases with fixed product codes. Two open the
 * CCAvenue purchase activity with activationType 1 or 2 under request code 9030. Every button
 * dismisses the sheet first; the already-bought one only logs an event.
 */
package com.lorlanor.ekalipitts.bottomsheet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralrinex.logger.AppLogger;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.inapppurchase.AmazonIAPManager;
import com.lorlanor.ekalipitts.ui.CCavenuPurchaseActivity;

public class BuyOptionDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_option, container, false);
        initView(view);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Overrides show so the sheet opens fully expanded and, with collapsing skipped, a
        // downward drag hides it instead of leaving a half-height peek.
        return new BottomSheetDialog(getContext(), R.style.BottomSheetDialogStyle) {
            @Override
            public void show() {
                FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setSkipCollapsed(true);
                // The behavior is set before the dialog is shown, so the first frame is already
                // expanded.
                super.show();
            }
        };
    }

    private void initView(View view) {

        // Only dismisses and logs an analytics event; no purchase or restore is started.
        view.findViewById(R.id.alreadyBrought).setOnClickListener(v -> {
            dismiss();
            AppLogger.getInstance().logEvent(getClass().getSimpleName(), "Bose Ar Beta setting");
        });

        view.findViewById(R.id.buyEcaBasic).setOnClickListener(v -> {
            dismiss();
            // Basic product code, bought through Amazon; the Bose AR option below uses ECA001.
            AmazonIAPManager.getInstance().buyNow("ECA002");
        });

        view.findViewById(R.id.buyEcaBasicCcavenue).setOnClickListener(v -> {
            dismiss();
            Intent intent = new Intent(requireActivity(), CCavenuPurchaseActivity.class);
            // The basic option sends activationType 1; the Bose AR option below sends 2, so the
            // purchase screen tells them apart by this extra alone.
            intent.putExtra("activationType", 1);
            // Both CCAvenue buttons share request code 9030, so a returned result carries no hint
            // of which option was chosen.
            startActivityForResult(intent, 9030);
        });

        view.findViewById(R.id.buyEcaWithBoseArCcavenue).setOnClickListener(v -> {
            dismiss();
            Intent intent = new Intent(requireActivity(), CCavenuPurchaseActivity.class);
            intent.putExtra("activationType", 2);
            startActivityForResult(intent, 9030);
        });

        view.findViewById(R.id.buyEcaWithBoseAr).setOnClickListener(v -> {
            dismiss();
            AmazonIAPManager.getInstance().buyNow("ECA001");
        });

    }


}
