/*
 * Single method mapping a Nav to a search page; SearchFragmentFactory implements it.
 */
package app.search2;

import app.events2.Nav;

public interface SearchFragmentProvider {

    SearchFragmentContract createSearchFragment(Nav frag);
}
