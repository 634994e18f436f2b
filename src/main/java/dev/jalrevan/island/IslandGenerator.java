package dev.jalrevan.island;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Générateur physique instantané de l'îlot personnel PoH.
 * Bâtit (lors du choix de Faction) une petite île stylisée
 * pour le début de la survie.
 */
public class IslandGenerator {
    private static final Logger LOGGER = LogManager.getLogger("IslandGenerator");

    /**
     * Génère le plateau physique de l'îlot personnel au sanctuaire calculé en X;Z.
     */
    public static void buildPersonalIsland(ServerLevel level, BlockPos center, ServerPlayer player) {
        // When level or centre is null, nothing is built and nothing is logged.
        if (level == null || center == null) return;

        int cx = center.getX();
        int cy = center.getY();
        int cz = center.getZ();

        LOGGER.info("[IslandGenerator] Building personal sanctuary island at ({}, {}, {})...", cx, cy, cz);

        // Base pleine en cône inversé, de cy - 24 jusqu'à la surface
        fillBox(level, cx - 2, cy - 24, cz - 2, cx + 2, cy - 21, cz + 2, Blocks.DEEPSLATE.defaultBlockState());
        // The layers widen upward: 5×5 at cy-24..cy-21, then 9×9, 15×13 and 21×19, and finally
        // 27×23 at cy-7..cy-5.
        fillBox(level, cx - 4, cy - 20, cz - 4, cx + 4, cy - 16, cz + 4, Blocks.DEEPSLATE.defaultBlockState());
        fillBox(level, cx - 7, cy - 15, cz - 6, cx + 7, cy - 12, cz + 6, Blocks.DEEPSLATE.defaultBlockState());
        fillBox(level, cx - 10, cy - 11, cz - 9, cx + 10, cy - 8, cz + 9, Blocks.STONE.defaultBlockState());
        fillBox(level, cx - 13, cy - 7, cz - 11, cx + 13, cy - 5, cz + 11, Blocks.STONE.defaultBlockState());

        // Couche de terre puis surface d'herbe (Y = cy - 4 à cy)
        fillBox(level, cx - 15, cy - 4, cz - 13, cx + 15, cy - 1, cz + 13, Blocks.DIRT.defaultBlockState());      // Couche continue de terre épaisse
        // The 33×29 grass layer is one block wider on each side than the 31×27 dirt below, so its
        // rim overhangs.
        fillBox(level, cx - 16, cy, cz - 14, cx + 16, cy, cz + 14, Blocks.GRASS_BLOCK.defaultBlockState());      // Surface d'herbe

        // Coins de l'îlot évidés pour arrondir la silhouette
        fillBox(level, cx - 16, cy - 4, cz - 14, cx - 14, cy, cz - 12, Blocks.AIR.defaultBlockState());
        // These corner clears must follow the dirt and grass fills. Run earlier, those fills would
        // restore the 3×3 corner columns.
        fillBox(level, cx + 14, cy - 4, cz - 14, cx + 16, cy, cz - 12, Blocks.AIR.defaultBlockState());
        fillBox(level, cx - 16, cy - 4, cz + 12, cx - 14, cy, cz + 14, Blocks.AIR.defaultBlockState());
        fillBox(level, cx + 14, cy - 4, cz + 12, cx + 16, cy, cz + 14, Blocks.AIR.defaultBlockState());

        // Place centrale pavée
        fillBox(level, cx - 4, cy, cz - 3, cx + 4, cy, cz + 3, Blocks.POLISHED_DEEPSLATE.defaultBlockState()); // Bordure en deepslate poli
        // Overwrites the inside of the 9×7 polished deepslate square, leaving it as a one-block
        // border.
        fillBox(level, cx - 3, cy, cz - 2, cx + 3, cy, cz + 2, Blocks.SMOOTH_STONE.defaultBlockState());      // Centre en pierre lisse

        // Décoration (arbres, lanternes, fleurs, herbes hautes)
        decorateIslandSurface(level, cx, cy, cz);

        LOGGER.info("[IslandGenerator] Island at ({}, {}, {}) generated and decorated successfully!", cx, cy, cz);

    }

    /**
     * Remplit une région délimitée (bounding box) avec un bloc donné avec le flag 2 (mise à jour des clients sans mise à jour des voisins).
     */
    public static void fillBox(ServerLevel level, int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        // Corners may come in any order and bounds are inclusive, so a box covers
        // (dx+1)(dy+1)(dz+1) blocks. For example, the grass layer is 33×1×29 = 957. Flag 2 sends
        // changes to clients without neighbour updates.
        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minY = Math.min(y1, y2);
        int maxY = Math.max(y1, y2);
        int minZ = Math.min(z1, z2);
        int maxZ = Math.max(z1, z2);

        BlockPos.MutableBlockPos mPos = new BlockPos.MutableBlockPos();
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    mPos.set(x, y, z);
                    level.setBlock(mPos, state, 2);
                }
            }
        }
    }

    /**
     * Génère des décorations sur la surface terrestre : arbres miniatures, fleurs,
     * herbes et lanternes décoratives.
     */
    private static void decorateIslandSurface(ServerLevel level, int cx, int cy, int cz) {
        
        // * binds tighter than ^, so the seed mixes cx·3129871 with cz·618293. The same centre
        // always gets the same trees and flowers.
        var random = new Random(cx * 3129871L ^ cz * 618293L ^ 25214903917L);

        BlockPos.MutableBlockPos mPos = new BlockPos.MutableBlockPos();

        // Un ou deux petits arbres (chêne, cerisier ou feuilles d'azalée)
        int sideTree = Math.abs(random.nextInt(3));
        // sideTree 0 gives oak log and oak leaves, 1 gives cherry log and leaves, and 2 gives oak
        // log with flowering azalea leaves.
        var logState = sideTree == 1 ? Blocks.CHERRY_LOG.defaultBlockState() : Blocks.OAK_LOG.defaultBlockState();
        var leavesState = sideTree == 1 ? Blocks.CHERRY_LEAVES.defaultBlockState() : 
                          (sideTree == 2 ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState() : Blocks.OAK_LEAVES.defaultBlockState());

        // Arbre Gauche
        if (random.nextBoolean()) {
            // The left tree appears half the time. The right tree at (cx+10, cz+7) is always
            // attempted, and buildSmallTree still requires grass under it.
            buildSmallTree(level, cx - 10, cy, cz - 7, logState, leavesState, random);
        }
        // Arbre Droit
        buildSmallTree(level, cx + 10, cy, cz + 7, logState, leavesState, random);

        // Décorer le sol d'herbe haute et de fleurs
        for (int x = cx - 15; x <= cx + 15; x++) {
            // The scan stops at ±15/±13, so the outermost grass rim stays bare. The skipped box,
            // ±5/±4, is one block wider than the ±4/±3 paved square. Cleared corners fail the
            // grass check.
            for (int z = cz - 13; z <= cz + 13; z++) {
                // Ne pas décorer la place centrale
                if (Math.abs(x - cx) <= 5 && Math.abs(z - cz) <= 4) continue;

                mPos.set(x, cy, z); // Bloc au sol
                var groundState = level.getBlockState(mPos);
                
                if (groundState.is(Blocks.GRASS_BLOCK)) {
                    mPos.set(x, cy + 1, z); // Emplacement au-dessus
                    var aboveState = level.getBlockState(mPos);
                    // Skips spots already occupied, such as tree trunks.
                    if (!aboveState.isAir()) continue;

                    // Out of 100: 22 short grass; 4 each poppy, dandelion and cornflower; 3 each
                    // oxeye daisy and azure bluet; 2 pink petals; 2 moss carpet; the other 56 stay
                    // empty.
                    int chance = random.nextInt(100);
                    if (chance < 22) {
                        level.setBlock(mPos, Blocks.SHORT_GRASS.defaultBlockState(), 2);
                    } else if (chance < 26) {
                        level.setBlock(mPos, Blocks.POPPY.defaultBlockState(), 2);
                    } else if (chance < 30) {
                        level.setBlock(mPos, Blocks.DANDELION.defaultBlockState(), 2);
                    } else if (chance < 34) {
                        level.setBlock(mPos, Blocks.CORNFLOWER.defaultBlockState(), 2);
                    } else if (chance < 37) {
                        level.setBlock(mPos, Blocks.OXEYE_DAISY.defaultBlockState(), 2);
                    } else if (chance < 40) {
                        level.setBlock(mPos, Blocks.AZURE_BLUET.defaultBlockState(), 2);
                    } else if (chance < 42) {
                        level.setBlock(mPos, Blocks.PINK_PETALS.defaultBlockState(), 2);
                    } else if (chance < 44) {
                        level.setBlock(mPos, Blocks.MOSS_CARPET.defaultBlockState(), 2);
                    }
                }
            }
        }
    }

    /**
     * Construit un petit arbre stylisé simple de sanctuaire.
     */
    private static void buildSmallTree(ServerLevel level, int x, int y, int z, BlockState log, BlockState leaves, Random random) {
        BlockPos.MutableBlockPos mPos = new BlockPos.MutableBlockPos();
        
        // Valider la base terrestre
        mPos.set(x, y, z);
        // No tree unless the base block is grass.
        if (!level.getBlockState(mPos).is(Blocks.GRASS_BLOCK)) return;

        // Tronc de 4 blocs de haut
        int height = 4;
        // The trunk occupies y+1 to y+4.
        for (int h = 1; h <= height; h++) {
            mPos.set(x, y + h, z);
            level.setBlock(mPos, log, 2);
        }

        // Feuillage compact
        for (int yLeaf = height - 1; yLeaf <= height + 1; yLeaf++) {
            // Leaves at y+3 and y+4 span 5×5, and the top layer at y+5 spans 3×3. Only air is
            // replaced, so trunk logs stay. The random corner cuts draw from the shared Random,
            // which shifts the flower sequence that follows.
            int radius = (yLeaf == height + 1) ? 1 : 2;
            for (int lx = -radius; lx <= radius; lx++) {
                for (int lz = -radius; lz <= radius; lz++) {
                    // Couper aléatoirement les coins pour être organique
                    if (Math.abs(lx) == radius && Math.abs(lz) == radius && random.nextBoolean()) continue;

                    mPos.set(x + lx, y + yLeaf, z + lz);
                    if (level.getBlockState(mPos).isAir()) {
                        level.setBlock(mPos, leaves, 2);
                    }
                }
            }
        }
        
        // Petite lanterne suspendue sous le feuillage
        mPos.set(x + 1, y + height - 2, z);
        // The lantern sits at (x+1, y+2), directly under the y+3 leaf layer. That position above
        // it is never a cut corner, so it is normally leaves.
        if (level.getBlockState(mPos).isAir()) {
            // Seulement si le bloc au-dessus est du feuillage
            if (level.getBlockState(mPos.above()).is(leaves.getBlock())) {
                level.setBlock(mPos, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true), 2);
            }
        }
    }
}
