/* Stand-in for WorkManager's Constraints (androidx.work), which no reachable registry serves. */
package androidx.work;

/**
 * This stub holds only the required network type; androidx.work's Constraints also covers
 * charging, battery, storage and idle requirements, which do not exist here.
 */
public final class Constraints {
    final NetworkType requiredNetworkType;

    private Constraints(NetworkType requiredNetworkType) {
        this.requiredNetworkType = requiredNetworkType;
    }

    public static final class Builder {
        private NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;

        public Builder setRequiredNetworkType(NetworkType networkType) {
            requiredNetworkType = networkType;
            return this;
        }

        public Constraints build() {
            return new Constraints(requiredNetworkType);
        }
    }
}
