// Plain stand-in of the game for this build: converts values to and from tags for saved data.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Tag encode(A value);

    A decode(Tag tag);

    /** A codec for S that goes through this one: decode maps with to, encode maps with from first. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public Tag encode(S value) { return self.encode(from.apply(value)); }

            @Override public S decode(Tag tag) { return to.apply(self.decode(tag)); }
        };
    }
}
