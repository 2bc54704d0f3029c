/*
 * Marker interface that joins the app.components.Component type and adds no members.
 */
package app.airship;

public interface AutomationComponent extends app.components.Component {
}
