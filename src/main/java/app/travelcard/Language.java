/*
 * Lists seven languages; their ordinals follow the order in which they are declared.
 */
package app.travelcard;

public enum Language {
    ENGLISH,
    DANISH,
    NORWEGIAN,
    FRENCH,
    GERMAN,
    DUTCH,
    SWEDISH
}
