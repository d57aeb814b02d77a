// Declaration of a measurement library internal that DelegatingAdapter names.
package app.delegate;

import android.util.Log;

import logging.LogChannel;

public class MeasurementLogger {
    public final LogChannel errors = new LogChannel(Log.ERROR);
    public final LogChannel appWarnings = new LogChannel(Log.WARN);
    public final LogChannel serviceWarnings = new LogChannel(Log.WARN);
    public final LogChannel warnings = new LogChannel(Log.WARN);
    public final LogChannel appInfo = new LogChannel(Log.INFO);
    public final LogChannel serviceInfo = new LogChannel(Log.INFO);
    public final LogChannel info = new LogChannel(Log.INFO);
    public final LogChannel debug = new LogChannel(Log.DEBUG);
    public final LogChannel verbose = new LogChannel(Log.VERBOSE);
}
