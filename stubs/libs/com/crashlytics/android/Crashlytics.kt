// Stand-in for Crashlytics (com.crashlytics.android), a crash-report service: it does nothing.
package com.crashlytics.android

class Crashlytics
