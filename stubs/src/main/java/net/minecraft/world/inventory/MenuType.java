// Stand-in for Minecraft's MenuType: the kind of a menu; the generic chest kinds carry their row count.
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x1 = new MenuType<>("generic_9x1", 1);
    public static final MenuType<ChestMenu> GENERIC_9x2 = new MenuType<>("generic_9x2", 2);
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>("generic_9x3", 3);
    public static final MenuType<ChestMenu> GENERIC_9x4 = new MenuType<>("generic_9x4", 4);
    public static final MenuType<ChestMenu> GENERIC_9x5 = new MenuType<>("generic_9x5", 5);
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("generic_9x6", 6);
    public static final MenuType<InventoryMenu> INVENTORY = new MenuType<>("inventory", 0);

    private final String name;
    private final int rows;

    private MenuType(String name, int rows) {
        this.name = name;
        this.rows = rows;
    }

    /**
     * Only this stub has rows(); Minecraft's MenuType has no row count and builds its menus
     * through a supplier.
     */
    public int rows() { return rows; }
    @Override public String toString() { return "minecraft:" + name; }
}
