/*
 * Three link modes, master, independent and slave, as plain constants.
 */
package app.social.types;

public enum LinkMode {
    MASTER,
    INDEPENDENT,
    SLAVE
}
