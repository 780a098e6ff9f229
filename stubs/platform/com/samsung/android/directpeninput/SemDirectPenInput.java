package com.samsung.android.directpeninput;

/**
 * Stand-in for the device platform's direct pen input; a device without it: the class has no
 * canStartDirectPenInput, which its caller looks up by reflection and then reports as disabled.
 */
public class SemDirectPenInput {
}
