// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.providers;

/** What a registrate's data generators are handed. */
public interface RegistrateProvider {}
