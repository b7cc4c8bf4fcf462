/*
 * Holds a version string, an OS version and a transport value for a form. Each field is bound by
 * @FormField to a lower-case form field name, and is set only through its setter.
 */
package com.norvavo.pleasefix.forms;

import com.nordevia.java.sdk.annotations.Form;
import com.nordevia.java.sdk.annotations.FormField;

public class VersionCheckFields extends Form {
    @FormField(name = "version")
    private String version;

    @FormField(name = "osversion")
    private String osVersion;

    @FormField(name = "transport")
    private String transport;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setOSVersion(String osversion) {
        this.osVersion = osversion;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }
}
