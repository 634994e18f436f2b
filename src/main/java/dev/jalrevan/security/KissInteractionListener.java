package dev.jalrevan.security;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Captures server ticks to trigger heart particle kiss effects 
 * when two players are bending/crouching close to each other.
 */
public class KissInteractionListener {

    // Cooldown map to prevent heart particle spam
    private static final Map<String, Long> COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Minimum wall-clock time between effects for the same pair of players.
     */
    public static final long COOLDOWN_MS = 3000; // 3 seconds cooldown between kisses

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        
        // Optimize: only run every 5 ticks (250ms)
        if (server.getTickCount() % 5 != 0) return;
        
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            if (sp.isCrouching() && sp.isAlive()) {
                players.add(sp);
            }
        }
        
        // A pair needs at least two crouching, living players.
        if (players.size() < 2) return;
        
        long now = System.currentTimeMillis();
        
        // Compare every crouching player pair
        for (int i = 0; i < players.size(); i++) {
            // Starting j at i + 1 checks each unordered pair once.
            for (int j = i + 1; j < players.size(); j++) {
                ServerPlayer p1 = players.get(i);
                ServerPlayer p2 = players.get(j);
                
                if (!p1.level().dimension().equals(p2.level().dimension())) continue;
                
                // Distance check
                double distSq = p1.distanceToSqr(p2);
                // 2.25 is 1.5 squared, so this compares squared distances.
                if (distSq <= 2.25) { // 1.5 block radius
                    // Check cooldown key
                    String key = p1.getUUID().compareTo(p2.getUUID()) < 0 
                            ? p1.getUUID() + ":" + p2.getUUID()
                            : p2.getUUID() + ":" + p1.getUUID();
                            
                    // The smaller UUID goes first in the key, so (A, B) and (B, A) share one
                    // cooldown entry.
                    long lastKiss = COOLDOWNS.getOrDefault(key, 0L);
                    if (now - lastKiss >= COOLDOWN_MS) {
                        // Trigger Kiss!
                        COOLDOWNS.put(key, now);
                        
                        // Spawn particles at halfway point
                        double midX = (p1.getX() + p2.getX()) / 2.0;
                        // The midpoint is averaged from foot positions, then raised 1.2 blocks.
                        double midY = (p1.getY() + p2.getY()) / 2.0 + 1.2; // raised 1.2 blocks above the feet
                        double midZ = (p1.getZ() + p2.getZ()) / 2.0;
                        
                        p1.serverLevel().sendParticles(ParticleTypes.HEART, midX, midY, midZ, 
                                7, 0.3, 0.3, 0.3, 0.1);
                                
                        // Play a soft, sweet allay sound
                        p1.playNotifySound(SoundEvents.ALLAY_ITEM_GIVEN, SoundSource.PLAYERS, 1.0f, 1.2f);
                        // playNotifySound goes only to that player, so each partner hears it once.
                        p2.playNotifySound(SoundEvents.ALLAY_ITEM_GIVEN, SoundSource.PLAYERS, 1.0f, 1.2f);
                    }
                }
            }
        }
    }
}
