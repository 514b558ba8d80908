/* Stand-in for the platform's AppMetadataCache: app ids from the data file's "apps" section. */
package kd.bos.entity;

import kd.bos.host.Host;

public class AppMetadataCache {
    public static AppInfo getAppInfo(String appNumber) {
        String id = Host.get().setting("apps").getString(appNumber);
        return id == null ? null : new AppInfo(id);
    }

    public static class AppInfo {
        private final String id;

        AppInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
