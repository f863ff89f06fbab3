/*
 * Builds a clickable TextView for a menu action view with the given text colour, background
 * resource and click listener.
 */
package com.pelnenix.bearing.client.util

import android.content.Context
import android.view.View
import android.widget.TextView

object ActionBarMenuItemStyler {
    fun getStyledTextActionView(context: Context, textColor: Int, backgroundRes: Int, pressedRes: Int, listener: View.OnClickListener) = TextView(context).apply {
        setTextColor(textColor)
        setBackgroundResource(backgroundRes)
        setOnClickListener(listener)
    }
}
