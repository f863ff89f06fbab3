/*
 * Reports true only when a ConnectivityManager exists and its active network is present and
 * connected.
 */
package com.pelnenix.bearing.net

import android.net.ConnectivityManager
import com.pelnenix.bearing.client.ApplicationDelegate

object NetworkAvailabilityCheck {
    fun isNetworkAvailable() = ApplicationDelegate.getContext().getSystemService(ConnectivityManager::class.java)
        ?.activeNetworkInfo?.isConnected == true
}
