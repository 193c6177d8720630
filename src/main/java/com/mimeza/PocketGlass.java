package com.mimeza;

import net.minecraft.world.level.Level;

/**
 * Raises the face limit used while rebuilding chunk sections, but only for
 * rebuilds in the pocket dimension. Everywhere else the vanilla limit stands.
 */
public final class PocketGlass {

    /** The face limit used inside the pocket dimension. */
    public static final int POCKET_MAX_FACES = 32_768;

    /**
     * Per thread, so a rebuild in the pocket dimension does not raise the limit for rebuilds of
     * other levels running on other threads.
     */
    private static final ThreadLocal<Boolean> IN_POCKET = ThreadLocal.withInitial(() -> false);

    private PocketGlass() {}

    public static void beginRebuild(Level level) {
        // A null level counts as outside the pocket; endRebuild must follow, or this thread keeps
        // the raised limit for its next rebuild.
        IN_POCKET.set(level != null && level.dimension() == MimeZa.POCKET_DIMENSION);
    }

    public static void endRebuild() {
        IN_POCKET.set(false);
    }

    /** The limit a rebuild may use right now. */
    public static int maxFaces(int vanilla) {
        // Never lowers the limit: with vanilla above 32768 the vanilla value is kept.
        return IN_POCKET.get() ? Math.max(vanilla, POCKET_MAX_FACES) : vanilla;
    }
}
