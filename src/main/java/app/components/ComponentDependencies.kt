package app.components

/**
 * The services that a component hands to its screens and views.
 */
interface ComponentDependencies
