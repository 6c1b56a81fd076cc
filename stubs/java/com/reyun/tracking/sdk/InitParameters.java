// Replacement for Reyun tracking's start parameters: the app key and channel.
package com.reyun.tracking.sdk;

public class InitParameters {
    public String appKey;
    public String channelId;
}
