/*
 * Runs in two modes picked by the "type" argument: "app" asks for an app rating, and "material"
 * rates a material described by the Statistics passed as "statistics". In app mode the action
 * button starts disabled and is enabled by the toggle group listener. Checking button5 records
 * sharing in SharedPreferences and opens the Play Store, while the action button opens
 * AdvertisementActivity. In material mode the action button reads the checked button's tag as the
 * rating and stores it through MaterialsManager. The arguments must be set before the dialog is
 * shown.
 */
package com.dorledor.tawjihi.main.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.utilities.activities.AdvertisementActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Notification;
import com.dorledor.tawjihi.utilities.objects.Statistics;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

public class RateDialog extends DialogFragment {

    private MaterialButtonToggleGroup toggleGroup;
    private Button button;
    private String type;
    private Statistics statistics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate, container);
        Dialog dialog = getDialog();

        toggleGroup = view.findViewById(R.id.toggleGroup);
        button = view.findViewById(R.id.button);

        // getArguments() must be non-null here, and a missing "type" makes the equals calls below
        // throw NullPointerException.
        statistics = (Statistics) getArguments().getSerializable("statistics");
        type = getArguments().getString("type");

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        // For "app" the button stays off until a choice is checked. For any other type it starts
        // enabled, and an empty selection is handled at click time instead.
        if (type.equals("app")) {
            button.setText(getString(R.string.rate));
            button.setEnabled(false);
        } else {
            button.setText(getString(R.string.rate_material));
            button.setEnabled(true);
        }

        if (type.equals("app")) {
            toggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
                // Checking button5 goes straight to the store without pressing the action button.
                if (checkedId == R.id.button5) {
                    SharedPreferences.getInstance(getActivity()).setShare(true);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    dismiss();
                } else {
                    // getCheckedButtonId returns View.NO_ID when nothing is checked, so unchecking the
                    // last choice disables the button again.
                    button.setEnabled(toggleGroup.getCheckedButtonId() != View.NO_ID);
                }
            });
        }

        button.setOnClickListener(v -> {
            // A type other than "app" or "material" matches no case, so the enabled button does
            // nothing when clicked.
            switch (type) {
                case "app":
                    Notification notification = new Notification();
                    notification.setEditText(getString(R.string.notification_edit_text));
                    notification.setButton(getString(R.string.notification_button));
                    notification.setToast(getString(R.string.notification_toast));
                    Intent intent = new Intent(getActivity(), AdvertisementActivity.class);
                    intent.putExtra("advertisement", notification);
                    startActivity(intent);
                    dismiss();
                    break;
                case "material":
                    // With no choice checked the click is ignored and the dialog stays open.
                    if (toggleGroup.getCheckedButtonId() == View.NO_ID) break;

                    // The checked button's tag holds its rating value
                    int rate = Integer.parseInt(view.<MaterialButton>findViewById(toggleGroup.getCheckedButtonId()).getTag().toString());

                    String title = getArguments().getString("title");

                    title = title.replace("/", "");
                    title = title.replace(".", "");
                    title = title.replace("#", "");
                    title = title.replace("$", "");
                    title = title.replace("[", "");
                    title = title.replace("]", "");

                    // The rating is written to the rate field of the Statistics object received in
                    // the arguments.
                    MaterialsManager.getInstance(getActivity()).setStatistics(statistics, Enums.Field.rate, rate);

                    dismiss();
                    break;
            }
        });

        return view;
    }

}
