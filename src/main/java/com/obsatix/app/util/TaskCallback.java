/*
 * Receives CheckTask's start notice and its result, true when the check value isn't 1.
 */
package com.obsatix.app.util;

public interface TaskCallback {
    void onStart();
    void onResult(boolean needsUpgrade);
}
