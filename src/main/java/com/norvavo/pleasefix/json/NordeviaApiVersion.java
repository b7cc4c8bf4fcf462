/*
 * Response shape whose payload extends the base Payload with an email, plugins, a list of database
 * and version pairs, and an sms value. Only domain and sms are exposed, and both getters need
 * payload to be set.
 */
package com.norvavo.pleasefix.json;

import java.util.List;

public class NordeviaApiVersion {

    private Payload payload;

    public String getDomain() {
        return payload.domain;
    }

    public String getSms() {
        return payload.sms;
    }

    private static class Payload extends NordeviaApiResponse.Payload {

        private String email;

        private List<String> plugins;

        private List<Version> version;

        private String sms;

        private static class Version {

            private String database, version;

        }

    }

}
