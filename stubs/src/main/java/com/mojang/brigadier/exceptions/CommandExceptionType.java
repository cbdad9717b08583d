// Stand-in for Brigadier 1.3: only what this mod calls; not the real code.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {}
