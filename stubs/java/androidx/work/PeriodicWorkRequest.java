/* Stand-in for WorkManager's PeriodicWorkRequest (androidx.work), which no reachable registry serves. */
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Only the worker class, interval, constraints and tags are kept; androidx.work's request also has
 * an id, a flex interval, backoff and input data.
 */
public final class PeriodicWorkRequest {
    final Class<? extends Worker> workerClass;
    final long intervalMillis;
    final Constraints constraints;
    final Set<String> tags;

    private PeriodicWorkRequest(Builder builder) {
        workerClass = builder.workerClass;
        intervalMillis = builder.intervalMillis;
        constraints = builder.constraints;
        tags = builder.tags;
    }

    public static final class Builder {
        private final Class<? extends Worker> workerClass;
        private final long intervalMillis;
        private Constraints constraints = new Constraints.Builder().build();
        /**
         * Starts empty in this stub; androidx.work's builder also adds the worker class's name as
         * a tag, so cancelling by that name matches nothing here.
         */
        private final Set<String> tags = new HashSet<>();

        public Builder(Class<? extends Worker> workerClass, long repeatInterval, TimeUnit unit) {
            this.workerClass = workerClass;
            // The interval is kept exactly as given in this stub; androidx.work raises any
            // interval under 15 minutes to that minimum, so shorter intervals run more often here.
            this.intervalMillis = unit.toMillis(repeatInterval);
        }

        public Builder setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(this);
        }
    }
}
