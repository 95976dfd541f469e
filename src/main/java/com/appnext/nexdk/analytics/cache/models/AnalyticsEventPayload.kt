/*
 * Bundles one analytics event with the device and SDK fields it goes out with, behind getters
 * whose names differ from the fields they read: getDid returns gaid, getTid sdkType, getVid
 * sdk_version, getV_code version, getOperator_ sym, getEvents event_id and getTidModule module.
 * The reporting test sees the same names (events, pid, vid, event_counter) arrive at the server.
 */
package com.appnext.nexdk.analytics.cache.models

/**
 * An analytics event as it is sent, with the device's fields; each getter names the request
 * parameter it fills.
 */
class AnalyticsEventPayload(
    private val apppackagename: String,
    private val event_id: String,
    private val gaid: String,
    private val time: String,
    private val answer: String,
    private val event_action: String,
    private val sdkType: String,
    private val sym: String,
    private val osv: String,
    private val make: String,
    private val model: String,
    private val version: String,
    private val testMode: Boolean,
    private val session_id: String,
    private val failure_reason: String,
    private val event_counter: Int,
    private val sdk_version: String,
    private val zid: String,
    private val layoutId: String,
    private val auid: String,
    private val module: String,
    private val placementId: String
) {
    fun getPid() = apppackagename
    fun getEvents() = event_id
    fun getDid() = gaid
    fun getTime() = time
    fun getAnswer() = answer
    fun getAction() = event_action
    fun getTid() = sdkType
    fun getOperator_() = sym
    fun getOsid() = osv
    fun getBrand() = make
    fun getModel() = model
    fun getV_code() = version
    fun is_test() = testMode
    fun getSession_id() = session_id
    fun getFailure_reason() = failure_reason
    fun getEvent_counter() = event_counter
    fun getVid() = sdk_version
    fun getZid() = zid
    fun getLayoutId() = layoutId
    fun getAuid() = auid
    fun getTidModule() = module
    fun getPlacementId() = placementId

    /**
     * Shows only the event id, action and counter, leaving out the device and advertising fields.
     */
    override fun toString(): String = "AnalyticsEventPayload(event=$event_id, action=$event_action, counter=$event_counter)"
}
