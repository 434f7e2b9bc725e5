/*
 * Bottom-sheet settings for the call announcer, each control reading its stored value and writing
 * changes straight back to MyEkalipiPref. The incoming and outgoing checkboxes run a
 * SYSTEM_ALERT_WINDOW permission check on every toggle; the result decides what is stored, and the
 * announcer service is then started or stopped. A spinner stores the chosen voice index and
 * reloads the voice. A switch stores the playRingtone flag with no permission check or service
 * call.
 */
package com.lorlanor.ekalipitts.bottomsheet;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.Utility;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import java.util.List;

public class CallAnnouncerSettingDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_announcer, container, false);
        initView(view);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Same expanded, non-collapsing sheet as the other bottom sheets, so the whole settings
        // list shows at once.
        return new BottomSheetDialog(getContext(), R.style.BottomSheetDialogStyle) {
            @Override
            public void show() {
                FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setSkipCollapsed(true);
                super.show();
            }
        };
    }

    private void initView(View view) {

        CheckBox announcerIncoming = view.findViewById(R.id.check_caller_announcer_incoming);
        CheckBox announcerOutgoing = view.findViewById(R.id.check_caller_announcer_outgoing);

        // The saved state is set before the listener is attached, so restoring it does not trigger
        // a permission check.
        announcerIncoming.setChecked(new MyEkalipiPref(getActivity()).isAnnouncerIncoming());
        // Any change, on or off, goes through the permission check; isChecked is captured from
        // this change and used only if permission is granted.
        announcerIncoming.setOnCheckedChangeListener((compoundButton, isChecked) -> TedPermission.with(getActivity())
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // With permission the preference follows the box; on denial the announcer
                        // is turned off.
                        new MyEkalipiPref(getActivity()).setAnnouncerIncoming(isChecked);
                        // The service is re-evaluated in both branches, so turning an option off
                        // also reaches the service.
                        Utility.startOrStopService(getActivity());
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        // Unchecking fires this listener again with false when the box was
                        // checked, so the check runs one more time; a second denial finds the box
                        // already unchecked and stops there.
                        announcerIncoming.setChecked(false);
                        new MyEkalipiPref(getActivity()).setAnnouncerIncoming(false);
                        Utility.startOrStopService(getActivity());
                    }
                })
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
                .check());

        // Mirrors the incoming checkbox, with the same restore-then-listen order, the same
        // permission and the same denial handling.
        announcerOutgoing.setChecked(new MyEkalipiPref(getActivity()).isAnnouncerOutgoing());
        announcerOutgoing.setOnCheckedChangeListener((compoundButton, isChecked) -> TedPermission.with(getActivity())
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        new MyEkalipiPref(getActivity()).setAnnouncerOutgoing(isChecked);
                        Utility.startOrStopService(getActivity());
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        announcerOutgoing.setChecked(false);
                        new MyEkalipiPref(getActivity()).setAnnouncerOutgoing(false);
                        Utility.startOrStopService(getActivity());
                    }
                })
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
                .check());

        Spinner spinner_voices = view.findViewById(R.id.spinner_voices);

        // Restores the saved spinner position, with 1 when nothing is stored, so a fresh install
        // starts on the second entry.
        spinner_voices.setSelection(new MyEkalipiPref(getActivity()).getIntValue("voiceSelected", 1));
        spinner_voices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Stores the raw position, so reordering the spinner entries changes which voice a
                // saved index means.
                new MyEkalipiPref(getActivity()).setIntValue("voiceSelected", position);
                // The voice is reloaded right after the new index is stored.
                App.getInstance().loadSelectedVoice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Switch switchBoseFrameNotConnected = view.findViewById(R.id.boseFrameNotConnected);
        // Reads the playRingtone flag through the application context; the switch shows off unless
        // the flag was stored as true.
        switchBoseFrameNotConnected.setChecked(new MyEkalipiPref(App.getInstance().getApplicationContext()).getBoolValue("playRingtone"));
        // Saved on every flip, with no permission request or service restart.
        switchBoseFrameNotConnected.setOnCheckedChangeListener((buttonView, isChecked) -> new MyEkalipiPref(App.getInstance().getApplicationContext()).setBoolValue("playRingtone", isChecked));


    }
}
