/*
 * A plain holder; GameTest.param fills chn and the three hosts and leaves debug false.
 */
package com.valvivio.gsdk;

/**
 * What a game hands to LWSDK.init: its channel and the server hosts.
 */
public class InitParam {
    public String chn;
    public boolean debug;
    public String host;
    public String debugHost;
    public String resourceHost;
}
