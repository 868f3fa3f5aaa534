/*
 * Builds and styles a two-button dialog. build inflates dialog_beautiful into a new Dialog with no
 * title and shows it, and the extension functions then find views in that dialog and change them
 * in place. Each one returns the same BeautifulDialog through apply, so a chain such as
 * build(activity).type(...).title(...).onPositive(...) sets everything on a dialog that is already
 * showing.
 */
package com.garmedor.dutch5000wordswithpictures.settings.helpers.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.garmedor.dutch5000wordswithpictures.R

/**
 * A dialog with an icon, a title, a body and two buttons. build shows it at once; the extension
 * functions below change the shown dialog and return it, so they can be chained.
 */
class BeautifulDialog private constructor(val dialog: Dialog) {

    enum class TYPE(val icon: Int) {
        NOTIFICATION_PERMISSION(R.drawable.ic_notification_permission)
    }

    enum class POSITIONS(val gravity: Int) {
        CENTER(Gravity.CENTER)
    }

    companion object {
        fun build(activity: Activity): BeautifulDialog {
            val dialog = Dialog(activity)
            // The no-title feature has to be requested before any content is set, or the window
            // throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_beautiful)
            dialog.show()
            return BeautifulDialog(dialog)
        }
    }
}

/**
 * color is a color resource id, resolved against the dialog's context, not a color value.
 */
private fun BeautifulDialog.setText(viewId: Int, text: String, color: Int) = apply {
    val textView = dialog.findViewById<TextView>(viewId)
    textView.text = text
    textView.setTextColor(ContextCompat.getColor(dialog.context, color))
}

private fun BeautifulDialog.setButton(viewId: Int, text: String, action: () -> Unit) = apply {
    val button = dialog.findViewById<Button>(viewId)
    button.text = text
    // On either button the action runs first and the dialog is dismissed after it; a later call
    // for the same button replaces the listener.
    button.setOnClickListener {
        action()
        dialog.dismiss()
    }
}

fun BeautifulDialog.title(text: String, color: Int = R.color.black) = setText(R.id.tvDialogTitle, text, color)

fun BeautifulDialog.body(text: String, color: Int = R.color.black) = setText(R.id.tvDialogBody, text, color)

fun BeautifulDialog.type(type: BeautifulDialog.TYPE) = apply {
    dialog.findViewById<ImageView>(R.id.imgDialogType).setImageResource(type.icon)
}

fun BeautifulDialog.position(position: BeautifulDialog.POSITIONS) = apply {
    // When the window is null the gravity is left as it was.
    dialog.window?.setGravity(position.gravity)
}

fun BeautifulDialog.onPositive(text: String, action: () -> Unit) = setButton(R.id.btnDialogPositive, text, action)

fun BeautifulDialog.onNegative(text: String, action: () -> Unit) = setButton(R.id.btnDialogNegative, text, action)

fun BeautifulDialog.hideNegativeButton(hide: Boolean) = apply {
    // GONE rather than INVISIBLE, so the hidden button also gives up its space in the layout.
    dialog.findViewById<Button>(R.id.btnDialogNegative).visibility = if (hide) View.GONE else View.VISIBLE
}
