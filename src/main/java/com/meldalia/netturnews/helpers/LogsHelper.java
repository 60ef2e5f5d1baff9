package com.meldalia.netturnews.helpers;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.meldalia.netturnews.Constants;
import com.meldalia.netturnews.NetturNewsApp;

/**
 * Debug-only wrapper around android.util.Log. In non-debuggable builds every method is a no-op
 * that returns 0, except Crashlytics reporting.
 */
public class LogsHelper {

    /**
     * Computed once, when the class loads, from the installed package's FLAG_DEBUGGABLE rather
     * than from a build constant. The app context must already exist at that point.
     */
    private static boolean _is_debug = false;
    private static final int MAX_LENGTH = 1024;

    static {
        try {
            _is_debug = isDebugBuild();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, logging falls back to release behavior.
            _is_debug = false;
        }
    }

    private static boolean isDebugBuild() throws PackageManager.NameNotFoundException {
        PackageManager pm = NetturNewsApp.getAppContext().getPackageManager();
        PackageInfo pi = pm.getPackageInfo(NetturNewsApp.getAppContext().getPackageName(), 0);
        return (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Funkcja monitorująca bloki try-catch dla wyjątków
     *
     * @param exception
     */
    public static void logException(Throwable exception) {
        // Also reports to Crashlytics by default.
        LogsHelper.logException(exception, true);
    }

    /**
     * Funkcja monitorująca bloki try-catch dla wyjątków
     *
     * @param exception
     * @param crashlytics_on_off
     */
    public static void logException(Throwable exception, boolean crashlytics_on_off) {
        // Anything thrown while reporting is swallowed, so logging never propagates an exception
        // to the caller.
        try {
            if (crashlytics_on_off) {
                // Crashlytics reporting happens in release builds too; only console output depends
                // on the debug flag.
                Crashlytics.logException(exception);
            }
            if (_is_debug) {
                LogsHelper.logFix(Log.ERROR, Constants.DEBUG_TAG, String.valueOf(exception.getMessage()));
                exception.printStackTrace();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Funkcja monitorująca bloki try-catch dla wyjątków
     *
     * @param tag
     * @param exception
     * @param crashlytics_on_off
     */
    public static void logException(String tag, Throwable exception, boolean crashlytics_on_off) {
        try {
            if (crashlytics_on_off) {
                Crashlytics.logException(exception);
            }
            if (_is_debug) {
                // A null or empty tag falls back to "NN DBG".
                LogsHelper.logFix(Log.ERROR, (TextUtils.isEmpty(tag)) ? Constants.DEBUG_TAG : tag, String.valueOf(exception.getMessage()));
                exception.printStackTrace();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Funkcja do logowania komunikatów błędów<br/><br/>
     * W przypadku wersji debug loguje komunikat do konsoli<br/>
     *
     * @param tag Tag komunikatów
     * @param msg Treść komunikatów
     * @return Liczba zapisanych bajtów lub 0
     */
    public static int e(String tag, String msg) {
        int result = 0;
        try {
            if (_is_debug) {
                result = LogsHelper.logFix(Log.ERROR, tag, msg);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Funkcja do logowania komunikatów błędów<br/><br/>
     * W przypadku wersji debug loguje komunikat do konsoli<br/>
     *
     * @param tag Tag komunikatów
     * @param msg Treść komunikatów
     * @param t   Wyjątek do zalogowania
     * @return Liczba zapisanych bajtów lub 0
     */
    public static int e(String tag, String msg, Throwable t) {
        int result = 0;
        try {
            if (_is_debug) {
                // Goes straight to Log.e, so long messages are not split into slices here.
                result = Log.e(tag, msg, t);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Funkcja do logowania komunikatów debugowania<br/><br/>
     * W przypadku wersji debug loguje komunikat do konsoli<br/>
     *
     * @param tag Tag komunikatów
     * @param msg Treść komunikatów
     * @return Liczba zapisanych bajtów lub 0
     */
    public static int d(String tag, String msg) {
        int result = 0;
        try {
            if (_is_debug) {
                result = LogsHelper.logFix(Log.DEBUG, tag, msg);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Funkcja logująca wybranym istniejącym typem logu komunikat z kontrolą długości
     *
     * @param pType Typ logu <b>Log.*</b>
     * @param tag   Tytuł logu
     * @param msg   Treść logu
     */
    private static int logFix(int pType, String tag, String msg) {
        // Messages longer than MAX_LENGTH characters are emitted as numbered slices. For example,
        // 2500 chars gives chunkCount 2 and slices [0,1024), [1024,2048) and [2048,2500), labelled
        // "[i of 2]". A null msg throws here, and the public callers catch it.
        if (msg.length() > MAX_LENGTH) {
            // The total length is always logged at verbose level first, whatever pType is.
            Log.v(tag, "sb.length = " + msg.length());
            int chunkCount = (msg.length() - 1) / MAX_LENGTH;     // index of the last slice
            for (int i = 0; i <= chunkCount; i++) {
                int max = MAX_LENGTH * (i + 1);
                // The last slice runs to the end of the string instead of stopping at max.
                if (max >= msg.length()) {
                    switch (pType) {
                        case Log.ERROR:
                            Log.e(tag, "[" + i + " of " + chunkCount + "]:" + msg.substring(MAX_LENGTH * i));
                            break;
                        case Log.INFO:
                            Log.i(tag, "[" + i + " of " + chunkCount + "]:" + msg.substring(MAX_LENGTH * i));
                            break;
                        case Log.WARN:
                            Log.w(tag, "[" + i + " of " + chunkCount + "]:" + msg.substring(MAX_LENGTH * i));
                            break;
                        case Log.DEBUG:
                            Log.d(tag, "[" + i + " of " + chunkCount + "]:" + msg.substring(MAX_LENGTH * i));
                            break;
                        // Log levels other than ERROR, INFO, WARN and DEBUG produce no output.
                        default:
                            break;
                    }
                } else {
                    switch (pType) {
                        case Log.ERROR:
                            Log.e(tag, "[" + i + " of " + chunkCount + "]:" + msg.substring(MAX_LENGTH * i, max));
                            break;
                        case Log.INFO:
                            Log.i(tag, "[" + i + " of " + chunkCount + "]:" + msg.substring(MAX_LENGTH * i, max));
                            break;
                        case Log.WARN:
                            Log.w(tag, "[" + i + " of " + chunkCount + "]:" + msg.substring(MAX_LENGTH * i, max));
                            break;
                        case Log.DEBUG:
                            Log.d(tag, "[" + i + " of " + chunkCount + "]:" + msg.substring(MAX_LENGTH * i, max));
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            switch (pType) {
                case Log.ERROR:
                    return Log.e(tag, msg);
                case Log.INFO:
                    return Log.i(tag, msg);
                case Log.WARN:
                    return Log.w(tag, msg);
                case Log.DEBUG:
                    return Log.d(tag, msg);
                default:
                    break;
            }
        }
        // The split path and unsupported levels return 0 rather than a byte count.
        return 0;
    }

    /**
     * Funkcja do logowania komunikatów ostrzeżeń<br/><br/>
     * W przypadku wersji debug loguje komunikat do konsoli<br/>
     *
     * @param tag Tag komunikatów
     * @param msg Treść komunikatów
     * @return Liczba zapisanych bajtów lub 0
     */
    public static int w(String tag, String msg) {
        int result = 0;
        try {
            if (_is_debug) {
                result = LogsHelper.logFix(Log.WARN, tag, msg);
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Funkcja do logowania komunikatów informacyjnych<br/><br/>
     * W przypadku wersji debug loguje komunikat do konsoli<br/>
     *
     * @param tag Tag komunikatów
     * @param msg Treść komunikatów
     * @return Liczba zapisanych bajtów lub 0
     */
    public static int i(String tag, String msg) {
        int result = 0;
        try {
            if (_is_debug) {
                result = LogsHelper.logFix(Log.INFO, tag, msg);
            }
        } catch (Exception e) {
        }

        return result;
    }
}
