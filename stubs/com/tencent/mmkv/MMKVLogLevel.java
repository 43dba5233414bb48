/* Stand-in for Tencent MMKV, whose native library can't load here: its log levels (unused). */
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}
