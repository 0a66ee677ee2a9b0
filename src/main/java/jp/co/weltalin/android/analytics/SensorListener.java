package jp.co.weltalin.android.analytics;

/**
 * Receiver of beacon results; BeaconSender keeps a slot for one.
 */
interface SensorListener {
}
