package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.MessageService;

import app.core.ThreadPools;

import app.social.db.HashTagDao;
import app.social.db.SocialMessageDao;
import app.social.types.LinkMode;

import toast.Analytics;
import toast.ToastBuilder;
import toast.ToastBuilder;

import app.util.BackPressHelper;
import app.util.AndroidUtils;
import app.util.HashtagUtil;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.SqlCursorLoader;

import app.permissions.PermissionRequester;

import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.ResourceIds;
import app.res.StringRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Fragment that handles the posting of a message
 */
public class PostMessageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>  {

	/**
	 * Hashtag loader ID
	 */
	private static final int HASHTAG_LOADER_ID = 12333;

	/**
	 * Hashtag loader arg
	 */
	private static final String ARG_HASH_TAG = "arg_hash_tag";

	/**
	 * Camera capture intent request code
	 */
	private static final int CAMERA_CAPTURE_INTENT_REQUEST_CODE = 13242;

	/**
	 * Select photo request code
	 */
	private static final int SELECT_PHOTO = 1223;

	/**
	 * Storage permission request code
	 */
	private static final int STORAGE_PERMISSION_REQUEST_CODE = 7;

	/**
	 * Camera permission request code
	 */
	private static final int CAMERA_PERMISSION_REQUEST_CODE = 8;

	/**
	 * Saved state key for the image path
	 */
	private static final String STATE_IMAGE_PATH = "state_image_path";

	/**
	 * Saved state key for the temporary image path
	 */
	private static final String STATE_TEMP_IMAGE_PATH = "state_temp_image_path";

	/**
	 * The index of the start of the hash tag
	 */
	private int hashTagStart = -1;

	/**
	 * The message
	 */
	private EditText messageInput;

	/**
	 * The list for the auto-completion
	 */
	private ListView suggestionList;

	/**
	 * The layout that holds the suggestions
	 */
	private LinearLayout suggestionsPanel;

	/**
	 * The bitmap 
	 */
	private Bitmap photoBitmap;

	/**
	 * The image path
	 */
	private String imagePath;

	/**
	 * The image that holds the photo
	 */
	private ImageView photoPreview;

	/**
	 * The image that holds the photo removal action
	 */
	private ImageView removePhotoButton;

	/**
	 * The post button
	 */
	private FloatingActionButton postButton;

	/**
	 * The progress bar
	 */
	private ProgressBar progressBar;

	/**
	 * Adapter for the suggestion list
	 */
	private SimpleCursorAdapter suggestionAdapter;

	/**
	 * Temporary image file (used for camera capture)
	 */
	private File tempImageFile;

	/**
	 * Camera permission
	 */
	private PermissionRequester cameraPermission = new PermissionRequester(Manifest.permission.CAMERA);

	/**
	 * Storage permission
	 */
	private PermissionRequester storagePermission = new PermissionRequester(Manifest.permission.WRITE_EXTERNAL_STORAGE);

	/**
	 * Show the photo source dialog (i.e. Select Photo, Take Photo, etc)
	 */
	private void showPhotoSourceDialog() {
		// The order of these items must match the indexes handled in onPhotoSourceChosen: 0 takes
		// a photo, 1 chooses one, 2 cancels.
		String[] items = new String[] {
				getString(StringRes.takePhoto),
				getString(StringRes.choosePhoto),
				getString(StringRes.cancel)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setTitle("Add Photo!");
		builder.setItems(items, this::onPhotoSourceChosen);
		builder.show();
	}

	/**
	 * Submit the post
	 */
	private void submitPost() {
		AndroidUtils.hideFragmentKeyboard(this);
		// get the contents
		String contents = messageInput.getText().toString();

		// Only null or zero-length text is rejected. Whitespace-only text is posted.
		if (TextUtils.isEmpty(contents)) {
			Analytics.forView(messageInput).setMessage(StringRes.errorEmptyMessage).show();
		} else {
			// needs to add the hash tags
			List<String> hashTags = HashtagUtil.extractHashtags(contents);
			// create the message and id
			String id = UUID.randomUUID().toString();
			// Each post gets a new random UUID. imagePath is null when no photo is attached.
			Message2 message = new Message2(id, null,
					AttendeeService.getInstance().getAttendee(),
					new Date(), 0, 0, null,
					null, contents,
					null, null, false, hashTags, true, imagePath);

			// The message is saved locally first, then a sync is scheduled. The screen closes
			// without waiting for either.
			SocialMessageDao.getInstance().saveMessageAndSync(message, true, false);
			// schedule a sync
			MessageService.getInstance().scheduleMessageSync();
			
			// close the message send page
			BackPressHelper.handleBack(getActivity());
		}
	}

	/**
	 * Runs on the disk pool. Decodes the camera file and rewrites it as a JPEG at quality 95 in
	 * the cache directory, named <millis>.jpg. If decoding fails, imagePath becomes null and the
	 * temp file is kept. Once decoding succeeds, the temp file is deleted before writing, so it is
	 * gone even if the write fails.
	 */
	private void saveCapturedPhoto() {
		// decode the image
		photoBitmap = ImageUtil.decodeFileDefaultSize(tempImageFile);
		// handle not found or error
		if (photoBitmap == null) {
			imagePath = null;
			return;
		}

		FileOutputStream outputStream = null;

		try {
			// the path
			File fout = new File(ModelSetup.getCachePath(getContext()), System.currentTimeMillis() + ".jpg");

			// delete the old image
			tempImageFile.delete();
			tempImageFile = null;

			// the image path
			imagePath = fout.getPath();

			// save the file bitmap to the location
			outputStream = new FileOutputStream(fout);
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
			outputStream.flush();
		} catch (IOException e) {
			imagePath = null;
			LogUtil.logDebug("Private_Social_Network_Message_Post_Fragment", "onActivityResult: " + e.getMessage());
		} finally {
			// A failed close is ignored because the data has already been flushed.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e2) { /* ignore */ }
		}
	}

	/**
	 * Uses the gallery file path when one exists. Otherwise it decodes the Uri and saves a copy,
	 * but only with storage permission. Without permission both values stay null, and
	 * updatePhotoUi then shows the load error.
	 */
	private void handlePickedImage(@NonNull Intent data) {
		Uri photoUri = data.getData();
		imagePath = ImageUtil.getGalleryPath(photoUri);

		if (imagePath != null) {
			photoBitmap = ImageUtil.decodeFileDefaultSize(new File(imagePath));
		} else {
			if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				photoBitmap = ImageUtil.decodeUriDefaultSize(photoUri);
				imagePath = ImageUtil.saveBitmapToFile(photoBitmap);
			}
		}
	}

	private void hideSuggestions() {
		suggestionsPanel.setVisibility(View.GONE);
	}

	private void setupSuggestions() {
		// Starts with no cursor. The "_id" column is the one displayed, so that column carries the
		// hashtag text.
		suggestionAdapter = new SimpleCursorAdapter(getSafeContext(),
				                                       LayoutIds.itemHashtagSuggestion, null,
				                                       new String[]{ "_id"},
				                                       new int[]{ ResourceIds.suggestionText});

		suggestionList.setAdapter(suggestionAdapter);
		suggestionList.setOnItemClickListener(this::onSuggestionClicked);
	}

	private void bindClickListeners() {
		// Despite its name, postButton is the add-photo button; posting happens through the menu
		// action.
		postButton.setOnClickListener(this::onAddPhotoClicked);
		removePhotoButton.setOnClickListener(this::onRemovePhotoClicked);
	}

	/**
	 * Add the hashtag watcher (for auto-completion popup and to highlight
	 * the valid hash tags)
	 */
	private void addHashTagWatcher() {
		messageInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			// Rescans the whole text after each edit. It highlights from a '#' up to a space or
			// boundary character. A second '#' inside a tag gets a space inserted before it, so
			// "#a#b" becomes "#a #b". That insert triggers this callback again, and the second
			// pass finds nothing more to change.
			@Override
			public void afterTextChanged(Editable s) {
				// track whether the current character belongs to a hash tag
				boolean hashTag = false;
				int index = 0;
				while (index < s.length()) {
					char ch = s.charAt(index);
					if (ch == '#') {
						if (!hashTag) {
							hashTag = true;
						} else {
							// a second # sign starts a new hash tag
							hashTag = false;
							s.insert(index, " ");
						}
					} else {
						if (ch ==  ' ') {
							if (hashTag) {
								hashTag = false;
							}
						} else {
							// check if we end the hash tag
							if (HashtagUtil.isHashtagBoundary(ch)) {
								hashTag = false;
							}
						}
					}

					// highlight if we are writing a hash tag
					if (hashTag) {
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(requireContext(), ColorResIds.hashtagHighlight));
						s.setSpan(colorSpan, index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					index++;
				}
			}

			// Walks back from the edit position to the nearest '#', stopping at a boundary.
			// hashTagStart ends up just after the '#', or 0 when no tag was found, or -1 for empty
			// text. For example, in "#con", typing gives hashTagStart 1 and the filter "con".
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// check if random writing inside a hashtag
				int index = start < s.length() ? start : (s.length() - 1);
				while (index >= 0) {
					// the character
					char ch = s.charAt(index);
					if (ch == '#') {
						break;
					}

					// check if a boundary character was reached
					if (HashtagUtil.isHashtagBoundary(ch)) {
						index = -1;
						break;
					}

					index--;
				}
				index++;

				// set the #start
				if (index < s.length()) {
					hashTagStart = index;
				} else {
					hashTagStart = -1;
				}

				// check if we got some hashtag
				int end = s.length();
				// A value of 0 means no tag, because a tag's text always starts after a '#'.
				if (hashTagStart > 0) {
					int position = hashTagStart;

					while (++position < s.length()) {
						if (HashtagUtil.isHashtagBoundary(s.charAt(position))) {
							end = position;
							break;
						}
					}

					// extract the text
					String text = "" + s.subSequence(hashTagStart, end);
					suggestionsPanel.setVisibility(View.VISIBLE);
					loadSuggestions(text);
				} else {
					// no new hashtag, hide the list
					suggestionList.setVisibility(View.GONE);
					hideSuggestions();
				}
			}
		});
	}

	/**
	 * Called when a photo source is chosen (Camera, Library)
	 *
	 * @param dialogInterface the dialog interface
	 * @param which the index of the selected view
	 */
	private void onPhotoSourceChosen(DialogInterface dialogInterface, int which) {
		// The cases follow the order of the items array in showPhotoSourceDialog.
		switch (which) {
			case 0: {
				// check if we have permission for the camera
				if (cameraPermission.allGranted()) {
					launchCamera();
				} else {
					// On grant, onRequestPermissionsResult launches the camera using this request
					// code.
					cameraPermission.requestWithMessageRes(StringRes.cameraPermissionRationale, this, CAMERA_PERMISSION_REQUEST_CODE);
				}
				break;
			}
			case 1:
				if (storagePermission.allGranted()) {
					ImageUtil.openImagePicker(this, SELECT_PHOTO);
				} else {
					storagePermission.requestWithMessageRes(StringRes.storagePermissionRationale, this, STORAGE_PERMISSION_REQUEST_CODE);
				}
				break;
			case 2:
				dialogInterface.dismiss();
				break;
		}
	}

	/**
	 * Called when a suggestion is clicked
	 *
	 * @param adapterView the adapter view
	 * @param view the view
	 * @param i the index
	 * @param l the row id
	 */
	private void onSuggestionClicked(AdapterView<?> adapterView, View view, int i, long l) {
		// get the entry
		Cursor cursor = (Cursor)adapterView.getItemAtPosition(i);
		// Reads the first cursor column. Everything up to and including the '#' is kept and the
		// chosen tag is appended; this depends on hashTagStart from the latest onTextChanged.
		String text = cursor.getString(0);
		// edit the text
		String hash = messageInput.getText().toString().substring(0, hashTagStart) + text;
		messageInput.setText(hash);
		messageInput.setSelection(hash.length());
		//
		suggestionList.setVisibility(View.GONE);
	}

	/**
	 * Called when the add photo is clicked
	 *
	 * @param view the view
	 */
	private void onAddPhotoClicked(View view) {
		showPhotoSourceDialog();
	}

	/**
	 * Called when the remove photo is clicked
	 *
	 * @param view the view
	 */
	private void onRemovePhotoClicked(View view) {
		clearPhoto();
	}

	private void updatePhotoUi(boolean fromSource) {
		FragmentActivity activity = getActivity();
		// This runs after background work, by which time the fragment may be detached.
		if (activity == null || !isAdded()) {
			return;
		}

		// The progress bar is hidden for every result, including results that are not photo
		// requests.
		progressBar.setVisibility(View.GONE);
		if (fromSource) {
			// A photo result with no path clears the photo and shows an error. The toast builder
			// may be null.
			if (!AndroidUtils.hasText(imagePath)) {
				clearPhoto();
				// check if we can show the error
				ToastBuilder b = Analytics.builder(activity);
				if (b != null) {
					b.setMessage(StringRes.errorLoadingImage).show();
				}
			} else {
				refreshPhotoView();
				if (photoBitmap != null) {
					hideSuggestions();
				}
			}
		}
	}

	/**
	 * Handle the result of an activity
	 *
	 * @param requestCode request code
	 * @param data optional data
	 * @param resultCode the result code
	 */
	private void handleActivityResult(int requestCode, Intent data, int resultCode) {
		boolean fromSource = false;

		// A picker result counts whenever data is present. A camera result also needs RESULT_OK.
		if (requestCode == SELECT_PHOTO && data != null) {
			fromSource = true;
			handlePickedImage(data);
		} else if (requestCode == CAMERA_CAPTURE_INTENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			fromSource = true;
			saveCapturedPhoto();
		}

		boolean finalFromSource = fromSource;
		// The work above runs on the disk pool; the UI update moves to the main thread.
		AndroidUtils.runOnMainThread(() -> updatePhotoUi(finalFromSource));
	}

	private void showPhoto(Bitmap bitmap) {
		photoBitmap = bitmap;
		refreshPhotoView();
	}

	private void loadPhotoFromFile(File file) {
		// decode the file
		Bitmap bitmap = ImageUtil.decodeFileDefaultSize(file);

		// Decoding happens on the calling disk thread; the bitmap is shown on the main thread.
		AndroidUtils.runOnMainThread(() -> showPhoto(bitmap));
	}

	/**
	 * Launch the camera
	 */
	private void launchCamera() {
		ImageUtil.CameraIntentResult result = ImageUtil.createCameraIntent(requireContext(), getString(StringRes.cameraCaptureLabel));

		// The intent and the file are both required. The file is kept so saveCapturedPhoto can
		// read the capture, and it is saved in instance state.
		if (result.intent != null && result.file != null) {
			tempImageFile = result.file;
			startActivityForResult(result.intent, CAMERA_CAPTURE_INTENT_REQUEST_CODE);
		} else {
			Analytics.forView(postButton).setMessage(result.errorMessage).setDuration(ToastBuilder.ToastDuration.LONG).setAction(StringRes.dismiss, null).show();
		}
	}

	private void clearPhoto() {
		if (photoPreview != null) {
			photoPreview.setImageDrawable(null);
		}
		if (removePhotoButton != null) {
			removePhotoButton.setVisibility(View.GONE);
		}
		photoBitmap = null;

		// Only references are cleared; no file is deleted here.
		tempImageFile = null;
		imagePath = null;
	}

	private void restoreState(@Nullable Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}

		// restore the image path
		imagePath = savedInstanceState.getString(STATE_IMAGE_PATH);

		// restore temp image file
		String temp = savedInstanceState.getString(STATE_TEMP_IMAGE_PATH);
		// An empty or missing value means no capture was pending.
		if (!TextUtils.isEmpty(temp)) {
			tempImageFile = new File(temp);
		}

		// decode the image
		if (AndroidUtils.hasText(imagePath)) {
			File file = new File(imagePath);
			// Decoded off the main thread. Views already exist from onViewCreated, so showPhoto
			// can update them.
			ThreadPools.getDiskPool().executeRunnable(() -> loadPhotoFromFile(file));
		}
	}

	private void refreshPhotoView() {
		if (photoBitmap != null) {
			removePhotoButton.setVisibility(View.VISIBLE);
			photoPreview.setImageBitmap(photoBitmap);
		}
	}

	/**
	 * Load the suggestions
	 *
	 * @param text the filter/text for the suggestions
	 */
	private void loadSuggestions(CharSequence text) {
		// An empty filter hides the list without starting the loader.
		if (TextUtils.isEmpty(text)) {
			suggestionList.setVisibility(View.GONE);
		} else {
			suggestionList.setVisibility(View.VISIBLE);
			//
			Bundle arg = new Bundle();
			arg.putString(ARG_HASH_TAG, "" + text);
			// go
			LoaderManager.getInstance(this).restartLoader(HASHTAG_LOADER_ID, arg, this);
		}
	}

	@Override
	public LinkMode getLinkMode() {
		return LinkMode.SLAVE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (suggestionAdapter != null) {
			suggestionAdapter.swapCursor(null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null tag falls out of the switch, so every path returns a loader and never null.
		switch (id) {
			case HASHTAG_LOADER_ID:
				String hashTag = args.getString(ARG_HASH_TAG);
				if (hashTag != null) {
					return new HashTagDao().getHashTagSuggestions(hashTag);
				}
		}

		// not found
		return SqlCursorLoader.createEmpty(requireContext());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only hashtag loader results reach the adapter.
		switch (loader.getId()) {
			case HASHTAG_LOADER_ID:
				suggestionAdapter.swapCursor(data);
				break;
		}
	}

  	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
		}

		// Order: restore state, then the text watcher, then click listeners, then the suggestion
		// adapter.
		restoreState(savedInstanceState);
		addHashTagWatcher();
		bindClickListeners();
		setupSuggestions();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Shown for every result, including cancels; updatePhotoUi hides it again.
		progressBar.setVisibility(View.VISIBLE);
		// execute on thread
		ThreadPools
				.getDiskPool()
				.executeRunnable(() -> handleActivityResult(requestCode, data, resultCode));
		//
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
		menu.clear();
		// Cleared first so only this screen's post menu remains.
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(MenuIds.postMessage, menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.fragmentPostMessage, container, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// submit post
		int itemId = item.getItemId();
		if (itemId == ResourceIds.actionPost) {
			submitPost();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Request codes 8 and 7 match the ones passed in onPhotoSourceChosen.
		if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
			if (cameraPermission.allResultsGranted(grantResults)) {
				launchCamera();
			} else {
				cameraPermission.showDeniedForResults(grantResults, getActivity());
			}
		} else if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
			if (storagePermission.allResultsGranted(grantResults)) {
				ImageUtil.openImagePicker(this, SELECT_PHOTO);
			} else {
				storagePermission.showDeniedForResults(grantResults, getActivity());
			}
		}
	}

 	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// store the current photo bitmap path to restore if needed
		outState.putString(STATE_IMAGE_PATH, imagePath);
		// The temp path is saved only while a camera capture is pending.
		if (tempImageFile != null) {
			outState.putString(STATE_TEMP_IMAGE_PATH, tempImageFile.getPath());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// the message view
		messageInput = view.findViewById(ResourceIds.messageInput);
		photoPreview = view.findViewById(ResourceIds.photoPreview);
		postButton = view.findViewById(ResourceIds.addPhotoButton);
		suggestionList = view.findViewById(ResourceIds.suggestionList);
		removePhotoButton = view.findViewById(ResourceIds.removePhotoButton);
		suggestionsPanel = view.findViewById(ResourceIds.suggestionsPanel);
		progressBar = view.findViewById(ResourceIds.progressBar);

		// style button
		Integer color = Theme.ColorBuilder.of(getContext()).setDefaultResource(ColorResIds.postButtonBackground).resolveColorOrDefault();
		Integer rippleColor = Theme.ColorBuilder.of(getContext()).setDefaultResource(ColorResIds.postButtonRipple).resolveColorOrDefault();
		// Both colors must resolve; otherwise the button keeps its layout styling.
		if (color != null && rippleColor != null) {
			postButton.setBackgroundTintList(ColorStateList.valueOf(color));
			postButton.setRippleColor(rippleColor);
		}
	}
}
