/* Stand-in for WorkManager's NetworkType (androidx.work), which no reachable registry serves. */
package androidx.work;

public enum NetworkType { NOT_REQUIRED, CONNECTED }
