package app.task;

import android.app.Dialog;
import android.os.BaseBundle;

import androidx.fragment.app.DialogFragment;

import alert.DialogParams;
import dialog.DialogBuilder;

/**
 * Builds a one-button dialog from the title, message and settings arguments.
 */
public final class SettingsDialogFragment extends DialogFragment {

    @Override
    public final Dialog I() {
        BaseBundle arguments = this.f;
        if (arguments == null) {
            // The arguments must be set before the dialog is shown, since the title, message and
            // option all come from them.
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }
        DialogBuilder builder = new DialogBuilder(B());
        int settings = arguments.getInt("settings");
        String title = arguments.getString("title");
        DialogParams params = (DialogParams) builder.params;
        params.title = title;
        params.message = arguments.getString("message");
        // The "settings" int picks what OK does; a missing key reads as 0, so OK just closes the
        // dialog.
        DialogClickListener listener = new DialogClickListener(settings, this);
        params.positiveText = "OK";
        params.positiveListener = listener;
        return builder.create();
    }
}
