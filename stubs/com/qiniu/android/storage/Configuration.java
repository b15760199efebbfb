// Stand-in for the Qiniu SDK's Configuration: the settings an UploadManager is made with.
package com.qiniu.android.storage;

import com.qiniu.android.common.AutoZone;

public final class Configuration {
    public final AutoZone zone;

    private Configuration(Builder builder) {
        this.zone = builder.zone;
    }

    public static class Builder {
        private AutoZone zone = AutoZone.autoZone;

        public Builder zone(AutoZone zone) {
            this.zone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
