// Plain stand-in of the command library for this build.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
