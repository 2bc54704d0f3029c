/*
 * Picks the search results page for a Nav whose path is "/search_results", based on its search
 * type: "e" gives events, "v" venues, "et" event types and "a" attendees. Any other path or type
 * returns null.
 */
package app.search2;

import app.events2.Nav;
import com.selbero.azimov.services.AttendeeService;

public class SearchFragmentFactory implements SearchFragmentProvider {

    @Override
    public SearchFragmentContract createSearchFragment(Nav frag) {

        String path = frag.getPath();
        if ("/search_results".equals(path)) {

            String type = frag.getSearchType();
            switch (type) {
                case "e":
                    return new EventSearchFragment();
                case "v":
                    return new VenueSearchFragment();
                case "et":
                    return new EntitySearchFragment();
                // Attendee search needs both a valid session and an enabled attendee list.
                // Otherwise the break exits the switch and the method returns null.
                case "a":
                    final AttendeeService as = AttendeeService.getInstance();
                    if (as.isSessionValid() && as.isAttendeeListEnabled()) {
                        return new AttendeeSearchFragment();
                    } else {
                        break;
                    }
            }
        }

        return null;
    }
}
