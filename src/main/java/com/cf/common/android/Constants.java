/*
 * Declares an empty final class with no members.
 */
package com.cf.common.android;

public final class Constants {
}
