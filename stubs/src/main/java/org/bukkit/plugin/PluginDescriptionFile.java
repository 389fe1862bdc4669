// Stand-in for the Paper server API: only what OnePVP calls. Not the real server.
package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

/** What a plugin's plugin.yml says about it. */
public final class PluginDescriptionFile {

    private final Map<String, Object> yml;

    public PluginDescriptionFile(Map<String, Object> yml) {
        this.yml = yml;
    }

    public String getName() { return String.valueOf(yml.get("name")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public String getMain() { return String.valueOf(yml.get("main")); }

    @SuppressWarnings("unchecked")
    public List<String> getAuthors() { return (List<String>) yml.getOrDefault("authors", List.of()); }

    /** Command name to its options (aliases, description, usage). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
    }

    /** Permission name to its options (default, description). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        return (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
    }
}
