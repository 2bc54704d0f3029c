/*
 * View contract for the radar screen: loadable display of one RadarTarget.
 */
package venues;

import mvp.LoadableView;

public interface RadarView extends LoadableView<RadarTarget> {
}
