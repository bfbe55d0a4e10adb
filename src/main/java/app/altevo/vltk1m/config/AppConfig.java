/*
 * Holds the app's remote configuration, where the support links arrive as a raw JSON string rather
 * than a nested object. Calling build() parses that string with the shared Gson instance into a
 * SupportLinks object holding Link entries. getSupportLinks() returns null until build() has run,
 * so build() must be called once after the object is filled in.
 */
package app.altevo.vltk1m.config;

import app.storage.StorageUtils;

public class AppConfig {

    private String resourceUrl;
    private String updateApp;
    /**
     * Raw JSON text; only build() reads it, and the parsed result goes into supportLinksObj.
     */
    private String supportLinks;
    private SupportLinks supportLinksObj;

    public class SupportLinks {
        private Link facebook;
        private Link discord;
        private Link installGuide;
        private Link manualInstallGuide;

        public Link getFacebook() {
            return facebook;
        }

        public Link getDiscord() {
            return discord;
        }

        public Link getInstallGuide() {
            return installGuide;
        }

        public Link getManualInstallGuide() {
            return manualInstallGuide;
        }
    }

    public class Link {
        private String url;
        private String text;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Parses supportLinks each time it is called, replacing any earlier parsed object.
     */
    public void build() {
        supportLinksObj = StorageUtils.gson.fromJson(supportLinks, SupportLinks.class);
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public SupportLinks getSupportLinks() {
        return supportLinksObj;
    }
}
