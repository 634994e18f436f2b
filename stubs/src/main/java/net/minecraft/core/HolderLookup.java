// Stand-in for Minecraft's HolderLookup: registry values looked up by key; Provider is the registry access
// handed to item (de)serialisation.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    /** A lookup backed by a registry: the registered value of the key's id, held under that key. */
    static <T> RegistryLookup<T> of(Registry<T> registry) {
        return key -> registry.getOptional(key.location()).map(value -> new Holder.Reference<>(key, value));
    }

    interface RegistryLookup<T> extends HolderLookup<T> {}

    /** Registry access passed through to ItemStack save/parse; carries no state here. */
    interface Provider {}
}
