package app.collections;

/**
 * PlatformService2 under the name a few files still use (their holders are pointing them at
 * PlatformService2); removed once they do.
 */
public class PlatformService extends PlatformService2 {
}
