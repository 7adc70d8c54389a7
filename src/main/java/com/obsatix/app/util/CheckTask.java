/*
 * Runs a check on a background thread and reports to a TaskCallback: onStart before the work, then
 * onResult with false when the background value is 1 and true otherwise; it also carries a static
 * substring helper.
 */
package com.obsatix.app.util;

import android.os.AsyncTask;

class CheckTask extends AsyncTask<String, Object, Integer> {
    private TaskCallback callback;

    @Override
    protected Integer doInBackground(String... args) {
        return checkInBackground(args);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyResult(result);
    }

    /**
     * Returns 1 unconditionally, so onResult receives false unless a subclass overrides this.
     */
    protected Integer checkInBackground(String... args) {
        return Integer.valueOf(1);
    }

    protected void notifyResult(Integer result) {
        if (callback != null) {
            callback.onResult(result.intValue() == 1 ? false
                    : true);
        }
    }

    @Override
    protected void onCancelled() {
        callback = null;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    public static String extractBetween(String source, String left,
            String right) {
        return extractBetweenFrom(source, 0, left, right);
    }

    /**
     * Returns the text after the first left marker at or past fromIndex, up to the next right
     * marker, or null if either is missing; for "a[xy]b" with "[" and "]" it returns "xy", and
     * "[]" gives an empty string.
     */
    public static String extractBetweenFrom(String source, int fromIndex,
            String left, String right) {
        int leftIndex = source.indexOf(left, fromIndex);
        if (leftIndex >= 0) {
            int start = leftIndex + left.length();
            int end = source.indexOf(right, start);
            if (end >= 0) {
                return source.substring(start, end);
            }
        }
        return null;
    }

}
