// Stand-in for Minecraft's Bootstrap: loads the classes whose static fields fill the built-in registries.
package net.minecraft.server;

public final class Bootstrap {
    private static final String[] CONTENT = {
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType", "net.minecraft.world.effect.MobEffects",
            "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.entity.ai.attributes.Attributes"};
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Only loads these classes; Minecraft's bootStrap also freezes the built-in registries
        // afterwards.
        for (String name : CONTENT) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Missing content class " + name, e);
            }
        }
    }
}
