/*
 * Wraps android.util.Log so every message goes out under one fixed tag; when LOGGABLE is false
 * nothing is logged and each method returns 0. The one-argument methods pass an empty tag to the
 * two-argument ones, which prepend the calling class and method found by getTracePrefix. The
 * Throwable variants skip that lookup and put the tag and a colon before the message instead.
 */
package com.meltavex.platform.utils;

import android.util.Log;

/**
 * 日志类
 * 
 */
public class RGLogUtils {
    // 日志标签
    private static final String APP_NAME = "renrensdk";
    // 日志开关
    private static final boolean LOGGABLE = true;

    public static int v(String msg) {
        // Forwarding from here adds a second stack frame with the same method name, which
        // getTracePrefix detects and skips.
        return v("", msg);
    }

    public static int d(String msg) {
        return d("", msg);
    }

    public static int i(String msg) {
        return i("", msg);
    }

    public static int w(String msg) {
        return w("", msg);
    }

    public static int e(String msg) {
        return e("", msg);
    }

    public static int v(String tag, String msg) {
        if (LOGGABLE) {
            return Log.v(APP_NAME, getTracePrefix("v") + msg);
        } else {
            return 0;
        }
    }

    public static int d(String tag, String msg) {
        if (LOGGABLE) {
            return Log.d(APP_NAME, getTracePrefix("d") + tag + " " + msg);
        } else {
            return 0;
        }
    }

    public static int i(String tag, String msg) {
        if (LOGGABLE) {
            return Log.i(APP_NAME, getTracePrefix("i") + tag + " " + msg);
        } else {
            return 0;
        }
    }

    public static int w(String tag, String msg) {
        if (LOGGABLE) {
            return Log.w(APP_NAME, getTracePrefix("w") + tag + " " + msg);
        } else {
            return 0;
        }
    }

    public static int e(String tag, String msg) {
        if (LOGGABLE) {
            return Log.e(APP_NAME, getTracePrefix("e") + tag + " " + msg);
        } else {
            return 0;
        }
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (LOGGABLE) {
            return Log.v(APP_NAME, tag + ": " + msg, tr);
        } else {
            return 0;
        }
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (LOGGABLE) {
            return Log.d(APP_NAME, tag + ": " + msg, tr);
        } else {
            return 0;
        }
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (LOGGABLE) {
            return Log.i(APP_NAME, tag + ": " + msg, tr);
        } else {
            return 0;
        }
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (LOGGABLE) {
            return Log.w(APP_NAME, tag + ": " + msg, tr);
        } else {
            return 0;
        }
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (LOGGABLE) {
            return Log.e(APP_NAME, tag + ": " + msg, tr);
        } else {
            return 0;
        }
    }

    /**
     * 获取当前类名及调用方法（用于调试）
     * 
     * @param level
     *            日志级别
     * @return
     */
    private static String getTracePrefix(String level) {
        // Frame 0 is this method, so the first frame named like the level is the public logging
        // method that called it.
        StackTraceElement stack[] = (new Throwable()).getStackTrace();
        StackTraceElement ste = null;
        for (int i = 0; i < stack.length; i++) {
            if (stack[i].getMethodName().equalsIgnoreCase(level)) {
                if (i + 2 < stack.length) {
                    // Example: Foo.bar calls d(msg), which calls d(tag, msg); the stack reads
                    // getTracePrefix, d, d, bar, so the second d is skipped and bar is chosen. A
                    // direct d(tag, msg) call gives getTracePrefix, d, bar and picks bar at i+1.
                    if (stack[i + 1].getMethodName().equalsIgnoreCase(level)) {
                        ste = stack[i + 2];
                    } else {
                        ste = stack[i + 1];
                    }
                }
                break;
            }
        }
        // No matching frame, or too few frames after it, yields an empty prefix rather than an
        // exception.
        if (ste == null) {
            return "";
        }
        String className = ste.getClassName();
        // The package and any inner-class suffix are cut: com.x.Foo$1 and com.x.Foo both become
        // Foo, giving a prefix such as Foo-> bar():.
        if (className.contains("$")) {
            className = className.substring(className.lastIndexOf(".") + 1, className.indexOf("$"));
        } else {
            className = className.substring(className.lastIndexOf(".") + 1);
        }
        return className + "-> " + ste.getMethodName() + "():";
    }
}
