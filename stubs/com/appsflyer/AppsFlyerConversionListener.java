// Stand-in for the AppsFlyer SDK, which no registry serves for plain Java: the listener type the
// project passes to init (it calls none of its methods).
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
