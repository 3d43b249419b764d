// Stand-in for Firebase JobDispatcher 0.8.x (com.firebase:firebase-jobdispatcher): Job and its Builder.
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {

    private final String service;
    private final String tag;
    private final int lifetime;
    private final boolean recurring;
    private final JobTrigger trigger;

    private Job(Builder b) {
        this.service = b.service;
        this.tag = b.tag;
        this.lifetime = b.lifetime;
        this.recurring = b.recurring;
        this.trigger = b.trigger;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public int getLifetime() {
        return lifetime;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public JobTrigger getTrigger() {
        return trigger;
    }

    public static final class Builder {
        private String service;
        private String tag;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private boolean recurring;
        private JobTrigger trigger = Trigger.NOW;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            this.service = serviceClass.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /**
         * build() checks nothing here, while the library's builder rejects a job that lacks a
         * service or a tag by throwing.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
