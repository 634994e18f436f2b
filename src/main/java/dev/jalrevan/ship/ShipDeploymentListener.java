package dev.jalrevan.ship;

import dev.create.pocketspheres.item.PocketSphereItem;
import dev.create.pocketspheres.physics.PhysicsAssemblyManager;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class ShipDeploymentListener {

    private static final long DEBOUNCE_MS = 250;
    private static final String NBT_LAST_CLICK = "capsule_click_debounce";

    /**
     * Checks whether a Pocket Sphere item is currently "sealed" (containing a ship/data)
     * vs an "empty" capsule (ready to recall a ship).
     * Looks at the vessel payload, NBT markers and the glint override.
     */
    public static boolean isCapsuleFull(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        // The hearthstone carries the soulbound flag of a capsule, but holds no ship.
        if (dev.jalrevan.security.CelestialHearthstoneHelper.isHearthstone(stack)) return false;

        // Dedicated sub-level payload marker first.
        if (PocketSphereItem.hasVessel(stack)) {
            return true;
        }

        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            CompoundTag tag = data.copyTag();
            // Layer 1: Physics/Vessel data
            if (tag.getBoolean("HasPhysicsAssembly")
                    || tag.getBoolean("has_assembly")
                    || tag.contains("SubLevelData")
                    || tag.contains("sublevel_data")) {
                return true;
            }
            // Layer 2: Stored identity and ownership
            if (tag.contains("VesselName")
                    || tag.contains("assembly_name")
                    || tag.getBoolean("soulbound")
                    || tag.contains("owner_uuid")
                    || tag.contains("original_ship_key")) {
                return true;
            }
            // Layer 3: Explicit capsule key and state markers.
            String capsuleKey = tag.getString("pirate_ship_capsule");
            if (!capsuleKey.isEmpty() && !capsuleKey.equalsIgnoreCase("empty")) {
                return true;
            }
            String pirateState = tag.getString("pirate_ship_state");
            if (!pirateState.isEmpty() && !pirateState.equalsIgnoreCase("empty") && !pirateState.equalsIgnoreCase("blank")) {
                return true;
            }
        }

        // Layer 4: Visual enchantment glint override (our recall system sets this)
        if (Boolean.TRUE.equals(stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE))) {
            return true;
        }

        // A custom name alone is cosmetic and never marks a capsule as sealed.
        return false;
    }

    /** Right-click with a Pocket Sphere in the air. */
    @SubscribeEvent
    public void onPlayerRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) {
            return;
        }

        if (stack.getItem() instanceof PocketSphereItem) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            handlePocketSphereInteraction(player, stack);
        }
    }

    /** Right-click with a Pocket Sphere on a block. */
    @SubscribeEvent
    public void onPlayerRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.isEmpty() || !(stack.getItem() instanceof PocketSphereItem)) {
            return;
        }

        boolean full = isCapsuleFull(stack);
        if (!full) {
            // Empty capsules leave clicks on block entities alone and only take the click
            // when a ship can be recalled from the dock.
            if (player.level().getBlockEntity(event.getPos()) != null) {
                return;
            }
            if (!isPlayerAtSanctuaryDock(player) || PhysicsAssemblyManager.findAimedAssembly(player, 40.0) == null) {
                return;
            }
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        handlePocketSphereInteraction(player, stack);
    }

    private void handlePocketSphereInteraction(ServerPlayer player, ItemStack stack) {
        long now = System.currentTimeMillis();
        long last = player.getPersistentData().getLong(NBT_LAST_CLICK);
        if (now - last < DEBOUNCE_MS) {
            return;
        }
        player.getPersistentData().putLong(NBT_LAST_CLICK, now);

        boolean full = isCapsuleFull(stack);
        if (!full) {
            handleShipRecall(player, stack);
        } else {
            handleShipDeployment(player, stack);
        }
    }

    /** Whether the player is in the overworld near the anchor of their own sanctuary island. */
    public static boolean isPlayerAtSanctuaryDock(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        ResourceKey<?> currentDim = player.level().dimension();
        if (currentDim != Level.OVERWORLD) {
            return false;
        }

        SanctuaryRegistry.IslandData owned = SanctuaryRegistry.getPlayerIsland(player);
        if (owned == null) {
            return false;
        }

        double dx = player.getX() - owned.x();
        double dz = player.getZ() - owned.z();
        double distanceSq = dx * dx + dz * dz;
        double dy = Math.abs(player.getY() - owned.y());
        // Within 48 blocks horizontally and 45 blocks vertically of the sanctuary anchor.
        return distanceSq <= 48.0 * 48.0 && dy <= 45.0;
    }

    private void handleShipRecall(ServerPlayer player, ItemStack stack) {
        if (!isPlayerAtSanctuaryDock(player)) {
            player.displayClientMessage(Component.translatable("message.jalrevan.recall_not_at_dock"), true);
            player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 0.8F, 1.0F);
            player.getCooldowns().addCooldown(stack.getItem(), 20);
            return;
        }

        ServerSubLevel hitLevel = PhysicsAssemblyManager.findAimedAssembly(player, 40.0);
        if (hitLevel == null) {
            player.displayClientMessage(Component.translatable("message.jalrevan.no_ship_in_sight"), true);
            player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 0.8F, 1.0F);
            player.getCooldowns().addCooldown(stack.getItem(), 10);
            return;
        }

        String name = hitLevel.getName();
        if (name == null || name.isEmpty()) {
            name = "Celestial Airship";
        }

        boolean disassembled = ShipKinematicsManager.executeSafeShipRecall(hitLevel, player);
        if (disassembled) {

            player.getPersistentData().putBoolean("ship_active", false);
            player.getPersistentData().remove("active_ship_sublevel_key");

            // Use the player's active ship key, falling back to the default ship.
            String shipKey = player.getPersistentData().getString("active_ship");
            if (shipKey == null || shipKey.isBlank() || shipKey.equalsIgnoreCase("saved_custom") || shipKey.equalsIgnoreCase("empty")) {
                shipKey = "ship1v925";
            }

            // Write essence into the eternal pocket sphere
            CompoundTag nbt = new CompoundTag();
            nbt.putBoolean("HasPhysicsAssembly", true);
            nbt.putBoolean("has_assembly", true);
            nbt.putString("VesselName", name);
            nbt.putString("assembly_name", name);
            nbt.putString("pirate_ship_capsule", shipKey);
            nbt.putString("original_ship_key", shipKey);
            nbt.putString("pirate_ship_state", "stored");
            nbt.putString("owner_uuid", player.getStringUUID());
            nbt.putString("owner_name", player.getName().getString());
            nbt.putBoolean("soulbound", true);
            boolean isReusable = false;
            if (stack.getItem() instanceof PocketSphereItem ps) {
                isReusable = ps.isReusable();
            }
            nbt.putBoolean("reusable", isReusable);

            if (stack.getCount() > 1) {
                ItemStack singleRecall = stack.copyWithCount(1);
                singleRecall.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
                singleRecall.set(DataComponents.MAX_STACK_SIZE, 1);
                singleRecall.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);

                stack.shrink(1);
                if (!player.getInventory().add(singleRecall)) {
                    player.drop(singleRecall, false);
                }
            } else {
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
                stack.set(DataComponents.MAX_STACK_SIZE, 1);
                stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
            }

            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
            player.inventoryMenu.broadcastChanges();

            player.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.2F);
            player.displayClientMessage(
                    Component.translatable("message.jalrevan.ship_recalled"),
                    false
            );
            player.getCooldowns().addCooldown(stack.getItem(), 40);
        }
    }

    private void handleShipDeployment(ServerPlayer player, ItemStack stack) {
        if (!isPlayerAtSanctuaryDock(player)) {
            player.displayClientMessage(Component.translatable("message.jalrevan.deploy_not_at_dock"), true);
            player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 0.8F, 1.0F);
            player.getCooldowns().addCooldown(stack.getItem(), 20);
            return;
        }

        ServerLevel level = player.serverLevel();

        Item capturedItemType = stack.getItem();

        // 1. Calculate target deployment coordinates first (to spawn schematic at the exact parking lot location)
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag nbt = customData != null ? customData.copyTag() : new CompoundTag();
        String pirateShipCapsuleKey = nbt.getString("pirate_ship_capsule");
        ShipModelRegistry.ShipModel model = ShipModelRegistry.get(pirateShipCapsuleKey);

        // Calculate parking spot using eye vector raycast
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getViewVector(1.0F);
        Vec3 rayEnd = eyePos.add(lookVec.scale(64.0));

        ClipContext clipContext = new ClipContext(
                eyePos,
                rayEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY,
                player
        );

        BlockHitResult hitResult = level.clip(clipContext);
        Vec3 deployPos;
        boolean snapToGround = hitResult.getType() == HitResult.Type.BLOCK;

        if (snapToGround) {
            BlockPos hitBlock = hitResult.getBlockPos();
            Direction face = hitResult.getDirection();

            // Smart deployment Y tracking:
            // If we are looking at the top face of a block, place the ship floor exactly on that surface.
            // If we are looking at a bottom face or side face, properly center/offset it to prevent suspension.
            double targetY;
            if (face == Direction.UP) {
                targetY = hitBlock.getY() + 1.0;
            } else if (face == Direction.DOWN) {
                // Looking at bottom surface (like a hanging lantern or ceiling), spawn the ship below it
                double halfHeight = model != null ? model.sizeY() : 8.0;
                targetY = hitBlock.getY() - halfHeight;
            } else {
                // Looking at wall/side, align with exact intersection Y
                targetY = hitResult.getLocation().y;
            }

            deployPos = new Vec3(hitResult.getLocation().x, targetY, hitResult.getLocation().z);
        } else {
            // No block hit: 12 blocks ahead along the view direction
            deployPos = eyePos.add(lookVec.scale(12.0));
        }

        // Schematic for the default static paste fallback using Sable spawn command
        String schematicId = "ship1v925";
        if (model != null && model.schematicFile() != null && !model.schematicFile().isEmpty()) {
            schematicId = model.schematicFile();
        } else if (pirateShipCapsuleKey != null && !pirateShipCapsuleKey.isEmpty() && !pirateShipCapsuleKey.equals("saved_custom")
                && ResourceLocation.tryParse(pirateShipCapsuleKey) != null) {
            schematicId = pirateShipCapsuleKey;
        }

        // Shift by half schematic dimensions to perfectly align center-to-center under the mouse crosshair
        double shiftX = model != null ? model.sizeX() / 2.0 : 7.0 / 2.0;
        double shiftZ = model != null ? model.sizeZ() / 2.0 : 9.0 / 2.0;
        
        // If snap to ground, drop directly on block surface Y
        double targetY;
        if (snapToGround) {
            targetY = deployPos.y + 0.05;
        } else {
            // If in air, position ship origin so its model is centered precisely on the crosshair Point
            double halfH = model != null ? model.sizeY() : 8.0;
            targetY = deployPos.y - (halfH / 2.0);
        }
        
        double finalX = deployPos.x - shiftX;
        double finalZ = deployPos.z - shiftZ;

        // 1st right-click projects the ship's outline, 2nd right-click deploys it
        if (ShipHologramEngine.getPreview(player) == null) {
            double maxX = finalX + (model != null ? model.sizeX() : 7.0);
            double maxY = targetY + (model != null ? model.sizeY() : 8.0);
            double maxZ = finalZ + (model != null ? model.sizeZ() : 9.0);
            boolean obstructed = ShipHologramEngine.checkObstructions(level, finalX, targetY, finalZ, maxX, maxY, maxZ, player);
            ShipHologramEngine.startPreview(player, finalX, targetY, finalZ, maxX, maxY, maxZ, obstructed, 200);
            player.displayClientMessage(Component.translatable("poh.shipyard.3_rightclick_again_to"), true);
            return;
        }

        // Kill the preview ghost right before we transform it into the real ship
        ShipHologramEngine.stopPreview(player);

        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        List<ServerSubLevel> shipsBefore = List.copyOf((List<ServerSubLevel>) (List) container.getAllSubLevels());
        boolean deployed = false;

        if (nbt.contains("SubLevelData")) {
            // Active floating config restoration
            deployed = PhysicsAssemblyManager.deployAssembly(player, stack, deployPos, snapToGround);
        } else {
            // Execute schematic placement commands
            String namespace = level.dimension().location().toString();
            String command = String.format(Locale.ROOT, "execute in %s positioned %.2f %.2f %.2f run sable spawn schematic %s",
                    namespace, finalX, targetY, finalZ, schematicId);
            
            level.getServer().getCommands().performPrefixedCommand(
                    level.getServer().createCommandSourceStack()
                            .withPosition(new Vec3(finalX, targetY, finalZ))
                            .withPermission(2),
                    command
            );
            
            deployed = !shipsBefore.containsAll(container.getAllSubLevels());
        }

        if (deployed && !nbt.contains("SubLevelData")) {
            // Persist the active deployed ship key to the player data
            String activeKey = model != null ? model.key() : schematicId;
            player.getPersistentData().putString("active_ship", activeKey);

            // Destroy or preserve capsule
            boolean isReusable = false;
            if (stack.getItem() instanceof PocketSphereItem ps) {
                isReusable = ps.isReusable() || nbt.getBoolean("reusable");
            }
            if (!isReusable) {
                stack.shrink(1);
                player.playNotifySound(SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.2F, 0.9F);
                level.sendParticles(ParticleTypes.ITEM_SNOWBALL, 
                        player.getX(), player.getY() + 1.0, player.getZ(), 
                        20, 0.3, 0.5, 0.3, 0.1);
                player.displayClientMessage(
                        Component.translatable("message.jalrevan.sphere_shattered"),
                        false
                );
            } else {
                // If the sphere is reusable, it goes back to be an empty capsule
                InteractionHand capHand = player.getOffhandItem() == stack
                        ? InteractionHand.OFF_HAND
                        : InteractionHand.MAIN_HAND;

                stack.shrink(1);
                ItemStack cleanSphere = new ItemStack(capturedItemType, 1);
                if (stack.isEmpty()) {
                    player.setItemInHand(capHand, cleanSphere);
                } else {
                    if (!player.getInventory().add(cleanSphere)) {
                        player.drop(cleanSphere, false);
                    }
                }
            }

            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
            player.inventoryMenu.broadcastChanges();
        }

        if (deployed) {
            // The new sub-level is the player's ship: owner checks read the registry and these keys
            for (ServerSubLevel ship : (List<ServerSubLevel>) (List) container.getAllSubLevels()) {
                if (shipsBefore.contains(ship)) continue;
                String shipKey = ship.getUniqueId().toString();
                ShipInstanceRegistry.registerShip(shipKey, player.getStringUUID(), player.getName().getString(),
                        model != null ? model.key() : schematicId, nbt.getBoolean("is_starter"));
                player.getPersistentData().putBoolean("ship_active", true);
                player.getPersistentData().putString("active_ship_sublevel_key", shipKey);
                break;
            }
            player.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.2F);
            player.displayClientMessage(
                    Component.translatable("message.jalrevan.deploy_success"),
                    false
            );
            player.getCooldowns().addCooldown(capturedItemType, 20);
        } else {
            player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 1.0F, 1.0F);
            player.displayClientMessage(
                    Component.translatable("message.jalrevan.deploy_failed"),
                    true
            );
        }
    }

    /**
     * Ticks all active Ghost Preview sessions once per server tick, in every level.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer() == null) return;

        for (ServerLevel level : event.getServer().getAllLevels()) {
            ShipHologramEngine.tickPreviews(level);
        }
    }
}
