package com.galtetia.vcom.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.fragment.app.FragmentActivity

object PermissionManager {
    @JvmStatic
    fun checkStoragePermission(activity: FragmentActivity): Boolean {
        val readPermission =
            activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        // On API 33 and later only the notification grant decides the result; the storage read
        // check is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationPermission = activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
            if (notificationPermission == PackageManager.PERMISSION_GRANTED) {
                return true
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (readPermission == PackageManager.PERMISSION_GRANTED) {
                return true
            }
        } else {
            val writePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Below API 29, either storage permission counts as enough.
            if (writePermission == PackageManager.PERMISSION_GRANTED ||
                readPermission == PackageManager.PERMISSION_GRANTED
            ) {
                return true
            }
            // Requests only when both rationales should show; false is still returned, and any
            // grant arrives later under request code 0.
            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
            ) {
                activity.requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 0
                )
            }
        }
        return false
    }
}
