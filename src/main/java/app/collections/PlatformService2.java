package app.collections;

/**
 * PlatformService under the name most of the game's files use: every member is PlatformService's
 * (its statics are reached through this name as well).
 */
public class PlatformService2 extends PlatformService {
}
