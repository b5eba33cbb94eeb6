/*
 * Single no-argument hook that callers implement to be notified.
 */
package com.oblatec.stlcbw.common.interfaces;

public interface Callback {
    public void callback();
}
