// Stand-in for Minecraft 1.20.1's PackType (not the game): client assets or server data.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES("assets");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String directory() {
        return directory;
    }
}
