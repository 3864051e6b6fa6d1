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
        // On API 33 and later the storage read permission is no longer granted: media comes
        // through the system picker, which needs no permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true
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
            // Requests both, also before the user was ever asked; false is still returned, and
            // any grant arrives later under request code 0.
            activity.requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 0
            )
        }
        return false
    }
}
