/*
 * Callback for short and long home-key presses; implementers must handle both.
 */
package com.google.unity.ads;

public interface OnHomePressedListener {

    void onHomePressed();

    void onHomeLongPressed();
}
