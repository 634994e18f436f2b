/*
 * The three chat channels a player can send plain chat to, each with a display name, a translation
 * key, a colour for message text and a colour for the prefix.
 */
package dev.jalrevan.chat;

import net.minecraft.ChatFormatting;

public enum ChatChannel {
    /**
     * LOCAL is also the channel ChatManager falls back to when a player has no stored choice or
     * the UUID is null.
     */
    LOCAL("Local", "poh.chat.channel.local", ChatFormatting.WHITE, ChatFormatting.GRAY),
    PARTY("Groupe", "poh.chat.channel.party", ChatFormatting.AQUA, ChatFormatting.DARK_AQUA),
    GUILD("Guilde", "poh.chat.channel.guild", ChatFormatting.GREEN, ChatFormatting.DARK_GREEN);

    private final String displayName;
    private final String translationKey;
    private final ChatFormatting textColor;
    private final ChatFormatting prefixColor;

    /**
     * Enum constructor, so the four values are fixed per constant and cannot change at runtime.
     */
    ChatChannel(String displayName,
                String translationKey,
                ChatFormatting textColor,
                ChatFormatting prefixColor) {
        this.displayName = displayName;
        this.translationKey = translationKey;
        this.textColor = textColor;
        this.prefixColor = prefixColor;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public ChatFormatting getTextColor() {
        return textColor;
    }

    public ChatFormatting getPrefixColor() {
        return prefixColor;
    }
}
