package app.model;

public enum Environment2 {
    DEV,
    HOMOLOG,
    PROD;

    /**
     * Unknown, misspelled or null values all fall back to PROD; matching is case-sensitive.
     */
    public static Environment2 parseOrDefault(String env) {
        try {
            return Environment2.valueOf(env);
        } catch (Exception e) {
            return PROD;
        }
    }
}
