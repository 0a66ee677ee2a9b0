/*
 * Declares an empty final class that has no fields or methods of its own.
 */
package jp.co.weltalin.android.common.agreement;

public final class Agreement {
}
