/*
 * Enumerates two content kinds, messages and polls, as plain constants.
 */
package app.social.types;

public enum ContentKind {
    messages,
    polls
}
