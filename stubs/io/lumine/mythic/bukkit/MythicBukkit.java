/* Stand-in for MythicMobs 5's plugin entry point, written from this project's calls. */
package io.lumine.mythic.bukkit;

public final class MythicBukkit {

    private static final MythicBukkit INSTANCE = new MythicBukkit();

    private final BukkitAPIHelper apiHelper = new BukkitAPIHelper();

    public static MythicBukkit inst() {
        return INSTANCE;
    }

    public BukkitAPIHelper getAPIHelper() {
        return apiHelper;
    }
}
