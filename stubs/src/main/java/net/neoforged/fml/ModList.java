// Stand-in for FML's ModList: the ids of the mods whose META-INF/neoforge.mods.toml is on the class path, plus host-added ones.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ModList {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static ModList instance;
    private final Set<String> mods = new LinkedHashSet<>();

    private ModList() {
        mods.add("minecraft");
        mods.add("neoforge");
        try {
            Enumeration<URL> tomls = ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                try (InputStream in = tomls.nextElement().openStream()) {
                    // Only the [[mods]] tables declare mods; [[dependencies.x]] tables name other mods.
                    boolean inMods = false;
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                        String t = line.trim();
                        if (t.startsWith("[")) inMods = t.equals("[[mods]]");
                        Matcher m = MOD_ID.matcher(line);
                        if (inMods && m.find()) mods.add(m.group(1));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read mods.toml files", e);
        }
    }

    public static synchronized ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    public boolean isLoaded(String modId) { return mods.contains(modId); }

    // Host: a stood-in mod (sable, pocketspheres, create) counts as loaded.
    public void addMod(String modId) { mods.add(modId); }

}
