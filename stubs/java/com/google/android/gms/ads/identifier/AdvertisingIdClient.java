// Stand-in for Google Play services' advertising-id client (com.google.android.gms.ads.identifier),
// written from the calls this project makes: getAdvertisingIdInfo(Context).getId(). There is no Play
// services here, so it answers the all-zero id a device gives when the id is not available.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info("00000000-0000-0000-0000-000000000000");
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
