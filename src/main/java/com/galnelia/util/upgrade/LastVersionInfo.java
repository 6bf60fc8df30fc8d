/*
 * Holds parsed version data; Detect sets needUpgrade after parsing.
 */
package com.galnelia.util.upgrade;

public class LastVersionInfo {

    public String appId = "";

    public String appName = "";

    public String version = "";

    public String note = "";

    public boolean needUpgrade = false;
}
