package app.client.core.ui.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import kotlin.math.roundToLong

/**
 * The view helpers of the later screens (both UiUtils names).
 */
object UiUtils {

    /**
     * The dialog shown last, kept so that dismissProgressDialog needs no argument.
     */
    private var progressDialog: ProgressDialog? = null

    fun showProgressDialog(context: Context, @StringRes message: Int): ProgressDialog {
        dismissProgressDialog()
        return ProgressDialog.show(context, null, context.getString(message)).also {
            if (context is Activity) it.setOwnerActivity(context)
            progressDialog = it
        }
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * As the Java screens do, through the window of the given view, or else of the activity.
     */
    fun hideKeyboard(activity: Activity, view: View?) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow((view ?: activity.window.decorView).windowToken, 0)
    }

    /**
     * Fills the left slot, which compoundDrawables reads at once (a relative start drawable reaches
     * it only once the view is attached); the app is left-to-right only (no supportsRtl).
     */
    fun setStartDrawable(view: TextView, resources: Resources, @DrawableRes id: Int) {
        view.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(resources, id, null), null, null, null)
    }

    /**
     * The rounded percentage, e.g. 84.6 gives "85%", as the Java polls list shows it.
     */
    fun formatPercentage(value: Double): CharSequence = "${value.roundToLong()}%"

    fun tintDrawable(drawable: Drawable, color: Int) {
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
}
