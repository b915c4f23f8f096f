/*
 * Two-letter language codes; ENGLISH's "en" is CacheManager's fallback asset folder.
 */
package app.support;

public enum Language {
  ENGLISH("en"),
  PORTUGUESE("pt"),
  SPANISH("es");

  String code;

  Language(String code) {
    this.code = code;
  }

  public String getCode() {
    return this.code;
  }
}
