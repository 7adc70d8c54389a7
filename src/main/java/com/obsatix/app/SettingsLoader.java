package com.obsatix.app;

import android.content.SharedPreferences;

/** Reads the editor's stored settings from its preferences. */
class SettingsLoader
{
    /** True when this device's player was found to seek accurately inside a file range. */
    static final String SEEK_TEST_RESULT = "seek_test_result";

    static boolean loadSeekTestResult(SharedPreferences prefs)
    {
	// False until a seek test has stored a result, so by default playback seeks inside the whole
	// file.
	return prefs.getBoolean(SEEK_TEST_RESULT, false);
    }
}
