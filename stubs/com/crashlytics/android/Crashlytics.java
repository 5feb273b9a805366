/*
 * Stand-in for Crashlytics (a crash-report service that can't be had here): a plain kit that
 * does nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
