package app.components

/**
 * A component that hands out the services of a product module.
 */
interface ComponentProvider : Component
