/*
 * Wires every gameplay system into the event buses when the mod loads, and loads persisted world
 * state when a server starts. The constructor registers one listener instance per feature on the
 * game event bus, plus network payload setup on the mod bus. On a client it also adds rendering,
 * overlay, tooltip and resource-pack hooks, and handles a separately shipped market mod.
 * onServerStarting runs each time a server starts: it reloads registries and saved data, makes
 * sure the lobby and capital builds exist, and turns off command feedback and admin-command
 * logging.
 */
package dev.jalrevan;

import com.zaldetia.market.CelestialMarketMod;

import dev.jalrevan.chat.ChatCommands;
import dev.jalrevan.chat.ChatEventListener;
import dev.jalrevan.client.CardboardCrashNeutralizer;
import dev.jalrevan.client.CelestialBeamClientRenderer;
import dev.jalrevan.client.CelestialEndCrystalRenderer;
import dev.jalrevan.client.PlayerExpressionsPackHandler;
import dev.jalrevan.client.SanctuaryVoxelDomeRenderer;
import dev.jalrevan.crew.client.CrewHudOverlay;
import dev.jalrevan.crew.server.CrewServerSync;
import dev.jalrevan.economy.CardboardRescueManager;
import dev.jalrevan.economy.CelestialVillagerPolicy;
import dev.jalrevan.economy.ContainerMovementEngine;
import dev.jalrevan.economy.CurrencyEngine;
import dev.jalrevan.economy.MarketMenuProvider;
import dev.jalrevan.economy.MarketOrderBook;
import dev.jalrevan.economy.MarketTradeController;
import dev.jalrevan.economy.PhysicalCoinPickupListener;
import dev.jalrevan.economy.PigeonTradeEngine;
import dev.jalrevan.fleet.FleetCommands;
import dev.jalrevan.fleet.FleetCrewRegistry;
import dev.jalrevan.fleet.FleetNavigationStationListener;
import dev.jalrevan.fleet.FleetTeleportEngine;
import dev.jalrevan.guild.GuildCommands;
import dev.jalrevan.guild.GuildManager;
import dev.jalrevan.island.AsyncIslandPaster;
import dev.jalrevan.island.CelestialVisualAmbienceEngine;
import dev.jalrevan.island.CenterOrePopulator;
import dev.jalrevan.island.DynamicIslandFaunaEngine;
import dev.jalrevan.island.DynamicWorldBorderManager;
import dev.jalrevan.island.IslandCommandHandler;
import dev.jalrevan.island.IslandLootAndGuardians;
import dev.jalrevan.island.IslandTeleportListener;
import dev.jalrevan.island.JungleMonkeysEcosystem;
import dev.jalrevan.island.MobSpawnFilterListener;
import dev.jalrevan.island.RadialOreVeinEngine;
import dev.jalrevan.island.SchematicCommands;
import dev.jalrevan.island.TerrestrialZoneSpawner;
import dev.jalrevan.island.ZoneTeleportCommand;
import dev.jalrevan.navigation.ShipAndIslandCompassMarkers;
import dev.jalrevan.navigation.client.ClientMarkerReceiver;
import dev.jalrevan.navigation.network.NavigationNetwork;
import dev.jalrevan.progression.GroupGuildXpSharingListener;
import dev.jalrevan.progression.TechAndHearthstoneCommands;
import dev.jalrevan.progression.TechnologyHudBossBar;
import dev.jalrevan.progression.TechnologyLevelingEngine;
import dev.jalrevan.progression.TechnologyTooltipListener;
import dev.jalrevan.sanctuary.AccountClaimMigrationCommand;
import dev.jalrevan.sanctuary.CapitalSanctuaryBuilder;
import dev.jalrevan.sanctuary.DockNavigationCommands;
import dev.jalrevan.sanctuary.IslandNaturalRegeneration;
import dev.jalrevan.sanctuary.IslandVaultManager;
import dev.jalrevan.sanctuary.IslandVaultScreen;
import dev.jalrevan.sanctuary.LobbySanctuaryBuilder;
import dev.jalrevan.sanctuary.MigrationVaultEngine;
import dev.jalrevan.sanctuary.PlayerResetCommands;
import dev.jalrevan.sanctuary.SanctuaryBarrierListener;
import dev.jalrevan.sanctuary.SanctuaryFlightManager;
import dev.jalrevan.sanctuary.SanctuaryMenuNetworkSync;
import dev.jalrevan.sanctuary.SanctuaryPigeonEcosystem;
import dev.jalrevan.sanctuary.SanctuaryProjectileDefenseListener;
import dev.jalrevan.sanctuary.SanctuaryProtectionListener;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.jalrevan.sanctuary.SanctuaryUICommands;
import dev.jalrevan.security.AdminDebugBlockListener;
import dev.jalrevan.security.AdminFlyCommand;
import dev.jalrevan.security.AntiCreativeGuardListener;
import dev.jalrevan.security.CaptainOwnershipListener;
import dev.jalrevan.security.CelestialHearthstoneListener;
import dev.jalrevan.security.ContainerSecurityListener;
import dev.jalrevan.security.ContentLockdownEngine;
import dev.jalrevan.security.CreatorProgramManager;
import dev.jalrevan.security.ElytraPropulsionSecurityListener;
import dev.jalrevan.security.FactionNametagTeams;
import dev.jalrevan.security.FactionShipSecurityListener;
import dev.jalrevan.security.GraveLifecycleSync;
import dev.jalrevan.security.KissInteractionListener;
import dev.jalrevan.security.LobbySafetyListener;
import dev.jalrevan.security.PartyDisconnectCleaner;
import dev.jalrevan.security.PioneerFoundersRegistry;
import dev.jalrevan.security.ResidualCompassCleaner;
import dev.jalrevan.security.SoulboundSecurityListener;
import dev.jalrevan.ship.AbyssVoidReaperListener;
import dev.jalrevan.ship.CaptainLicenseProgression;
import dev.jalrevan.ship.CelestialCannonTargetListener;
import dev.jalrevan.ship.CelestialCrystalSpawns;
import dev.jalrevan.ship.CelestialSkyBeastsListener;
import dev.jalrevan.ship.CelestialSkyLootPhysicsListener;
import dev.jalrevan.ship.CelestialTargetCommand;
import dev.jalrevan.ship.CelestialThreatSpawner;
import dev.jalrevan.ship.CelestialUniqueBosses;
import dev.jalrevan.ship.CloudSharkLaserEngine;
import dev.jalrevan.ship.CorsairMothEngine;
import dev.jalrevan.ship.HostileSkiesZoneEngine;
import dev.jalrevan.ship.OrphanGlueCleaner;
import dev.jalrevan.ship.ShipBearingAutoGlue;
import dev.jalrevan.ship.ShipDeploymentListener;
import dev.jalrevan.ship.ShipExpeditionManager;
import dev.jalrevan.ship.ShipInstanceRegistry;
import dev.jalrevan.ship.ShipProtectionAntiDupeListener;
import dev.jalrevan.ship.ShipRecallCommand;
import dev.jalrevan.ship.ShipSchematicConverter;
import dev.jalrevan.ship.ShipSchematicScanner;
import dev.jalrevan.ship.ShipbreakerEncounterEngine;
import dev.jalrevan.ship.ShipyardToolSecurityListener;
import dev.jalrevan.ship.StarterShipManager;
import dev.jalrevan.ship.ZephyrBehaviorEngine;
import dev.jalrevan.shipyard.ShipyardKioskMenu;
import dev.jalrevan.trade.TradeCommands;
import dev.jalrevan.trade.TradeManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The annotation value must equal the mod id in the mod metadata for the loader to construct this
 * class, so it reuses the MODID constant instead of repeating the string.
 */
@Mod(JalreVanMod.MODID)
public class JalreVanMod {
    /**
     * The mod id is used for the annotation and the logger name, so changing it here changes both
     * together.
     */
    public static final String MODID = "jalrevan";
    /**
     * Shared logger named after the mod id, so its lines carry that name in the log output.
     */
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    /**
     * The loader calls this once at mod construction and passes in the mod-specific event bus as
     * bus. NeoForge.EVENT_BUS carries game events such as server start, player actions and
     * commands, while bus carries mod lifecycle events such as payload and renderer registration.
     * Anything that must react to game events is registered on the former.
     */
    public JalreVanMod(IEventBus bus, ModContainer container) {
        LOGGER.info("[Pirates of Heaven Core] Initializing official MMO engine...");
        // Registering this instance is what hooks up onServerStarting below; without this line
        // none of the saved data loads and the game rules stay unchanged.
        NeoForge.EVENT_BUS.register(this);
        // Each call builds a new listener object and registers it, which binds its non-static
        // @SubscribeEvent methods. Listeners of equal priority for the same event run in the order
        // they are registered, so moving a line can change which system sees an event first.
        // Nothing keeps a reference to these objects except the bus.
        NeoForge.EVENT_BUS.register(new SoulboundSecurityListener());
        NeoForge.EVENT_BUS.register(new ContainerSecurityListener());
        NeoForge.EVENT_BUS.register(new CaptainOwnershipListener());
        NeoForge.EVENT_BUS.register(new FactionShipSecurityListener());
        NeoForge.EVENT_BUS.register(new ShipDeploymentListener());
        NeoForge.EVENT_BUS.register(new SanctuaryFlightManager());
        NeoForge.EVENT_BUS.register(new SanctuaryProtectionListener());
        NeoForge.EVENT_BUS.register(new SanctuaryBarrierListener());
        NeoForge.EVENT_BUS.register(new SanctuaryProjectileDefenseListener());
        NeoForge.EVENT_BUS.register(new IslandCommandHandler());
        NeoForge.EVENT_BUS.register(new AsyncIslandPaster());
        NeoForge.EVENT_BUS.register(new SchematicCommands());
        NeoForge.EVENT_BUS.register(new IslandTeleportListener());
        NeoForge.EVENT_BUS.register(new AbyssVoidReaperListener());
        NeoForge.EVENT_BUS.register(new ShipExpeditionManager());
        NeoForge.EVENT_BUS.register(new ShipRecallCommand());
        NeoForge.EVENT_BUS.register(new LobbySafetyListener());
        NeoForge.EVENT_BUS.register(new AdminFlyCommand());
        NeoForge.EVENT_BUS.register(new CelestialHearthstoneListener());
        NeoForge.EVENT_BUS.register(new StarterShipManager());
        NeoForge.EVENT_BUS.register(new DynamicWorldBorderManager());
        NeoForge.EVENT_BUS.register(new AntiCreativeGuardListener());
        NeoForge.EVENT_BUS.register(new OrphanGlueCleaner());
        NeoForge.EVENT_BUS.register(new ResidualCompassCleaner());
        NeoForge.EVENT_BUS.register(new ShipProtectionAntiDupeListener());
        NeoForge.EVENT_BUS.register(new ShipyardToolSecurityListener());
        NeoForge.EVENT_BUS.register(new FactionNametagTeams());
        NeoForge.EVENT_BUS.register(new KissInteractionListener());
        NeoForge.EVENT_BUS.register(new PartyDisconnectCleaner());
        NeoForge.EVENT_BUS.register(new CaptainLicenseProgression());
        NeoForge.EVENT_BUS.register(new PioneerFoundersRegistry());
        NeoForge.EVENT_BUS.register(new CreatorProgramManager());
        NeoForge.EVENT_BUS.register(new ZoneTeleportCommand());
        NeoForge.EVENT_BUS.register(new CenterOrePopulator());
        NeoForge.EVENT_BUS.register(new SanctuaryPigeonEcosystem());
        NeoForge.EVENT_BUS.register(new ElytraPropulsionSecurityListener());
        NeoForge.EVENT_BUS.register(new JungleMonkeysEcosystem());
        NeoForge.EVENT_BUS.register(new MigrationVaultEngine());
        NeoForge.EVENT_BUS.register(new CelestialSkyBeastsListener());
        NeoForge.EVENT_BUS.register(new CloudSharkLaserEngine());
        NeoForge.EVENT_BUS.register(new DynamicIslandFaunaEngine());
        NeoForge.EVENT_BUS.register(new ShipBearingAutoGlue());
        NeoForge.EVENT_BUS.register(new ShipbreakerEncounterEngine());
        NeoForge.EVENT_BUS.register(new IslandLootAndGuardians());
        NeoForge.EVENT_BUS.register(new RadialOreVeinEngine());
        NeoForge.EVENT_BUS.register(new ShipInstanceRegistry());
        NeoForge.EVENT_BUS.register(new CelestialVisualAmbienceEngine());
        NeoForge.EVENT_BUS.register(new HostileSkiesZoneEngine());
        NeoForge.EVENT_BUS.register(new GraveLifecycleSync());
        NeoForge.EVENT_BUS.register(new CelestialThreatSpawner());
        NeoForge.EVENT_BUS.register(new ZephyrBehaviorEngine());
        NeoForge.EVENT_BUS.register(new CorsairMothEngine());
        NeoForge.EVENT_BUS.register(new CelestialUniqueBosses());
        NeoForge.EVENT_BUS.register(new CelestialTargetCommand());
        NeoForge.EVENT_BUS.register(new CelestialCannonTargetListener());
        NeoForge.EVENT_BUS.register(new CelestialCrystalSpawns());
        NeoForge.EVENT_BUS.register(new CelestialSkyLootPhysicsListener());
        NeoForge.EVENT_BUS.register(new CurrencyEngine());
        NeoForge.EVENT_BUS.register(new PhysicalCoinPickupListener());
        NeoForge.EVENT_BUS.register(new MarketTradeController());
        NeoForge.EVENT_BUS.register(new PigeonTradeEngine());
        NeoForge.EVENT_BUS.register(new MarketMenuProvider());
        NeoForge.EVENT_BUS.register(new CelestialVillagerPolicy());
        NeoForge.EVENT_BUS.register(new CardboardRescueManager());
        NeoForge.EVENT_BUS.register(new IslandVaultScreen());
        NeoForge.EVENT_BUS.register(new IslandNaturalRegeneration());
        
        NeoForge.EVENT_BUS.register(new TechnologyLevelingEngine());
        NeoForge.EVENT_BUS.register(new TechnologyHudBossBar());
        NeoForge.EVENT_BUS.register(new ContentLockdownEngine());
        NeoForge.EVENT_BUS.register(new ShipSchematicScanner());
        NeoForge.EVENT_BUS.register(new ShipSchematicConverter());
        NeoForge.EVENT_BUS.register(new ShipyardKioskMenu());
        NeoForge.EVENT_BUS.register(new ContainerMovementEngine());
        NeoForge.EVENT_BUS.register(new TerrestrialZoneSpawner());
        NeoForge.EVENT_BUS.register(new MobSpawnFilterListener());
        NeoForge.EVENT_BUS.register(new ShipAndIslandCompassMarkers());
        NeoForge.EVENT_BUS.register(new PlayerResetCommands());
        NeoForge.EVENT_BUS.register(new AccountClaimMigrationCommand());
        NeoForge.EVENT_BUS.register(new AdminDebugBlockListener());
        NeoForge.EVENT_BUS.register(new SanctuaryMenuNetworkSync());
        NeoForge.EVENT_BUS.register(new SanctuaryUICommands());
        NeoForge.EVENT_BUS.register(new TechAndHearthstoneCommands());
        NeoForge.EVENT_BUS.register(new DockNavigationCommands());
        
        // Fleet System
        NeoForge.EVENT_BUS.register(new FleetCrewRegistry());
        // Fleet listeners are registered right after the crew registry and before crew syncing,
        // keeping the fleet group in one contiguous block like the chat, guild and trade groups
        // below.
        NeoForge.EVENT_BUS.register(new FleetTeleportEngine());
        NeoForge.EVENT_BUS.register(new FleetCommands());
        NeoForge.EVENT_BUS.register(new FleetNavigationStationListener());
        NeoForge.EVENT_BUS.register(new CrewServerSync());

        // Chat & Guild Systems
        NeoForge.EVENT_BUS.register(new ChatEventListener());
        NeoForge.EVENT_BUS.register(new ChatCommands());
        NeoForge.EVENT_BUS.register(new GuildCommands());
        NeoForge.EVENT_BUS.register(new GroupGuildXpSharingListener());

        // Trade Systems
        NeoForge.EVENT_BUS.register(new TradeManager());
        NeoForge.EVENT_BUS.register(new TradeCommands());
        
        // Registered outside the client check so that both dedicated servers and clients register
        // the navigation payload types. A payload that one side has not registered cannot be
        // exchanged.
        bus.addListener(NavigationNetwork::registerPayloads);

        // Everything in this block runs only on the physical client, so a dedicated server never
        // loads the renderer, overlay or client-only classes referenced inside it.
        if (FMLEnvironment.dist.isClient()) {
            // The pack-finder listener goes on the mod bus because resource pack discovery is a
            // mod lifecycle event.
            bus.addListener(PlayerExpressionsPackHandler::onAddPackFinders);
            // These two calls run now at construction and again in the client-setup listener
            // below. Work skipped or undone between construction and client setup is therefore
            // applied a second time.
            PlayerExpressionsPackHandler.ensureResourcePackDeployed();
            CardboardCrashNeutralizer.neutralize();
            // Besides the static neutralize() calls, an instance is also registered so that its
            // non-static event handlers receive game events.
            NeoForge.EVENT_BUS.register(new CardboardCrashNeutralizer());
            // The lambda's parameter type, FMLClientSetupEvent, tells addListener which event to
            // subscribe to. It fires once, after construction, during client setup.
            bus.addListener((FMLClientSetupEvent e) -> {
                CardboardCrashNeutralizer.neutralize();
                PlayerExpressionsPackHandler.ensureResourcePackDeployed();
            });
            // Called directly rather than through a bus, so the marker receiver is set up during
            // mod construction.
            ClientMarkerReceiver.init();
            
            // The bundled market code is started only when no mod with the id "celestial_market"
            // is loaded. This keeps two copies from both initializing when the standalone market
            // mod is installed alongside this one.
            if (!net.neoforged.fml.ModList.get().isLoaded("celestial_market")) {
                CelestialMarketMod.init();
            }
            // Any failure here, from an unavailable mods directory to a file-system or permission
            // error, is caught as Throwable and ignored. File housekeeping can therefore never
            // stop mod construction or skip the client registrations that follow.
            try {
                java.nio.file.Path modsDir = net.neoforged.fml.loading.FMLPaths.MODSDIR.get();
                if (modsDir != null) {
                    // Only this exact file name in the mods directory is checked. If it is
                    // present, deleteOnExit schedules its removal when the JVM shuts down, so the
                    // file stays in place, and still loaded if it was, for the rest of this
                    // session. The deletion is scheduled whether or not the ModList check above
                    // found the mod loaded.
                    java.nio.file.Path marketJar = modsDir.resolve("celestial_market-1.0.jar");
                    if (java.nio.file.Files.exists(marketJar)) {
                        marketJar.toFile().deleteOnExit();
                    }
                }
            } catch (Throwable ignored) {}
            // HUD overlay layers must be registered during the mod-bus overlay registration event,
            // so the handler is attached here rather than on the game bus.
            bus.addListener(CrewHudOverlay::onRegisterOverlays);
            // The event class is passed explicitly here, so addListener does not have to infer the
            // event type from the method reference's parameter.
            bus.addListener(EntityRenderersEvent.RegisterRenderers.class, CelestialEndCrystalRenderer::onRegisterRenderers);
            // The tooltip listener is client-only because item tooltips are built on the client,
            // so it is registered inside this block.
            NeoForge.EVENT_BUS.register(new TechnologyTooltipListener());
            // These two pass the Class object instead of an instance, which registers only their
            // static @SubscribeEvent methods. A handler written as non-static in those classes
            // would not be hooked up by this form.
            NeoForge.EVENT_BUS.register(SanctuaryVoxelDomeRenderer.class);
            NeoForge.EVENT_BUS.register(CelestialBeamClientRenderer.class);
        }

        // Reached only if no registration above threw, so seeing this line in the log means
        // construction finished. The names in the message are fixed text and are not built from
        // what was actually registered.
        LOGGER.info("[Pirates of Heaven Core] All systems online (Security, Ships, Domes, Islands, Void, Expeditions, Hearthstone, StarterShip, WorldBorder, AntiCreative, GlueCleaner, Compasses, AntiDupe, ShipyardSecurity, FactionTeams, KissInteraction, PartyDisconnect, CaptainRanks, Pioneers, CreatorProgram, ZoneTeleport, CenterOres, Pigeons, JungleMonkeys, MigrationVault, SkyBeasts, DynamicFauna, BearingAutoGlue, Shipbreaker, IslandLoot, RadialOres, ShipRegistry, Ambience, HostileSkies, Graves, Threats, UniqueBosses, Currency, MarketPricing, MarketTrade, PigeonTrade, MarketMenu, IslandVault, NaturalRegen, TechnologyProgression, TechnologyHUD, ContentLockdown, SchematicScanner, SchematicConverter, ShipyardKiosk, ContainerMovement, TerrestrialPatrols, NavigationMarkers, PlayerReset, AdminDebugBlock, SanctuaryUI, FleetCrewEngine, NativeXaeroNav, ChatChannels, GuildEngine)!");
    }

    /**
     * Fires on the game bus each time a server starts, which also includes every integrated server
     * a client opens for single player. Everything here therefore runs again for each world loaded
     * in one session.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // The island registry gets the running server instance. The other loaders below take no
        // arguments.
        SanctuaryRegistry.reloadIslands(event.getServer());
        // These five loaders read saved state in a fixed order before the builders run. An
        // exception from any one of them propagates out of this handler, so every later step is
        // skipped, including the builders, the game-rule changes and the final log.
        ShipInstanceRegistry.loadFromDisk();
        MarketOrderBook.load();
        CurrencyEngine.loadBalances();
        IslandVaultManager.load();
        GuildManager.load();
        // The lobby and capitals are ensured only after all saved state above has loaded. Judging
        // by the names, these calls check for existing builds and construct missing ones rather
        // than rebuilding each time.
        LobbySanctuaryBuilder.ensureLobbyBuilt(event.getServer());
        CapitalSanctuaryBuilder.ensureCapitalsBuilt(event.getServer());
        net.minecraft.world.level.GameRules gr = event.getServer().getGameRules();
        // Setting the rule to false through set(value, server) stops command results from being
        // echoed to the player who ran the command. It is applied at every server start, so the
        // world's own value for this rule is overwritten each time.
        gr.getRule(net.minecraft.world.level.GameRules.RULE_SENDCOMMANDFEEDBACK).set(false, event.getServer());
        // With this rule off, commands run by operators are no longer broadcast to other operators
        // or written to the server log. Like the rule above, it is reset to false at every start.
        gr.getRule(net.minecraft.world.level.GameRules.RULE_LOGADMINCOMMANDS).set(false, event.getServer());
        // Logged only after all the loads, builds and rule changes above have returned without an
        // exception.
        LOGGER.info("[Pirates of Heaven Core] Sanctuary Island, Ship Instance, Market Order Book, Island Vault, Faction Capitals, and Guilds loaded.");
    }
}
