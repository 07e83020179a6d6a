// Stand-in for GTM's API entry point: the material manager.
package com.gregtechceu.gtceu.api;

import com.gregtechceu.gtceu.api.material.MaterialManager;

public final class GTCEuAPI {
    public static MaterialManager materialManager = new MaterialManager();

    private GTCEuAPI() {}
}
