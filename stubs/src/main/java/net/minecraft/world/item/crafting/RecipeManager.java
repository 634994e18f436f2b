// Stand-in for Minecraft's RecipeManager: the server's loaded recipes, which can be replaced.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RecipeManager {
    private List<RecipeHolder<?>> recipes = new ArrayList<>();

    public Collection<RecipeHolder<?>> getRecipes() { return Collections.unmodifiableList(recipes); }

    public void replaceRecipes(Iterable<RecipeHolder<?>> newRecipes) {
        List<RecipeHolder<?>> list = new ArrayList<>();
        newRecipes.forEach(list::add);
        recipes = list;
    }
}
