/*
 * Groups each section's display names across languages and turns any of them into one stable
 * analytics slug.
 */
package app.model;

import java.util.Arrays;
import java.util.List;

public enum SectionType {
    HIGHLIGHTS(Arrays.asList("highlights", "Destaques")),
    EDUCATION(Arrays.asList("Education", "Educação")),
    GAMES_ENTERTAINMENT(Arrays.asList("Games and entertainment", "Jogos e entretenimento", "Juegos y entretenimiento")),
    READING(Arrays.asList("Reading", "Leitura")),
    SOCIAL_AND_COMMUNICATION(Arrays.asList("Social and communication", "Social e comunicação")),
    TOOLS(Arrays.asList("Tools", "Utilitários", "Herramientas")),
    SETTINGS(Arrays.asList("Settings", "Configurações", "Configuraciones"));

    private List<String> aliases;

    SectionType(List<String> aliases) {
        this.aliases = aliases;
    }

    /**
     * A name matching any alias gives the first alias lowercased with spaces turned into
     * underscores. For example, "Jogos e entretenimento" gives "games_and_entertainment". An
     * unmatched name is slugged as it is: "My Apps" gives "my_apps".
     */
    public static String toSlug(String sectionName) {
        for (SectionType section : SectionType.values()) {
            if (section.getAliases().contains(sectionName)) {
                return section.aliases.get(0).replace(" ", "_").toLowerCase();
            }
        }
        return sectionName.replace(" ", "_").toLowerCase();
    }

    public List<String> getAliases() {
        return aliases;
    }
}
