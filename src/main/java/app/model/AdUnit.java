/*
 * Maps a section name, matched exactly and case-sensitively against each constant's name list, to
 * an ad unit id.
 */
package app.model;

import java.util.Arrays;
import java.util.List;

public enum AdUnit {
    HIGHLIGHTS(Arrays.asList("highlights", "destaques"), "YOUR_HIGHLIGHTS_AD_UNIT_ID"),
    EDUCATION(Arrays.asList("Education", "Educação"), "YOUR_EDUCATION_AD_UNIT_ID"),
    GAMES_ENTERTAINMENT(Arrays.asList("Games and entertainment", "Jogos e entretenimento"), "YOUR_GAMES_ENTERTAINMENT_AD_UNIT_ID"),
    READING(Arrays.asList("Reading", "Leitura"), "YOUR_READING_AD_UNIT_ID"),
    SOCIAL_AND_COMMUNICATION(Arrays.asList("Social and communication", "Social e comunicação", ""), "YOUR_SOCIAL_AND_COMMUNICATION_AD_UNIT_ID"),
    TOOLS(Arrays.asList("Tools", "Utilitários"), "YOUR_TOOLS_AD_UNIT_ID"),
    DEFAULT(Arrays.asList("", ""), "YOUR_DEFAULT_AD_UNIT_ID");

    private List<String> names;
    private String adUnitId;

    AdUnit(List<String> names, String adUnitId) {
        this.names = names;
        this.adUnitId = adUnitId;
    }

    /**
     * A null or empty name returns DEFAULT's id before any search. Otherwise the first constant in
     * declaration order whose list holds the name wins. For example, "Leitura" gives READING's id,
     * and any unmatched name gives DEFAULT's.
     */
    public static String findAdUnit(String sectionName) {
        if (sectionName == null || sectionName.isEmpty()) {
            return DEFAULT.adUnitId;
        }
        for (AdUnit section : AdUnit.values()) {
            if (section.names.contains(sectionName)) {
                return section.adUnitId;
            }
        }
        return DEFAULT.adUnitId;
    }
}
