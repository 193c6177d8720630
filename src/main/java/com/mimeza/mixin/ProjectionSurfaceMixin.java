package com.mimeza.mixin;

import com.mimeza.PocketGlass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Replaces the hardcoded 400-face limit in {@code ProjectionSurface.rebuild()}
 * with the value from {@link PocketGlass#maxFaces(int)}.
 *
 * <p>The target class is optional: when Projector is absent every
 * {@code require = 0} method below is silently dropped.
 */
@Pseudo
@Mixin(targets = "dev.imb11.projection.ProjectionSurface", remap = false)
public abstract class ProjectionSurfaceMixin {
    /**
     * Only an int literal equal to 400 inside rebuild is rewritten; if that method has no such
     * constant, require = 0 leaves it untouched instead of failing the load.
     */
    @ModifyConstant(method = "rebuild", constant = @Constant(intValue = 400), remap = false, require = 0)
    private static int mimeza$maxFaces(int faces) {
        // The original literal is passed in, so maxFaces receives 400 and decides the limit.
        return PocketGlass.maxFaces(faces);
    }
}
