package app.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.services.AttendeeService;

/**
 * Worker fragment that logs the attendee out when it is created.
 *
 */
public class SessionFragment extends Fragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final AttendeeService attendeeService = AttendeeService.getInstance();
    // Runs on every onCreate, including when the fragment is recreated.
    attendeeService.performLogout();
  }

}
