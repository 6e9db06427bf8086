/*
 * Version string that CampaignRegister appends as the _sdkversion parameter of callback URLs.
 */
package com.dallero.advertiser.sdk;

public class SdkConfig {
    public static final String VERSION = "1.3.4";
}
