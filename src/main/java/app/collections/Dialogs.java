package app.collections;

/**
 * PlatformService under the name some files use for its statics (hashString, getCachedString,
 * isDesktop, storeValue, getTimeMillis): every member is PlatformService's.
 */
public class Dialogs extends PlatformService {
}
