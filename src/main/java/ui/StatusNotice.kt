package ui

import app.task.SettingsDialogFragment
import com.velmeren.odstest.R
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * One status step of the patch screen: a non-null title replaces the title on screen, progress
 * goes to the progress bar, and a non-null detail is shown in a dialog under the title.
 */
class StatusNotice(val title : String?, val progress : Int, val detail : String?) {

    fun show(activity : AppCompatActivity) {
        if ( title != null ) {
            // A screen without this view is skipped by the safe call.
            activity.findViewById<TextView>(R.id.patch_title)?.text = title
        }

        // Progress is set on every call, even when title and detail are both null.
        activity.findViewById<ProgressBar>(R.id.patch_progress)?.progress = progress

        if ( detail != null ) {
            val dialog = SettingsDialogFragment()
            dialog.arguments = Bundle().apply {
                putString("title", title)
                putString("message", detail)
            }
            // Each non-null detail shows a new dialog, and none shown earlier is dismissed here.
            dialog.show(activity.supportFragmentManager, null)
        }
    }
}
