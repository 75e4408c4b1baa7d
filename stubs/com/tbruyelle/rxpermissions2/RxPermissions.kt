// Stand-in for RxPermissions (RxJava 2): runtime permission requests through the activity's result registry.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** Asks for all the permissions at once and emits one result, granted only if every one was granted. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val key = "rxpermissions#" + nextKey++
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher.unregister()
            val denied = permissions.filter { result[it] != true && !isGranted(it) }
            emitter.onNext(
                Permission(
                    permissions.joinToString(", "),
                    denied.isEmpty(),
                    denied.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
                )
            )
            emitter.onComplete()
        }
        // Every permission goes to the system request, even ones already granted, while the real
        // library asks only for those not yet granted.
        launcher.launch(arrayOf(*permissions))
    }

    companion object {
        private var nextKey = 0
    }
}

data class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean
)
