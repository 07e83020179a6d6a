// Stand-in for GTM's material entry: the material an item is made of (NULL when none).
package com.gregtechceu.gtceu.api.material;

public record MaterialEntry(Material material) {
    public boolean isEmpty() { return material.isNull(); }
}
