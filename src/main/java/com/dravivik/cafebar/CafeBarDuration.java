/*
 * Named durations, each holding one int; INDEFINITE holds -1.
 */
package com.dravivik.cafebar;

public enum CafeBarDuration {

    SHORT(2000),
    MEDIUM(3500),
    LONG(5000),
    INDEFINITE(-1);

    int mDuration;

    CafeBarDuration(int duration) {
        mDuration = duration;
    }
}
