/*
 * Models each message the band pushes as one case of a sealed interface, so a `when` over
 * BandEvent can be exhaustive. Cases with no payload are data objects, which are single shared
 * instances.
 */
package com.vallezo.app.ble

/** Events pushed from the band to the app. */
sealed interface BandEvent {
    data class Battery(val percent: Int) : BandEvent
    data class NameVersion(val firmware: String, val project: String) : BandEvent
    data class FeaturesReply(val f: Features) : BandEvent
    data class Today(val steps: Long, val distanceM: Long, val kcal: Long) : BandEvent
    data class HourlySteps(val date: String, val steps: List<Long>) : BandEvent
    /**
     * HeartRate, Spo2, Stress and BloodPressure all carry the same Reading list, so only the case
     * tells which metric the readings belong to.
     */
    data class HeartRate(val readings: List<Reading>) : BandEvent
    data class Spo2(val readings: List<Reading>) : BandEvent
    data class Stress(val readings: List<Reading>) : BandEvent
    data class Sleep(val date: String, val parts: List<SleepPart>) : BandEvent
    data class BloodPressure(val readings: List<Reading>) : BandEvent
    data object SyncStarted : BandEvent
    data object SyncComplete : BandEvent
    data class BindResult(val code: Int) : BandEvent

    /** A measurement on the band, named by [what], has started or stopped ([active]). */
    data class Measuring(val what: String, val active: Boolean) : BandEvent
    /**
     * Codes and results stay raw integers, with no meaning attached here.
     */
    data class SportAck(val sportCode: Int, val result: Int) : BandEvent
    data class SportState(val sportCode: Int, val state: Int) : BandEvent
    /**
     * Every metric except durationS is nullable, so an update may carry only some of them.
     */
    data class SportLive(val sportCode: Int, val durationS: Long, val heartRate: Int?, val calories: Long?, val distanceM: Long?, val steps: Long?) : BandEvent
    data class GoMoreLicenseRequest(val deviceId: String) : BandEvent
    /** A command/key pair that has no dedicated event. */
    data class Unknown(val cmd: Int, val key: Int) : BandEvent
}
