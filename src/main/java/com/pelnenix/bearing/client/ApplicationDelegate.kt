/*
 * Stores the Application instance statically so code without a Context can call getContext().
 */
package com.pelnenix.bearing.client

import android.app.Application

class ApplicationDelegate : Application() {
    init {
        context = this
    }

    companion object {
        private lateinit var context: Application

        fun getContext() = context
    }
}
