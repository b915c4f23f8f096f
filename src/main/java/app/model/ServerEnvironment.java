/*
 * Server environments, parsed from text with PROD as the fallback.
 */
package app.model;

public enum ServerEnvironment {
    DEV,
    HOMOLOG,
    PROD;

    /**
     * valueOf is case-sensitive and throws on an unknown name or null. Both are caught, so "dev"
     * also gives PROD.
     */
    public static ServerEnvironment parseOrDefault(String env) {
        try {
            return ServerEnvironment.valueOf(env);
        } catch (Exception e) {
            return PROD;
        }
    }
}
