package app.actionstore

/**
 * Keeps the state of a feature's actions on the items (a feature's store marks itself by it).
 */
interface ActionStore
