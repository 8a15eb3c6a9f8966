/*
 * Builds an alert dialog from the fragment arguments: a title and a message string, plus an int
 * settings code handed to DialogClickListener on its single OK button.
 */
package app.task;

import android.app.Dialog;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public final class SettingsDialogFragment extends DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseBundle arguments = getArguments();
        if (arguments == null) {
            // Arguments are required, and dialog creation fails without them.
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // getInt yields 0 when the key is absent, and the listener does nothing for that code.
        int settings = arguments.getInt("settings");
        String title = arguments.getString("title");
        builder.setTitle(title);
        builder.setMessage(arguments.getString("message"));
        DialogClickListener listener = new DialogClickListener(settings, this);
        builder.setPositiveButton("OK", listener);
        return builder.create();
    }
}
