package com.galmeto.meshow.module;

import com.galmeto.kkcommon.service.ServiceRegistry;

/**
 * Prepares the app's module registry; the modules (MeshowCallbacks and the like) register into it
 * right after.
 */
public class ModuleLoader {

    /**
     * ServiceRegistry.register writes into the shared registry, which only getInstance creates,
     * so it is created here before any module registers.
     */
    public static void init() {
        ServiceRegistry.getInstance();
    }
}
