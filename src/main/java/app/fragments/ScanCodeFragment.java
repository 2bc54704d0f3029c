package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.LogUtil;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.SharedPrefsStore;
import com.selbero.azimov.services.AttendeeService;

import app.scan.ScanListener;
import app.scan.ScanResult;

/**
 * Fragment cho phép chúng ta scan cho mã vạch
 */
public class ScanCodeFragment extends DialogFragment implements ScanListener
{
	/**
	 * Created in onViewCreated. Permission results must not arrive before that, because they are
	 * forwarded to this fragment.
	 */
	private Fragment scannerFragment;
	/**
	 * Cleared after the first accepted code. While it is false and a code is stored, later scans
	 * are ignored.
	 */
	private boolean scanEnabled = true;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The stored code is removed on setup, so any code read afterwards comes from this scan.
		super.onViewCreated(view, savedInstanceState);

		// clear any scanner data
		SharedPrefsStore.getDefault().remove("pref_scanner_code");

		// create the scanner fragment
		scannerFragment = Product.getInstance().getScannerProvider().createScanner(this);

		// add the scanner fragment
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(ResourceIds.scannerContainer, scannerFragment);
		transaction.commit();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// An authenticated attendee does not scan. H0 is called right away, the same call made
		// after a successful scan.
		if (AttendeeService.getInstance().isAuthenticated())
		{
			dismiss();
		}
		else
		{
			scanEnabled = true;
		}
	}

	@Override
	public void onScanned(ScanResult result)
	{
		// get the scan value
		String code = result.getCode();
		// Empty codes are dropped without disabling scanning, so the next read is still accepted.
		if (TextUtils.isEmpty(code))
		{
			return;
		}

		// if scanning is disabled and a code is already saved, ignore the scan
		if (!scanEnabled && SharedPrefsStore.getDefault().contains("pref_scanner_code"))
		{
			return;
		}

		LogUtil.logDebug("AttendeeScanCode_F", "scan: " + code);

		// dismiss the fragment, on success
		// dismiss with code
		scanEnabled = false;
		// The flag and the stored code are set before H0, so repeated scan callbacks are ignored.
		SharedPrefsStore.getDefault().putString("pref_scanner_code", code);

		// dismiss
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(LayoutIds.scanCode, container, false);
	}

	// forward these to the internal fragment
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		scannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
