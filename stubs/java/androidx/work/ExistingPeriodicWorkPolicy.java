/* Stand-in for WorkManager's ExistingPeriodicWorkPolicy (androidx.work), which no reachable registry serves. */
package androidx.work;

public enum ExistingPeriodicWorkPolicy { REPLACE }
