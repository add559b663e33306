/*
 * Stand-in for BlurBehind's listener (not served).
 */
package com.faradaj.blurbehind;

public interface OnBlurCompleteListener {

    void onBlurComplete();
}
