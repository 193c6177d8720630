package com.mimeza.mixin;

import com.mimeza.PocketGlass;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps a Projector {@code ensureProjectionSurface} call with
 * {@link PocketGlass#beginRebuild} at its start and
 * {@link PocketGlass#endRebuild} at its normal return.
 *
 * <p>The target class is optional: when Projector is absent this whole mixin
 * is silently dropped ({@code require = 0}).
 */
@Pseudo
@Mixin(targets = "dev.imb11.blocks.entity.ProjectorBlockEntity", remap = false)
public abstract class ProjectorBlockEntityMixin {
    /**
     * HEAD runs before any of the target's own code, so beginRebuild always precedes the surface
     * work for this level.
     */
    @Inject(method = "ensureProjectionSurface(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/Direction;)V",
            at = @At("HEAD"), remap = false, require = 0)
    private void mimeza$beginRebuild(Level level, Direction facing, CallbackInfo ci) {
        PocketGlass.beginRebuild(level);
    }

    /**
     * RETURN fires only on normal returns; if the target throws, endRebuild is skipped and the
     * pairing with beginRebuild is left open.
     */
    @Inject(method = "ensureProjectionSurface(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/Direction;)V",
            at = @At("RETURN"), remap = false, require = 0)
    private void mimeza$endRebuild(Level level, Direction facing, CallbackInfo ci) {
        // Takes no level, so it relies on the state set by the matching beginRebuild.
        PocketGlass.endRebuild();
    }
}
