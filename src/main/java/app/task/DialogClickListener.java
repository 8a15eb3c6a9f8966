/*
 * Handles the OK button of SettingsDialogFragment, picking an action by the option code the
 * fragment read from its arguments. Codes 1 and 3 launch another screen and then end the process.
 * Code 2 starts the update on the current PatchActivity, code 4 just ends the process, and any
 * other code does nothing.
 */
package app.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.velmeren.odstest.PatchActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int option;
    public final SettingsDialogFragment fragment;

    public DialogClickListener(int option, SettingsDialogFragment fragment) {
        this.option = option;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (option == 1) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Context context = PatchActivity.getCurrentInstance();
            kotlin.jvm.internal.Intrinsics.checkNotNull(context);
            // Builds a package: URI from the app's own package name, so the system settings page
            // for this app opens.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            fragment.startActivity(intent);
            System.exit(0);
            // Never reached after System.exit; the throw only ends the branch so it cannot fall
            // through.
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        } else if (option == 2) {
            PatchActivity context = PatchActivity.getCurrentInstance();
            kotlin.jvm.internal.Intrinsics.checkNotNull(context);
            context.startUpdate();
        } else if (option == 3) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/android")));
            System.exit(0);
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        } else if (option == 4) {
            System.exit(0);
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        }
    }
}
