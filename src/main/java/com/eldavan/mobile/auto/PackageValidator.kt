package com.eldavan.mobile.auto

import android.content.Context
import android.os.Process
import com.eldavan.mobile.R

/**
 * Decides which media browser clients may browse the car library: the app itself, and the car
 * hosts listed in R.array.allowed_car_packages whose package really belongs to the calling uid.
 */
class PackageValidator(context: Context) {
    private val carPackages: Set<String> =
        context.resources.getStringArray(R.array.allowed_car_packages).toSet()
    private val ownPackage = context.packageName

    fun isCallerAllowed(context: Context, packageName: String, uid: Int): Boolean {
        if (uid == Process.myUid() && packageName == ownPackage) {
            return true
        }
        // A caller may name any package: it counts only when that package is installed under the
        // caller's uid.
        val packagesForUid = context.packageManager.getPackagesForUid(uid) ?: return false
        return packageName in packagesForUid && packageName in carPackages
    }

    fun isValidCarPackage(packageName: String): Boolean =
        packageName == ownPackage || packageName in carPackages
}
