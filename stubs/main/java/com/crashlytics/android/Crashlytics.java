// Stand-in for the crash-report kit (no registry serves it): accepted and idle, nothing is reported.
package com.crashlytics.android;

public class Crashlytics {
}
