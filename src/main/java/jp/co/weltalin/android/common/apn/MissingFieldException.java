/*
 * Raised by ModelParser for an absent required key or missing image URLs.
 */
package jp.co.weltalin.android.common.apn;

class MissingFieldException extends Exception {

}
