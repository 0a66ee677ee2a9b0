/*
 * Mutable three-float holder with package-private fields and no methods.
 */
package com.privinex.calendar.core;

public class FloatVector3 {
	float x;
	float y;
	float z;
}
