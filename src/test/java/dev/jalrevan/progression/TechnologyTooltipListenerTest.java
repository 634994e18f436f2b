package dev.jalrevan.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;

class TechnologyTooltipListenerTest {

    @Test
    void tooltipJudgesTheLevelTheServerSent() {
        Launcher host = TestHost.start("--client");
        host.join("Alice");
        host.tick(20);
        host.handle("/tech");
        // The first icon of the level 2 card: the Clutch, needing level 2.
        assertEquals("> 🔒 Locked (Required: 2 / Actuel : 1)", tooltip(host).get(3));

        host.handle("xp 300");
        host.tick(100); // tech level 2, then the zone status carries it to the client

        assertEquals(List.of("> Clutch", "> -----------------------------", "> ⚙ Technologie MMO : Clutch",
                "> ✔ Unlocked (Required Level: 2)", "> -----------------------------", "> ✔ Unlocked at Level 2"), tooltip(host));
    }

    private static List<String> tooltip(Launcher host) {
        return host.printScreen(150, 208).stream().filter(l -> l.startsWith("> ")).toList();
    }
}
