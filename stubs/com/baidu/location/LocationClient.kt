// Stand-in for the location SDK (com.baidu.location): the fix comes from the platform LocationManager, the city from Geocoder.
package com.baidu.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import java.util.Locale

class BDLocation(val latitude: Double, val longitude: Double, val city: String?)

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation?)
}

class LocationClientOption {
    var needAddress = false
        private set

    fun setIsNeedAddress(need: Boolean) {
        needAddress = need
    }
}

class LocationClient(context: Context) {
    private val context = context.applicationContext ?: context
    private val listeners = mutableListOf<BDAbstractLocationListener>()
    @Volatile
    private var started = false

    /** Callers use both the property and `setLocOption(option)`. */
    @set:JvmName("assignLocOption")
    var locOption: LocationClientOption? = null

    fun setLocOption(option: LocationClientOption?) {
        locOption = option
    }

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        listeners.add(listener)
    }

    /** One fix from the newest last known location of any provider; no location, no call. */
    fun start() {
        started = true
        val needAddress = locOption?.needAddress == true
        Thread {
            val fix = lastKnownLocation() ?: return@Thread
            val city = if (needAddress) cityOf(fix) else null
            val location = BDLocation(fix.latitude, fix.longitude, city)
            Handler(Looper.getMainLooper()).post {
                if (started) listeners.toList().forEach { it.onReceiveLocation(location) }
            }
        }.start()
    }

    fun stop() {
        started = false
    }

    private fun lastKnownLocation(): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return manager.getProviders(true).mapNotNull {
            try {
                manager.getLastKnownLocation(it)
            } catch (e: SecurityException) {
                null // no permission for this provider
            }
        }.maxByOrNull { it.time }
    }

    private fun cityOf(fix: Location): String? = try {
        @Suppress("DEPRECATION")
        Geocoder(context, Locale.CHINA).getFromLocation(fix.latitude, fix.longitude, 1)
            ?.firstOrNull()?.let { it.locality ?: it.subAdminArea ?: it.adminArea }
    } catch (e: Exception) {
        null // no geocoder service or no network
    }
}
