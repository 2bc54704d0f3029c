package app.ui.adapters;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.ContentItem;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.DetailsDisplay.DisplayStyleType;
import com.selbero.azimov.model.DetailsDisplay.Styleable;
import com.selbero.azimov.model.DocumentInfo;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Theme.DrawableBuilder;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.view.AzimovTextView2;
import com.selbero.azimov.view.FeedbackViewGroup;

import app.util.ApiSupport;
import app.util.AndroidUtils;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.ViewUtil;

import game.ActionType;
import game.GameManager;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.StringRes;
import res.VenueCategoryObject;
import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;

/**
 * Cursor-backed row whose actionType picks the layout, the binding and the click behaviour; the
 * edit flag switches description and plain rows to editable layouts.
 */
public class DetailRowItem extends BaseRowAdapter {

	private final DetailsDisplay.Styleable actionType;
	private final boolean showType;
	private DataObject itemModel;
	private int layoutType;
	protected boolean editing;
	private boolean thumbRight;
	protected JSONObject itemConfig;

	protected TextView textView;
	private RadioGroup radioGroup;

	/**
	 * Only rows of these types stay clickable; applyClickability sets any other type to
	 * non-clickable.
	 */
	private DetailsDisplay.Styleable[] supportedActions = new Styleable[]{
			DisplayStyleType.ACTION_EMAIL,
			DisplayStyleType.ACTION_PHONE,
			DisplayStyleType.VIDEO,
			DisplayStyleType.GOOGLE_PLAY,
			DisplayStyleType.DEEP_LINK,
			DisplayStyleType.DEEP_LINK_FIX,
			DisplayStyleType.ACTION_WEB,
			DisplayStyleType.ACTION_TWITTER,
			DisplayStyleType.LINK_REPLACE,
			DisplayStyleType.ACTION_FACEBOOK,
			DisplayStyleType.ACTION_LINKEDIN,
			DisplayStyleType.OPEN_EXTERNAL_ANDROID
	};

	public DetailRowItem(final FragmentActivity activity,
									 final Cursor c,
									 final String extra,
									 final DetailsDisplay.Styleable actionType,
									 final boolean showType,
									 final String contentType,
									 final JSONObject config,
									 final DataObject model) {
		super(activity, c, null);
		this.actionType = actionType;
		this.showType = showType;

		this.activity = activity;
		this.itemConfig = config;
		this.itemModel = model;

		if (config != null) {
			// Without a config the thumbnail stays on the default side.
			thumbRight = config.optBoolean("thumb_right", false);
		}

		// Must run before the first row is created, since getLayoutId only returns this cached
		// value.
		updateLayoutType();
	}

	@Override
	protected boolean isDetailsEnabled() {
		return this.editing;
	}

	protected void applyClickability(View v) {
		for(Styleable s : this.supportedActions) {
			// Types are matched by identity, not equals.
			if(s == this.actionType) {
				return;
			}
		}

		// unsupported actions are not clickable
		v.setClickable(false);
	}

	public void enableEditing() {
		// refresh layout type
		this.editing = true;
		updateLayoutType();
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		super.bindView(view, context, cursor);
		// Columns are read by position, so the query must supply text, title, subtitle, uri, image
		// url, content type and id as columns 1 to 7.
		final String text = cursor.getString(1);
		final String title = cursor.getString(2);
		final String subtitle = cursor.getString(3);
		final String uri = cursor.getString(4);
		final String imageUrl = cursor.getString(5);
		final String contentType = cursor.getString(6);
		final long id = cursor.getLong(7);

		if (this.actionType.equals(DetailsDisplay.DisplayStyleType.DESCRIPTION_SHOW_MORE)) {

			if (TextUtils.isEmpty(text) && !this.editing) {
				// hide this row if not showing any text
				final View container = getViewHolder(view).findView(ResourceIds.rowContainer);
				if (container != null) {
					// Zero height hides an empty description while keeping its position in the
					// list.
					container.getLayoutParams().height = 0;
				}
			} else {
				final View container = getViewHolder(view).findView(ResourceIds.rowContainer);
				if (container != null) {
					container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				final TextView t = view.findViewById(ResourceIds.descriptionText);

				// in editing mode the text is not bound as expandable so it stays editable
				if (this.editing) {
					// Kept so getTextView can read back what the user typed.
					this.textView = t;
					t.setText(text);
				} else {
					ViewUtil.bindExpandableText(view, text, AppConfig.descriptionCollapsedLines(), getModel());

					t.setTextColor(ContextCompat.getColor(context, ColorResIds.descriptionTextColor));

					final Drawable bg = Theme.getDrawableResource(context, DrawableResIds.descriptionBackground);
					ResourceUtils.setBackground(this.getRowContainer(view), bg);
				}
			}

		} else if (this.actionType.equals(DisplayStyleType.DOCUMENTS)) {
			bindDocument(view, text, id);

		} else if (this.actionType.equals(DisplayStyleType.FEEDBACK)) {
			bindFeedback(view, text);

		} else if (this.actionType.equals(DisplayStyleType.QUESTION)) {
			bindQuestion(view, text);

		} else if (this.actionType.equals(DisplayStyleType.EMBEDDED_WEBSITE)) {
			bindEmbeddedWeb(view, text);

		} else {
			// Fallback order is title column, then config title_txt, then a type-based default
			// title, then raw text. In edit mode the config and default steps are skipped, so the
			// field shows only stored data.
			String displayValue = title;

			// if the displayValue is empty try get the title
			// from the itemConfig
			if (TextUtils.isEmpty(displayValue)) {
				if (this.itemConfig != null && !this.editing) {
					displayValue = this.itemConfig.optString("title_txt");
				}
			}

			// if display value is still empty try and get it from
			// the default title
			if (TextUtils.isEmpty(displayValue) && !this.editing) {
				displayValue = defaultTitle(contentType);
			}

			if (TextUtils.isEmpty(displayValue)) {
				displayValue = text;
			}

			// With nothing to show outside edit mode the views are left as inflated, but
			// clickability is still applied below.
			if (!TextUtils.isEmpty(displayValue) || this.editing) {
				final TextView t1 = view.findViewById(ResourceIds.titleText);
				t1.setText(displayValue);
				this.textView = t1;

				// Done key on the keyboard and plain text input for the edit layout.
				t1.setImeOptions(EditorInfo.IME_ACTION_DONE);
				t1.setRawInputType(InputType.TYPE_CLASS_TEXT);

				final TextView t2 = view.findViewById(ResourceIds.subtitleText);
				String st = subtitle;
				if (TextUtils.isEmpty(st)) {
					if (this.itemConfig != null) {
						st = this.itemConfig.optString("subtitle_txt");
					}
				}

				if (!TextUtils.isEmpty(st)) {
					ViewUtil.setHtmlText(st, t2);
					t2.setVisibility(View.VISIBLE);
				} else {
					t2.setVisibility(View.GONE);
				}


				// Check if the config defines an icon
				final ImageView img = view.findViewById(ResourceIds.iconImage);
				Drawable icon = null;
				if (this.itemConfig != null && this.itemConfig.has("thumb-android")) {
					// A config thumbnail wins over the per-action icon.
					icon = Theme.getDrawable(this.itemConfig.optString("thumb-android"), true);
				}

				// if icon is null get the default icon
				if (icon == null) {
					icon = getActionIcon(context);
				}

				// hide the icon if no action and no image
				if (icon == null && TextUtils.isEmpty(imageUrl)) {
					img.setVisibility(View.GONE);
				} else {
					img.setVisibility(View.VISIBLE);
					// The icon serves as the placeholder for the remote image.
					ImageUtil.ImageRequest.createFromString(img, imageUrl)
							.setPlaceholder(icon)
							.load();
				}

				// if the uri is empty then set the uri to the text
				bindClick(view, !TextUtils.isEmpty(uri) ? uri : text, displayValue);

				// editing support for a text view
				if (this.itemConfig != null && this.editing && this.textView != null) {
					if (this.itemConfig.has("placeholder")) {
						this.textView.setHint(this.itemConfig.optString("placeholder"));
					}

					if (this.itemConfig.has("default_value")) {
						// The default is filled in on focus, not at bind time, so a field left
						// alone stays empty.
						this.textView.setOnFocusChangeListener((v, hasFocus) -> applyDefaultValue(v, hasFocus));
					}
				}

				if (this.showType) {
					final TextView t3 = view.findViewById(ResourceIds.typeLabel);

					DataObject obj = null;
					// Only "e" and "et" get a type label; for other types the label keeps its
					// inflated state.
					switch (contentType) {
						case "e":
							obj = new Event(id);
							break;
						case "et":
							obj = new EventType(id);
							break;
					}

					if (obj != null) {
						t3.setText(obj.name().toUpperCase());
						t3.setVisibility(View.VISIBLE);
					}
				}
			}

			applyClickability(view);
		}
	}


	/**
	 * Returns a single row for the empty document placeholder
	 * when a documents item has no rows
	 */
	@Override
	public int getCount() {
		// One extra row holds the no-document placeholder.
		if(isEmptyDocuments()) {
			return 1;
		}
		return super.getCount();
	}

	/**
	 * Returns the empty document view when a documents item has no rows
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(isEmptyDocuments()) {
			// The placeholder is built fresh on each call; convertView is not reused.
			final View result = newView(context, getCursor(), parent);
			bindEmptyDocument(result);
			return result;
		}
		return super.getView(position, convertView, parent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindEmbeddedWeb(View view, String detailValue) {
		// webview
		WebView w = view.findViewById(ResourceIds.webView);
		// The detail value goes through template replacement and URL resolution before loading.
		w.loadUrl(resolveUrl(detailValue));
		w.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest request) {
				// Returning true keeps every navigation inside this WebView rather than handing it
				// to another app.
				v.loadUrl(request.getUrl().toString());
				return true;
			}
		});

		String userAgent = AppConfig.userAgent();
		if (!TextUtils.isEmpty(userAgent)) {
			w.getSettings().setUserAgentString(userAgent);
		}

		w.getSettings().setJavaScriptEnabled(true);
		w.getSettings().setDomStorageEnabled(true);
		w.getSettings().setLoadWithOverviewMode(true);
		w.getSettings().setUseWideViewPort(AppConfig.useWideViewPort());

		if (ApiSupport.isNetworkAvailable()) {
			w.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			// Offline, cached pages are used even if stale.
			w.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// The "height" config value is in dp; when the key is missing optInt gives 0.
		int height = AndroidUtils.dipToPixels(this.itemConfig != null ? this.itemConfig.optInt("height") : 0);
		view.findViewById(ResourceIds.rowContainer).setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	private void bindFeedback(View view, String detailValue) {
		if (view instanceof FeedbackViewGroup) {
			((FeedbackViewGroup) view).setEvent(itemModel, Integer.valueOf(detailValue));
		}
	}

	/** 
	 * Bind a document that isn't found or isn't detected
	 */
	private void bindEmptyDocument(View view) {
		TextView t1 = view.findViewById(ResourceIds.titleText);
		ViewUtil.setTextResOrHide(t1, StringRes.noDocument, context);

		TextView t2 = view.findViewById(ResourceIds.subtitleText);
		t2.setVisibility(View.GONE);
		
		view.findViewById(ResourceIds.iconImage).setVisibility(View.GONE);
		// Clears any listener left by an earlier bind of this view, so the placeholder does
		// nothing on tap.
		view.setOnClickListener(null);
		view.setClickable(false);
	}

	/**
	 * This is used to check if we have no rows and that we are in a documents
	 * item type
	 */
	private boolean isEmptyDocuments() {
		// Needs a loaded cursor and the config flag; a null cursor shows no placeholder.
		return this.actionType.equals(DetailsDisplay.DisplayStyleType.DOCUMENTS) &&
				getCursor() != null &&
				super.getCount() == 0 &&
				AppConfig.showEmptyDocuments();
	}

	private void bindQuestion(View v, String question) {
		// Kept so getRadioGroup can read the chosen answer.
		radioGroup = (RadioGroup) v.findViewById(ResourceIds.answersGroup);

		try {
			TextView title = v.findViewById(ResourceIds.titleText);
			// getString and getJSONArray throw when a key is missing; the catch below logs it and
			// leaves the row partly built.
			title.setText(itemConfig.getString("title_txt"));
			setDefaultTextColor(title, context);

			JSONArray answers = itemConfig.getJSONArray("answers");
			boolean hasPreselectedValue = !TextUtils.isEmpty(question);
			int selectedValueIdx = -1;

			if (hasPreselectedValue) {
				// There is no break, so with duplicate answers the last match is checked.
				for (int j = 0; j < answers.length(); j++) {
					if (answers.getString(j).equals(question)) {
						selectedValueIdx = j;
					}
				}
			}

			// Define padding for the RadioButtons
			int pad = AndroidUtils.dipToPixels(10);
			RadioGroup.LayoutParams rLp = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			rLp.setMargins(pad,pad,pad,0);
			this.radioGroup.removeAllViews();

			for (int j = 0; j < answers.length(); j++) {
				String s = answers.getString(j);

				AzimovTextView2 rb = new AzimovTextView2(
						this.useTheme
								? new ContextThemeWrapper(context, VenueCategoryObject.radioButtonTheme)
								: activity);

				ViewUtil.assignUniqueId(rb);
				// The tag maps a button back to its answer position.
				rb.setTag(ResourceIds.answerIndex, j);
				rb.setText(s);
				// Answers can be changed only in edit mode.
				rb.setEnabled(editing);
				setDefaultTextColor(rb,context);
				this.radioGroup.addView(rb, rLp);
				rb.setButtonDrawable(DrawableResIds.radioButton);

				if (hasPreselectedValue && selectedValueIdx >= 0 &&
						selectedValueIdx == j) {
					rb.setChecked(true);
				}
			}

		} catch (JSONException e) {
			LogUtil.logTraceOrError("DataExtensionAdapter",
					"Error while parsing a question JSON options", e);
		}
	}

	private void bindDocument(View view, String detailValue, long id) {
		final DocumentInfo doc = Product.getInstance().createTracker().parseDocument(detailValue);
		
		if (doc == null) {
			bindEmptyDocument(view);
		} else {
			TextView t1 = view.findViewById(ResourceIds.titleText);
			t1.setText(doc.getName());

			String body = doc.getSize();
			if (!TextUtils.isEmpty(body)) {
				TextView t2 = view.findViewById(ResourceIds.subtitleText);
				t2.setText(body);
				t2.setVisibility(View.VISIBLE);
			} else {
				view.findViewById(ResourceIds.subtitleText).setVisibility(View.GONE);
			}

			view.findViewById(ResourceIds.iconImage).setVisibility(View.VISIBLE);

			// The document opener signs the download in with the session token itself, so no
			// password is passed on.
			final String serial = new Event(id).getOriginalSerial();
			
			String pass = null;

			if (Product.getInstance().createTracker().openPdf(context, serial, doc.getId(), doc)) {
				((ImageView) view.findViewById(ResourceIds.iconImage)).setImageResource(DrawableResIds.documentDownloaded);
			} else {
				((ImageView) view.findViewById(ResourceIds.iconImage)).setImageResource(DrawableResIds.documentDownload);
			}

			// Final copy so the lambda can capture it; pass itself is reassigned above.
			final String pass2 = pass;
			view.setOnClickListener(view2 -> onDocumentClicked(doc, pass2, serial, view2));
		}
	}

	/**
	 * Perform the download of a document on click of a document
	 * 
	 * @param doc the document to download
	 * @param pass the password
	 * @param serial the event serial that owns the document
	 * @param view the clicked row, disabled while the download runs
	 */
	private void onDocumentClicked(final DocumentInfo doc, final String pass, final String serial, final View view) {
		// When requireNetwork reports false the click does nothing and the row stays clickable.
		if (!ApiSupport.requireNetwork()) {
			return;
		}

		GameManager.getInstance().trackWithHash(ActionType.DETAIL_DOCUMENT,
				this.itemModel, doc.getId());

		// Disabled until onFileDownloaded re-enables it, so repeated taps cannot start parallel
		// downloads.
		view.setClickable(false);

		final ProgressDialog pd;
		// Returning false keeps the search key from acting while the dialog is up, since it cannot
		// be cancelled.
		pd = new ProgressDialog(activity) {
			@Override
			public boolean onSearchRequested() {
				return false;
			}
		};
		pd.setTitle(StringRes.downloadingDocument);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.show();

		// Both callbacks come from the documents service and post their UI work to the main
		// thread.
		Product.getInstance().createTracker().openDocumentWithAuth(activity, serial, doc.getId(), doc, (status, result, msg, isInternallyHandled) -> onDownloadResult(pd, view, status, result, msg, isInternallyHandled), (n, i) -> postProgress(pd, n, i));
	}

	// CALLBACKS

	/**
	 * Called on the UI Thread to show the download progress
	 *
	 * @param pd the progress dialog to update
	 * @param n the downloaded amount
	 * @param t the total amount
	 */
	private static void updateProgress(final ProgressDialog pd,
									   final long n, long t) {
		pd.setMax(100);
		// Percent done: 512 of 2048 gives 512 * 100 / 2048 = 25. Multiplying as long before the
		// cast keeps large sizes from overflowing.
		pd.setProgress((int) (n * 100 / t));
	}

	/**
	 * Called on the UI Thread once a download has finished
	 *
	 * @param pd the progress dialog to dismiss and update
	 * @param file the file to use to show the user the file (or null if an error occurred)
	 */
	private void onFileDownloaded(final ProgressDialog pd,
								  final View view,
								  final File file,
								  final String url) {
		// The dialog is dismissed and the row re-enabled on both success and failure.
		pd.dismiss();
		view.setClickable(true);

		// if we were given a file open it
		if (file != null) {
			AndroidUtils.openPdfFile(this.context, file);

			// since it is now downloaded we also indicate that
			((ImageView) view.findViewById(ResourceIds.iconImage)).setImageResource(DrawableResIds.documentDownloaded);
		} else {
			Product.getInstance().createTracker().showNotice(this.activity, url);
		}
	}

	/**
	 * Called by the documents service once a download has finished
	 *
	 * @param pd the progress dialog to dismiss and update
	 * @param file the file to use to show the user the file (or null if an error occurred)
	 */
	private void onDownloadResult(final ProgressDialog pd,
								  final View view,
								  final String status,
								  final File file,
								  final String url,
								  final boolean isInternallyHandled) {
		// nothing to do once the context is gone
		if (this.context == null) {
			return;
		}

		// The UI work is posted to the main thread because the service callback thread is not
		// assumed to be it.
		AndroidUtils.runOnMainThread(() -> onFileDownloaded(pd, view, file, url));
	}

	/**
	 * Called after being notified of a progress from the download service
	 *
	 * @param pd the progress dialog
	 * @param n the downloaded amount
	 * @param t the total amount
	 */
	private static void postProgress(final ProgressDialog pd, final long n, final long t) {
		AndroidUtils.runOnMainThread(() -> updateProgress(pd, n, t));
	}

	private void bindClick(final View v, final String uri, final String contentType) {
		v.setOnClickListener(v1 -> onActionClicked(uri, contentType, v1));
	}

	/**
	 * Called when the row is clicked, makes sure to either let the handler handle it
	 * or in the case of needing to login asks the user to login
	 *
	 * @param uri the uri of the action if any
	 * @param contentType the row title
	 * @param v the view clicked
	 */
	private void onActionClicked(final String uri, final String contentType, final View v) {
		// if the item needs login we make sure we ensure login first
		if (this.itemConfig != null && itemConfig.optBoolean("needs_login", false)) {
			// True means a login flow was started; the action then runs from its callback, not
			// here.
			if(ensureLogin(uri, contentType)) {
				return;
			}
			// in case we are authenticated but a confirmation is still required
			if(requireLogin(uri, contentType)) {
				return;
			}
		}

		performAction(uri, contentType);
	}

	/**
	 * Called after the service has reported a login, if it was not
	 * successful then we won't do anything, otherwise perform the actual action
	 *
	 * @param uri the uri for the action
	 * @param contentType the row title
	 * @param result the login result
	 */
	private void onLoginResult(final String uri, final String contentType, final Boolean result) {
		// A null result counts as a failed login.
		if (result != null && result) {
			AndroidUtils.runOnMainThread(() -> performActionDeferred(uri, contentType));
		}
	}

	/**
	 * Called on main thread from {@link #onLoginResult(String, String, Boolean)}
	 *
	 * @param uri the uri for the action
	 * @param contentType the row title
	 */
	private void performActionDeferred(final String uri, final String contentType) {
		performAction(uri, contentType);
	}

	// HELPERS

	/**
	 * Applies the model's template replacements to the uri and resolves it
	 *
	 * @param uri the uri to resolve
	 * @return the resolved URL
	 */
	private String resolveUrl(String uri) {
		String detailValue = uri;
		if (this.itemModel != null) {
			Map<String, String> replacements = null;
			if (this.itemConfig != null && this.itemConfig.has("trim")) {
				// The "trim" object becomes the replacement map for parseTemplate.
				replacements = AndroidUtils.jsonToMap(this.itemConfig.optJSONObject("trim"));
			}
			// Without a model the uri goes to the factory unchanged.
			detailValue = this.itemModel.parseTemplate(context, uri, replacements, false);
		}
		return Product.getInstance().createFactory().resolve(context, detailValue);
	}

	private void performAction(final String uri, final String contentType) {
		if (!TextUtils.isEmpty(uri)) {
			if (this.actionType.equals(DisplayStyleType.ACTION_EMAIL)) {
				String emailUri = uri;

				// prefix mailto: only when it's missing
				if (!uri.startsWith("mailto:")) {
					emailUri = "mailto:" + uri;
				}

				AndroidUtils.sendMailTo(this.activity, emailUri);
				GameManager.getInstance().trackWithHash(ActionType.DETAIL_EMAIL, this.itemModel, uri);

			} else if (this.actionType.equals(DisplayStyleType.ACTION_PHONE)) {
				AndroidUtils.callPhone(this.activity, uri, null);
				GameManager.getInstance().trackWithHash(ActionType.DETAIL_PHONE, this.itemModel, uri);

			} else if (this.actionType.equals(DisplayStyleType.VIDEO)) {
				ContentItem.playSound(this.activity, uri);

			} else if (this.actionType.equals(DisplayStyleType.DEEP_LINK) ||
					this.actionType.equals(DisplayStyleType.DEEP_LINK_FIX) ||
					this.actionType.equals(DisplayStyleType.GOOGLE_PLAY) ||
					this.actionType.equals(DisplayStyleType.OPEN_EXTERNAL_ANDROID)) {

				// we assume we've got a deeplink
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				// NEW_TASK lets the intent start from a context that is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				//-- handle the deep link with an app first
				//-- if none can handle it then we send them to the appstore 
				//-- with the specified package name

				// let check if we have the app
				List<ResolveInfo> resolveList = context.getPackageManager().queryIntentActivities(intent, 0);
				// When no app can handle the link, the store opens for the configured package
				// name. A missing key gives an empty name from optString.
				boolean appSupported = resolveList.size() > 0;

				String pkg = null;

				// check if we have a package name in the config
				if (!appSupported && this.itemConfig != null) {
					pkg = this.itemConfig.optString("android_package_name");
				}

				// if app supported show it otherwise go to store
				// and show item based on provided package name

				if (appSupported) {
					this.context.startActivity(intent);
				} else {
					AndroidUtils.openAppStore(context, pkg);
				}

			} else if (this.actionType.equals(DisplayStyleType.ACTION_WEB)
											 || this.actionType.equals(DisplayStyleType.LINK_REPLACE)
											 || this.actionType.equals(DisplayStyleType.ACTION_TWITTER)
											 || this.actionType.equals(DisplayStyleType.ACTION_FACEBOOK)
											 || this.actionType.equals(DisplayStyleType.ACTION_LINKEDIN)) {

				String psuedoUrl = uri;
				if (this.actionType.equals(DisplayStyleType.LINK_REPLACE)) {
					// Only LINK_REPLACE goes through template replacement; the other web types
					// open the uri as stored.
					psuedoUrl = resolveUrl(uri);
				}

				if (this.actionType.equals(DisplayStyleType.ACTION_TWITTER) && !psuedoUrl.startsWith("http://") && !psuedoUrl.startsWith("https://")) {
					// A bare handle gets the mobile profile base URL prepended; full http and
					// https URLs are left untouched.
					psuedoUrl = "https://mobile.twitter.com/" + psuedoUrl;
				}
				
				AndroidUtils.WebLinkOpener.forUrl(activity, psuedoUrl)
					.setReferrer(contentType)
					.open();

				GameManager.getInstance().trackWithHash(ActionType.DETAIL_WEBSITE, this.itemModel, psuedoUrl);
			}
		}
	}

	private boolean requireLogin(final String uri, final String contentType) {
		final AttendeeService service = AttendeeService.getInstance();
		if (service.requiresConfirmation()) {
			// True means a confirmation flow was started and the action waits for onLoginResult.
			service.prepareLogin(this.activity, value -> {
				onLoginResult(uri, contentType, value);
			});
			return true;
		}
		return false;
	}

	private boolean ensureLogin(final String uri, final String contentType) {
		final AttendeeService service = AttendeeService.getInstance();
		if (!service.isAuthenticated()) {
			service.requireLogin(this.activity, new AttendeeService.SyncCallback() {
				@Override
				public void onSuccess(final boolean hasNewContent) {
					// After login a confirmation may still be required. Only without one does the
					// action run, on the main thread.
					if(!requireLogin(uri, contentType)) {
						AndroidUtils.runOnMainThread(() -> onLoggedIn(uri, contentType));
					}
				}

				@Override
				public void onUnknownResult() {
					// not handled
				}

				@Override
				public void onFailure() {
					// not handled
				}

				private void onLoggedIn(final String uri, final String contentType) {
					performAction(uri, contentType);
				}
			});
			return true;
		}
		return false;
	}

	private Drawable getActionIcon(final Context context) {
		Drawable icon = null;

		if (this.actionType.equals(DetailsDisplay.DisplayStyleType.VIDEO)) {
			icon = DrawableBuilder.of(context)
					.setDefaultResource(DrawableResIds.iconVideo)
					.build();
		} else if (this.actionType.equals(DetailsDisplay.DisplayStyleType.GOOGLE_PLAY)) {
			icon = DrawableBuilder.of(context)
					.setDefaultResource(DrawableResIds.iconGooglePlay)
					.build();
		} else if (this.actionType.equals(DetailsDisplay.DisplayStyleType.ACTION_EMAIL)) {
			icon = DrawableBuilder.of(context)
					.setDefaultResource(DrawableResIds.iconEmail)
					.build();
		} else if (this.actionType.equals(DetailsDisplay.DisplayStyleType.ACTION_PHONE)) {
			icon = DrawableBuilder.of(context)
					.setDefaultResource(DrawableResIds.iconPhone)
					.build();
		} else if (this.actionType.equals(DetailsDisplay.DisplayStyleType.ACTION_FACEBOOK)) {
			icon = DrawableBuilder.of(context)
					.setDefaultResource(DrawableResIds.iconFacebook)
					.build();
		} else if (this.actionType.equals(DetailsDisplay.DisplayStyleType.ACTION_TWITTER)) {
			icon = DrawableBuilder.of(context)
					.setDefaultResource(DrawableResIds.iconTwitter)
					.build();
		} else if (this.actionType.equals(DetailsDisplay.DisplayStyleType.ACTION_LINKEDIN)) {
			icon = DrawableBuilder.of(context)
					.setDefaultResource(DrawableResIds.iconLinkedin)
					.build();
		} else if (this.actionType.equals(DetailsDisplay.DisplayStyleType.ACTION_WEB)
											 || this.actionType.equals(DetailsDisplay.DisplayStyleType.LINK_REPLACE)
											 || this.actionType.equals(DetailsDisplay.DisplayStyleType.DEEP_LINK)
											 || this.actionType.equals(DetailsDisplay.DisplayStyleType.DEEP_LINK_FIX)) {
			icon = DrawableBuilder.of(context)
					.setDefaultResource(DrawableResIds.iconWeb)
					.build();
		}

		// Null for types with no default icon; bindView then hides the image unless an image url
		// is set.
		return icon;
	}

	private String defaultTitle(final String contentType) {
		// Unknown content types fall back to "event".
		String titleStringId = "event";
		switch(contentType) {
			case "e": {
				titleStringId = "event";
				break;
			}
			case "a": {
				titleStringId = "attendee";
				break;
			}
			case "v": {
				titleStringId = "venue";
				break;
			}
			case "et": {
				titleStringId = "event_type";
				break;
			}
		}

		String defaultTitle = null;
		if (this.actionType.equals(DisplayStyleType.ACTION_FACEBOOK)) {
			defaultTitle = SemanticsStrings.detailActionViewFacebook(titleStringId);
		} else if (this.actionType.equals(DisplayStyleType.ACTION_TWITTER)) {
			defaultTitle = SemanticsStrings.detailActionViewTwitter(titleStringId);
		} else if (this.actionType.equals(DisplayStyleType.ACTION_LINKEDIN)) {
			defaultTitle = SemanticsStrings.detailActionViewLinkedin(titleStringId);
		} else if (this.actionType.equals(DisplayStyleType.ACTION_EMAIL)) {
			defaultTitle = SemanticsStrings.detailActionExchangeEmail(titleStringId);
		} else if (this.actionType.equals(DisplayStyleType.ACTION_PHONE)) {
			defaultTitle = SemanticsStrings.detailActionCall(titleStringId);
		} else if (this.actionType.equals(DisplayStyleType.ACTION_WEB)
				|| this.actionType.equals(DetailsDisplay.DisplayStyleType.LINK_REPLACE)) {
			defaultTitle = SemanticsStrings.detailActionVisitWebsite(titleStringId);
		} else if (this.actionType.equals(DetailsDisplay.DisplayStyleType.GOOGLE_PLAY)) {
			defaultTitle = SemanticsStrings.detailActionGooglePlay(titleStringId);
		} else if (this.actionType.equals(DetailsDisplay.DisplayStyleType.VIDEO)) {
			defaultTitle = SemanticsStrings.detailActionWatchVideo(titleStringId);
		}

		// Null for other action types, so bindView falls back to the row text.
		return defaultTitle;
	}

	private void updateLayoutType() {
		if (this.actionType.equals(DisplayStyleType.DESCRIPTION_SHOW_MORE)) {
			// Only description rows have an edit variant among the special types; web and question
			// rows ignore edit mode.
			this.layoutType = this.editing
					? LayoutIds.descriptionEditRow
					: LayoutIds.descriptionRow;
		} else if (this.actionType.equals(DisplayStyleType.EMBEDDED_WEBSITE)) {
			// webview
			this.layoutType = LayoutIds.embeddedWebRow;
		} else if (this.actionType.equals(DisplayStyleType.QUESTION)) {
			this.layoutType = LayoutIds.questionRow;
		} else {
			// Priority is editing, then showType, then thumbRight.
			if (this.editing) {
				this.layoutType = LayoutIds.editRow;
			} else if (this.showType) {
				this.layoutType = LayoutIds.typedRow;
			} else if (this.thumbRight) {
				this.layoutType = LayoutIds.thumbRightRow;
			} else {
				this.layoutType = LayoutIds.detailRow;
			}
		}
	}

	protected DataObject getModel() {
		return itemModel;
	}

	private void applyDefaultValue(View v, boolean hasFocus) {
		// when focus is gained on an empty field fill in the default value
		if(hasFocus && TextUtils.isEmpty(((TextView) v).getText())) {
			((TextView) v).setText(this.itemConfig.optString("default_value"));
		}
	}

	@Override
	protected int getLayoutId(Cursor cursor) {
		return this.layoutType;
	}

	public RadioGroup getRadioGroup() {
		return this.radioGroup;
	}

	public TextView getTextView() {
		return this.textView;
	}

}
