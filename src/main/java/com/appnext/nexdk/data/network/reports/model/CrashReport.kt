/*
 * Mutable failure report. did and sdkVersion start empty and are filled only through their
 * setters, so a report that has been built but not yet prepared for sending carries neither.
 */
package com.appnext.nexdk.data.network.reports.model

/**
 * A failure report: which module or class failed and its message; the device id and SDK version
 * are set just before it is sent.
 */
class CrashReport(
    val moduleName: String = "",
    val errorMessage: String = "",
    val className: String = ""
) {
    private var did: String = ""
    private var sdkVersion: String = ""

    fun setDId(did: String) {
        this.did = did
    }

    fun setSdkVersion(sdkVersion: String) {
        this.sdkVersion = sdkVersion
    }

    /**
     * Includes all five values, so a report printed before its setters ran shows did and
     * sdkVersion empty.
     */
    override fun toString(): String =
        "CrashReport(moduleName=$moduleName, errorMessage=$errorMessage, className=$className, did=$did, sdkVersion=$sdkVersion)"
}
